package com.pribenix.utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * This class holds a URI of a PKI transport, e.g. "cmp://host:829" or
 * "http://host/path".
 */
public class URI {

    private java.net.URI uri;

    /**
     * Parses the URI.
     * @exception ParseException if the text is not a URI with a scheme.
     */
    public URI(String text) throws ParseException {

        try {
            uri = new java.net.URI(text);
        }
        catch (URISyntaxException e) {
            throw new ParseException(e.getMessage());
        }
        if (uri.getScheme() == null) {
            throw new ParseException(text);
        }
    }

    /**
     * Returns the scheme, e.g. "cmp".
     */
    public String getScheme() {

        return uri.getScheme();
    }

    /**
     * Returns the host, or null if none.
     */
    public String getHost() {

        return uri.getHost();
    }

    /**
     * Returns the port, or -1 if none.
     */
    public int getPort() {

        return uri.getPort();
    }

    /**
     * Returns the default port of a scheme, -1 if unknown.
     */
    public static int defaultPort(String scheme) {

        if ("cmp".equalsIgnoreCase(scheme)) {
            return 829;
        }
        if ("http".equalsIgnoreCase(scheme)) {
            return 80;
        }
        return -1;
    }

    /**
     * Returns the URI as a URL.
     */
    public URL toURL() throws MalformedURLException {

        return uri.toURL();
    }

    public String toString() {

        return uri.toString();
    }
}
