package com.pribenix.utils;

import java.io.UTFDataFormatException;

/**
 * <P>
 *
 * Utility operations to handle the conversion of strings from UCS-2 and UTF-8
 * representations.
 *
 */

public class CharUtils {

	/**
	 * Make sure we're not accidentally instantiated since there's no need
	 * to ever create any instances of this class
	 */
	private CharUtils() {
	}

	/**
	 * Convert a UCS-2 encoded string to the native UTF-16 character array
	 *
	 * @param encoded The encoded string
	 * @return The character array
	 */
	public static final char[] ucs2Decode( final byte[] encoded ) {
		// Big-endian, first byte high. An odd trailing byte is ignored: 5 bytes give 2 chars.
		char[] res = new char[ encoded.length >> 1 ];
		int didx, sidx;
		for( didx = sidx = 0; didx < res.length; didx++ )
			res[ didx ] = ( char ) ( ( ( encoded[ sidx++ ] & 0xFF ) << 8 ) |
									 ( encoded[ sidx++ ] & 0xFF ) );
		return res;
		}

	/**
	 * Convert a UTF-16 encoded string to the UCS-2 representation
	 *
	 * @param string The string to encode
	 * @return The UCS-2 encoded string
	 */
	public static final byte[] ucs2Encode( final char[] string ) {
		// Two bytes per char, high byte first. Surrogates are written as two separate units.
		byte[] res = new byte[ string.length << 1 ];
		int didx, sidx;
		for( didx = sidx = 0; sidx < string.length; sidx++ ) {
			res[ didx++ ] = ( byte ) ( ( string[ sidx ] >> 8 ) & 0xFF );
			res[ didx++ ] = ( byte ) ( string[ sidx ] & 0xFF );
			}
		return res;
		}

	/**
	 * Translate a UTF-8 encoded string to the native UTF-16 character array
	 *
	 * @param encoded The encoded string
	 * @return The character array
	 *
	 * @exception UTFDataFormatException If the encoding is invalid
	 */
	public static final char[] utf8Decode( final byte[] encoded )
			throws UTFDataFormatException
	{
		return utf8Decode( encoded, 0, encoded.length );
	}

	/**
	 * Translate a UTF-8 encoded string to the native UTF-16 character array
	 *
	 * @param encoded The encoded string
	 * @param off	The offset within the encoded string
	 * @param len	The length of the encoded string
	 * @return The character array
	 *
	 * @exception UTFDataFormatException If the encoding is invalid
	 */
	public static final char[] utf8Decode( final byte[] encoded,
			final int off, final int len ) throws UTFDataFormatException
	{
		int didx = 0, dlen;
		// Validate the encoding and count the resulting characters
		for( int idx = off, end = off + len; idx < end; idx++ ) {
			// Every lead byte adds one char. The checks below consume its continuation bytes.
			didx++;
			if( ( encoded[ idx ] & 0xE0 ) == 0xC0 )
				if( ++idx >= end || ( encoded[ idx ] & 0xC0 ) != 0x80 )
					throw new UTFDataFormatException(
							UtilsLogFacility.getString( "Utils_UTF8Not0x80",
									new Object[] { new Integer( idx ) } ) );
				else
					continue;
			if( ( encoded[ idx ] & 0xF0 ) == 0xE0 )
				if( ++idx >= end || ( encoded[ idx ] & 0xC0 ) != 0x80 ||
					++idx >= end || ( encoded[ idx ] & 0xC0 ) != 0x80 )
					throw new UTFDataFormatException(
							UtilsLogFacility.getString( "Utils_UTF8Not0x80",
									new Object[] { new Integer( idx ) } ) );
				else
					continue;
			// A four-byte sequence needs three continuation bytes and yields a surrogate pair, so
			// it counts as two chars.
			if( ( encoded[ idx ] & 0xF8 ) == 0xF0 ) {
				if( ++idx >= end || ( encoded[ idx ] & 0xC0 ) != 0x80 ||
					++idx >= end || ( encoded[ idx ] & 0xC0 ) != 0x80 ||
					++idx >= end || ( encoded[ idx ] & 0xC0 ) != 0x80 )
					throw new UTFDataFormatException(
							UtilsLogFacility.getString( "Utils_UTF8Not0x80",
									new Object[] { new Integer( idx ) } ) );
				else
					didx++;	// Needs a surrogate pair
				continue;
				}
			// Any other byte with the top bit set, such as a stray continuation byte, is rejected.
			if( ( encoded[ idx ] & 0x80 ) != 0 )
				throw new UTFDataFormatException(
						UtilsLogFacility.getString( "Utils_UTF8InvLen",
								new Object[] { new Integer( idx ) } ) );
			}
		// The first pass validated every sequence and sized res exactly, so the second pass reads
		// ahead without bounds checks.
		char[] res = new char[ didx ];
		dlen = 0;
		for( int idx = off, end = off + len; idx < end; idx++ ) {
			int b = encoded[ idx ] & 0xFF;
			if( b < 0x80 )
				res[ dlen++ ] = ( char ) b;
			else if( ( b & 0xE0 ) == 0xC0 )
				res[ dlen++ ] = ( char ) ( ( ( b & 0x1F ) << 6 ) |
										   ( encoded[ ++idx ] & 0x3F ) );
			else if( ( b & 0xF0 ) == 0xE0 )
				res[ dlen++ ] = ( char ) ( ( ( b & 0x0F ) << 12 ) |
										   ( ( encoded[ ++idx ] & 0x3F ) << 6 ) |
										   ( encoded[ ++idx ] & 0x3F ) );
			else if( ( b & 0xF8 ) == 0xF0 ) {
				b = ( ( b & 0x07 ) << 18 ) |
					( ( encoded[ ++idx ] & 0x3F ) << 12 ) |
					( ( encoded[ ++idx ] & 0x3F ) << 6 ) |
					( encoded[ ++idx ] & 0x3F );
				// Remove the supplementary offset, then split 20 bits into two 10-bit halves.
				// U+1F600 gives 0xF600, and then 0xD83D, 0xDE00.
				b -= 0x10000;
				res[ dlen++ ] = ( char ) ( ( b >> 10 ) | 0xD800 );
				res[ dlen++ ] = ( char ) ( ( b & 0x03FF ) | 0xDC00 );
				}
			}
		return res;
		}

