package com.pribenix.utils;

/**
 * Exception for an empty queue. 
 */
public class QueueEmptyException extends Exception
{
	/** Construct a QueueEmptyException with a given description.
	 * @param message Description of the exception.
	 */
	public QueueEmptyException(String message) { super(message); }
}
