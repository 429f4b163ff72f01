package com.pribenix.protocols.pkix;

import java.io.IOException;

/**
 * Thrown by {@link PKIData#getData} when the connection has been
 * closed, reset or interrupted before the header of a message could
 * be read.
 *
 **/
public class ConnClosedException extends IOException {

    public ConnClosedException() {
    }

    /**
     * The message is the text of the stream exception that getData caught while reading the length
     * field.
     */
    public ConnClosedException(String msg) {
        super(msg);
    }
}
