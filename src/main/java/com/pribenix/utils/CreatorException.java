/*
 * A checked exception carrying only a message, thrown by Creator when an object cannot be built.
 */
package com.pribenix.utils;

public class CreatorException extends Exception {
    public CreatorException(String message) { 
	super(message);
    }
}
