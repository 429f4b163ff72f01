package com.pribenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class finds the configuration resources of the toolkit (maps,
 * tables) by their path.
 */
public class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * Opens a resource: first the class path resource of that name (e.g.
     * "com/pribenix/config/asn/oid.map"), else the file of that path.
     * @param path The resource name or file path.
     * @return The stream, or null if neither exists.
     */
    public static InputStream getResource(String path) {

        InputStream in = ApplicationUtils.class.getClassLoader().getResourceAsStream(path);
        if (in == null && new File(path).isFile()) {
            try {
                in = new FileInputStream(path);
            }
            catch (IOException e) {
                in = null;
            }
        }
        return in;
    }
}
