package com.pribenix.utils;

import java.util.StringTokenizer;

/**
* The IPAddress class contains static utility
* methods for handling IP addresses.
*/
public class IPAddress {

	/**
	* Converts a byte array to a String representation
	* of the IP address. For example, if passed in a byte[]
	* of {-1,-1,-1,-1}, the String representation returned
	* is "255.255.255.255".
	* @return a String representation of the IP address
	* @param ip byte array containing the IP address parts
	*
	*/
	public static String ipAddrToString(byte[] ip) {
		StringBuffer buf = new StringBuffer();
		// A 16-byte array is joined with ':' and any other length with '.'. Each byte prints as
		// decimal, not hex.
		char sep =  (ip.length == 16) ? ':' : '.';

		for (int i=0;i<ip.length;i++) {
			// The mask turns signed bytes into 0..255, so -1 prints as 255.
			buf.append(((int)ip[i] & 0xFF)).append(sep);
		}
		// Drops the trailing separator. An empty array makes the length -1 here and throws.
		buf.setLength(buf.length()-1);
		return buf.toString();
	}

	/**
	 * Parses a IP address given in a string and converts it to a byte array.
	 * @param ip string containing the quad-code of the IP address <br>
	 *					 OR the string containing the tokenized IP address parts (IPV6 notation).
	 * @throws IllegalArgumentException if the string is wrong formatted.
	 * @return byte array containing the IP address values
	 */
  public static byte[] parseIpAddr(String ip) {
		byte[] result = null;
		StringTokenizer st;
		if (ip.indexOf(':') >= 0) {
			result = new byte[16];

			String firstPart, secondPart;
			// Without "::", idx is -1, so the first part is empty and the whole string goes to the
			// second part.
			int idx = ip.indexOf("::");

			/* Divide string into parts */
			firstPart = ip.substring(0,idx+1);		//we need first ':' included
			secondPart = ip.substring(idx+1);     //we need first ':' removed

			// The length error below is a RuntimeException too, so it is rethrown with the
			// invalid-address message.
			try {
				StringTokenizer st1 = new StringTokenizer(firstPart, ":");
				StringTokenizer st2 = new StringTokenizer(secondPart, ":");
				int t1 = st1.countTokens();
				int t2 = st2.countTokens();
				// Exactly 16 decimal byte values are needed unless "::" is present, which
				// zero-fills the gap. For example, "1::2" gives byte 0 = 1 and byte 15 = 2.
				if (t1+t2 <= 16 && (t1+t2 == 16 || idx != -1)) {
					idx = 0;
					while (st1.hasMoreTokens()) {
						// The cast keeps the low 8 bits, so 255 is stored as -1.
						result[idx++] = (byte)Integer.parseInt(st1.nextToken());
					}
					// The second part is right-aligned against the end of the array.
					idx = result.length - t2;
					while (st2.hasMoreTokens()) {
						result[idx++] = (byte)Integer.parseInt(st2.nextToken());
					}
					return result;
				}
				else {
					throw new IllegalArgumentException(UtilsLogFacility.getString("Utils_WrongIPv6Length"));
				}
			}
			catch (RuntimeException e) {
				/* Invalid string */
				StaticLog.write(UtilsLogFacility.getFacility(), Log.DBG1, 
												"Utils_InvalidIp6Address", new Object[] {ip});
				throw new IllegalArgumentException(UtilsLogFacility.getString("Utils_InvalidIp6Address", 
																														 new Object[] {ip}));
			}
		}
		else {
			/* IP string in IP4 quad code form */
			result = new byte[4];
			st = new StringTokenizer(ip, ".");
			try {
				// Fewer than four parts throws NoSuchElementException, which the catch below turns
				// into IllegalArgumentException.
				result[0] = (byte)Integer.parseInt(st.nextToken());
				result[1] = (byte)Integer.parseInt(st.nextToken());
				result[2] = (byte)Integer.parseInt(st.nextToken());
				result[3] = (byte)Integer.parseInt(st.nextToken());
				return result;
			}
			catch (RuntimeException e) {
				StaticLog.write(UtilsLogFacility.getFacility(), Log.DBG1, 
												"Utils_InvalidIp4Address", new Object[] {ip});
				throw new IllegalArgumentException(UtilsLogFacility.getString("Utils_InvalidIp4Address", 
																															new Object[] {ip}));
			}
		}
  }
}
