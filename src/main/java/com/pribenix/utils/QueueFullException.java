package com.pribenix.utils;

/**
 * Exception for a full queue. 
 */
public class QueueFullException extends Exception
{
	/** Construct a QueueFullException with a given description.
	 * @param message Description of the exception.
	 */
	public QueueFullException(String message) { super(message); }
}
