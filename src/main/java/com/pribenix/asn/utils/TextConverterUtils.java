package com.pribenix.asn.utils;

import com.pribenix.utils.Encodable;

import java.io.IOException;

/**
 * Utility methods for converting encodable objects into text format and also
 * converting text format back into regular encodable objects.
 * <p>
 * Standard text format for building blocks such as certificates and
 * signer infos looks like this:
 * <blockquote>
 * <pre>
 *     -----BEGIN CERTIFICATE-----
 *     &lt;base64 encoded data&gt;
 *     -----END CERTIFICATE-----
 * </pre>
 * </blockquote>
 * </p>
 * <p>
 * Text decoding identifies a class to instantiate and parses and decodes the inputed text into an
 * encodable object. The conversion is based on text format class mappings.
 * For more information about how to add a custom class, see the 
 * {@link TextConverter TextConverter} class.
 * </p><p>
 * System properties are available to enable debugging output. These properties are:
 * <blockquote>
 * <dl>
 * <dt><code>pribenix.printallobjects</code></dt>
 * <dd>If this property is set to true, each encodable object is written individually
 *     to a file named <code>object&lt;index&gt;.dump</code>, where index is the object number.
 *     </dd>
 * <dt><code>pribenix.printobjects</code></dt>
 * <dd>If this property is set to true, each broken encodable object is written individually
 *     to a file named <code>object&lt;index&gt;.broken</code>, where index is the object number.
 *     </dd>
 * </dl>
 * </blockquote>
 * </p>
 *
 *
 * @see     Encodable
 * @see     TextConverter
 */
public class TextConverterUtils {

	// debug flags
	private static final boolean printAllObjects =
			com.pribenix.utils.SystemAccess.getSystemAccess().getBoolean("pribenix.printallobjects");
	/**
	 * Both flags are read once when the class loads, so later property changes have no effect.
	 */
	private static final boolean printBrokenObjects =
			com.pribenix.utils.SystemAccess.getSystemAccess().getBoolean("pribenix.printobjects");

	// newline characters
	private static final String EOL = com.pribenix.utils.StringUtils.NL;

	// output line width
	private static int lineWidth = 64;

	// private constructor to prevent instantiation
	private TextConverterUtils() {
	}

	/**
	 * Decodes encodable objects from the specified input stream using the text
	 * conversion mapping file. The decoder reads input until the end of stream is reached.
	 * @param inFile The input stream to read from.
	 * @return An array of encodable objects.
	 * @exception IOException if an error occurs during a read operation, an unknown
	 *      type is encountered, or badly formatted data is received.
	 */
	public static Encodable[] decode(java.io.InputStream inFile) throws java.io.IOException {

        // text file decoding process
        Encodable[] asns = new Encodable[0];
        String line;
        // An empty header means no section is open; every line before a header line is ignored.
        String header = "";
        Encodable asn;
        byte[] data;
        String klass=null;
        StringBuffer base64;
        try {

            // open input stream
            java.io.BufferedReader infile = new java.io.BufferedReader(new java.io.InputStreamReader(inFile));

            // read each line and handle individual entries. For each entry
            // create an appropriate asn.1 object, decode object, then add
            // object to main array.
            base64 = new StringBuffer();
            // If input ends inside an open section, that partial object is dropped without any
            // error.
            while ((line = infile.readLine()) != null) {
                // Lines are trimmed so that indented markers and data still match.
                line = line.trim();
                if (header.equals("")) {

                    // handle start of a section, ignore data until we have a header
                    if (line.startsWith("-----")) {
                        header = line;
                        // An unknown header aborts the whole decode instead of skipping that
                        // section.
                        klass = TextConverter.getClass(header);
                        if (klass == null) {
                            throw new java.io.IOException(AsnUtilsLogFacility.getString("AsnUtils_UnknownHeader",
                                                                                        new Object[] {header}));
                        }
                    }

                } else if (line.startsWith("-----")) {
                    // end of section, decode data and create asn.1 structure
                    asn = (Encodable)Class.forName(klass).newInstance();
                    data = com.pribenix.utils.Base64.decode(base64.toString());
                    try {
                        asn.decode(new java.io.ByteArrayInputStream(data));
                        if (printAllObjects) {
                            // The index is the number of objects already decoded, so dump names
                            // follow input order unless that file name is already taken.
                            writeObject(asns.length, data, "dump");
                        }
                    } catch (Exception e) {
                        // A failure while dumping the broken data is swallowed so that it cannot
                        // replace the original decode error.
                        try {
                            if (printBrokenObjects) {
                                writeObject(asns.length, data, "broken");
                            }
                        } catch (Exception ignore) {}
                        throw e;
                    }

                    // add structure to array
                    asns = (Encodable[])com.pribenix.utils.ArrayUtils.increment(asns, asn);

                    // reset values
                    base64.setLength(0);
                    // Clearing the header makes the next dashed line start a new section.
                    header = "";
                    klass = null;

                } else if (line.indexOf(":") == -1) {
                    // handle actual data, ignoring headers like 'Proc-Type: 4,ENCRYPTED'
                    base64.append(line);
                }
            }

        } catch (Exception e) {
            // Every failure is logged and rethrown as an IOException naming the current header,
            // and objects already decoded are discarded.
            com.pribenix.utils.StaticLog.write(AsnUtilsLogFacility.getFacility(),
                                                 2, e);
            throw new java.io.IOException(AsnUtilsLogFacility.getString("AsnUtils_BadTextInput",
                                                                        new Object[] {header, e.toString()}));
        }

        // return all created asn.1 objects
        return asns;
	}

