package com.pribenix.protocols.pkix;

import java.io.IOException;

/**
 * Thrown by an implementation of {@link PKIData#decode} when it
 * receives an invalid encoded message.
 *
 **/
public class InvalidMessageException extends IOException {

    public InvalidMessageException() {
    }

    /**
     * getData catches this and answers a request with an error response instead of failing.
     */
    public InvalidMessageException(String msg) {
        super(msg);
    }
}
