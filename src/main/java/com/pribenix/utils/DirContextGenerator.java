package com.pribenix.utils;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Interface for a DirContext provider
 * 
 * 
 */
public interface DirContextGenerator {
    /**
     * Naming failures raised while building the context reach the caller as NamingException.
     */
    public DirContext genContext() throws NamingException;
}