	/**
	 * Encodes the specified encodable objects into text form. Each object
	 * is written out as a separate entity.
	 * @param asns The array of encodable objects.
	 * @return The text form of the objects.
	 * @exception IOException if an error occurs while creating the byte form.
	 */
	public static String encode(Encodable[] asns) throws java.io.IOException {
        StringBuffer buffer = new StringBuffer();
        String header;
        String footer;
        // An empty array yields an empty string.
        for (int x=0; x<asns.length; ++x) {
            String name = asns[x].getClass().getName();
            header = TextConverter.getHeader(name);
            footer = TextConverter.getFooter(name);

            // A class with no mapping is written as bare base64 with no header, footer or
            // separator line.
            if (header != null) {
                // The previous object ends without a newline, so one is added before each later
                // header. The whole result has no trailing newline.
                if (x != 0) {
                    buffer.append(EOL);
                }
                buffer.append(header);
                buffer.append(EOL);
            }

            java.io.ByteArrayOutputStream bs;
            bs = new java.io.ByteArrayOutputStream();
            asns[x].encode(bs);
            StringBuffer out = new StringBuffer(com.pribenix.utils.Base64.encodeAsString(bs.toByteArray()));
            int len = out.length();
            // The loop runs on the growing buffer, so each step skips lineWidth plus the newline
            // just inserted. With width 64, a one-character EOL and 150 characters, breaks go in
            // at 64 and 129, giving lines of 64, 64 and 22.
            int pos = lineWidth;
            int cnt = 0;
            // Output of exactly lineWidth characters gets no break.
            if (len > lineWidth) {
                while (pos < (len+(EOL.length()*cnt))) {
                    out.insert(pos, EOL);
                    ++cnt;
                    pos += lineWidth + EOL.length();
                }
            }
            buffer.append(out);
            if (footer != null) {
                buffer.append(EOL);
                buffer.append(footer);
            }
        }

        // return full string
        return buffer.toString();
	}

	/**
	 * Returns the output line width.
	 * @return The line width.
	 */
	public static int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Specifies the output line width. The default width is 64
	 * characters.
	 * @param width The line width.
	 */
	public static void setLineWidth(int width) {
		// This is static and shared by all callers.
		lineWidth = width;
	}

	// writes the contents of the specified object to the current directory
	private static void writeObject(int index, byte[] data, String suffix) throws java.io.IOException {

		// find a unique file name
		String name;
		java.io.File file;
		while (true) {
			// Higher indexes are tried until a free name is found, so existing files are never
			// overwritten.
			name = "object"+index+"."+suffix;
            file = new java.io.File(name);
			if (!file.exists()) {
				break;
			} else {
				++index;
			}
		}

		// create file and write data
        java.io.FileOutputStream outfile = new java.io.FileOutputStream(file);
		outfile.write(data);
		outfile.close();
	}
}
