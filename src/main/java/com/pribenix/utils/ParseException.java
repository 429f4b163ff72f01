package com.pribenix.utils;

/**
 * Thrown to indicate a parse error.
 *
 * @see     Exception
 *
 */
public class ParseException extends Exception 
{ 
	/**
	 * Constructs a ParseException.
	 */
	public ParseException() 
	{
		// With no detail message, getMessage() returns null.
		super();
	}

	/**
	 * Constructs a ParseException with the specified detail message.
	 * 
	 * @param   s   the detail message.
	 */
	public ParseException(String s) 
	{
		super(s);
	}
}