	/**
	 * Translate a UTF-16 encoded string to the UTF-8 representation
	 *
	 * @param string The string to encode
	 * @return The UTF-8 encoded string
	 */
	public static final byte[] utf8Encode( final char[] string ) {
		return utf8Encode( string, 0, string.length );
	}

	/**
	 * Translate a UTF-16 encoded string to the UTF-8 representation
	 *
	 * @param string The string to encode
	 * @param off	The offset in the string to encode
	 * @param len	The length of the string to encode
	 * @return The UTF-8 encoded string
	 */
	public static final byte[] utf8Encode( final char[] string, 
		final int off, final int len )
	{
		int didx = 0, dlen = 0;
		for( int idx = off, end = off + len; idx < end; idx++ ) {
			// Counts 1, 2 or 3 bytes per char. A valid pair counts 3 - 2 for the high half plus 3
			// for the low half, 4 bytes in all. An unpaired surrogate stays 3 bytes.
			didx++;
			if( string[ idx ] >= 0x0080 )
				didx++;
			if( string[ idx ] >= 0x0800 )
				didx++;

			// Check for surrogate pairs
			if( ( string[ idx ] & 0xFC00 ) == 0xD800 && idx + 1 < end && 
				( string[ idx + 1 ] & 0xFC00) == 0xDC00 )
				didx -= 2;
			}
		byte[] res = new byte[ didx ];
		for( int idx = off, end = off + len; idx < end; idx++ ) {
			char c = string[ idx ];
			if( c <= 0x007F )
				res[ dlen++ ] = ( byte ) c;
			else if( c <= 0x07FF ) {
				res[ dlen++ ] = ( byte ) ( 0xC0 | ( ( c >> 6 ) & 0x1F ) );
				res[ dlen++ ] = ( byte ) ( 0x80 | ( c & 0x3F ) );
			} else if( ( c & 0xFC00) == 0xD800 && idx + 1 < end && 
				( string[ idx + 1 ] & 0xFC00) == 0xDC00 )
				{

				/* Surrogate pair */
				idx++;

				// D83D DE00 rebuilds 0xF600 + 0x10000 = U+1F600, which encodes as F0 9F 98 80.
				int ch = ( ( ( c & 0x03FF ) << 10 ) | ( string[ idx ] & 0x03FF ) );
				ch += 0x10000;

				res[ dlen++ ] = ( byte ) ( 0xF0 | ( ( ch >> 18 ) & 0x07 ) );
				res[ dlen++ ] = ( byte ) ( 0x80 | ( ( ch >> 12 ) & 0x3F ) );
				res[ dlen++ ] = ( byte ) ( 0x80 | ( ( ch >> 6 ) & 0x3F ) );
				res[ dlen++ ] = ( byte ) ( 0x80 | ( ch & 0x3F ) );
			} else {
				res[ dlen++ ] = ( byte ) ( 0xE0 | ( ( c >> 12 ) & 0x0F ) );
				res[ dlen++ ] = ( byte ) ( 0x80 | ( ( c >> 6 ) & 0x3F ) );
				res[ dlen++ ] = ( byte ) ( 0x80 | ( c & 0x3F ) );
				}
			}
		return res;
		}

	/**
	 * Clear a string
	 *
	 * @param string The string to clear
	 */
	public static final void wipe( final char[] string ) {
		// The caller's array is zeroed in place. Its length is unchanged.
		for( int idx = 0; idx < string.length; idx++ )
			string[ idx ] = 0;
		}
	}
