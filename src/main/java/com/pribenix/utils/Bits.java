package com.pribenix.utils;

import java.io.Serializable;

/**
 * Manipulates a bit-set of arbitrary length. This functions in a similar way to
 * <A HREF=java.util.BitSet.html>java.util.BitSet</A>, and the class is
 * documented in terms of java.util.BitSet.
 *
 * <P>
 *
 * Accessing a bit in a unit that hasn't been allocated just returns 0 rather
 * than failing, and the bit-array only grows when a bit beyond it is set.
 */

public class Bits implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private int[]		bits;	// bits
	/**
	 * size is -1 for an empty set.
	 */
	private int		size;	// index of the highest bit

	private static final int BITS_PER_UNIT = 32;
	private static final int ADDRESS_BITS_PER_UNIT = 5;
	private static final int BIT_INDEX_MASK = 31;

	/**
	 * Provide a constructor to create an empty bit set
	 *
	 * @return Default bit set
	 */
	public Bits() {
		this(0);
		}

	/**
	 * Provide a constructor to create a bit set of specified size
	 *
	 * @param nbits	Size of bit-set
	 *
	 * @return Sized bit set
	 */
	public Bits(int nbits) {
	if (nbits < 0)
		throw new NegativeArraySizeException(Integer.toString(nbits));
	// Bits(0) allocates no units and sets size to -1. Bits(33) needs unitIndex(32) + 1 = 2 units.
	bits = new int[unitIndex(nbits - 1) + 1];
	size = nbits - 1;	// Bit0 == 2^0
	}

	/**
	 * Provide constructor to create a bit set from an encoded byte-array
	 *
	 * @param val	Encoded value
	 * @param length Bitstring length
	 *
	 * @return Bit-set with value
	 */
	public Bits(byte[] val, int length) {
	// Round up to whole units, so a length of 33 needs 2 units. The trailing mask below is skipped
	// when length is a multiple of 32, because it would clear the whole unit.
	bits = new int[(length + BITS_PER_UNIT - 1) / BITS_PER_UNIT];
	// Convert from bytes in reverse ASN.1 bit order
	ArrayUtils.bytesToIntsLE(val, 0, bits, 0, bits.length);

	// If the last unit isn't complete, mask the remaining bits
	if (bits.length > 0 && (length & BIT_INDEX_MASK) != 0)
		bits[bits.length-1] &= ( 1 << ( length & BIT_INDEX_MASK ) ) - 1;

	// size is the index of the highest bit, one less than the bit-string length.
	size = length - 1;	// Bit0 == 2^0
	}

	/**
	 * Provide constructor to create a bit set from an array of set bits
	 *
	 * @param setBits Set-bit val
	 *
	 * @return Bit-set with value
	 */
	public Bits( int[] setBits ) {

		// Bounds check
		if( setBits == null )
			throw new NullPointerException();

		// Work out the maximum bit-index we're going to set, set the
		// size to this, and allocate the bits
		int nbits = -1;
		// nbits starts at -1, so an empty array gives size -1 and no allocated units.
		for( int idx = 0; idx < setBits.length; idx++ )
			if( setBits[ idx ] > nbits )
				// The last bit may not be the highest one
				nbits = setBits[ idx ];
		bits = new int[ unitIndex( nbits ) + 1 ];
		size = nbits;

		// Allocate the unit for each bit and set that bit
		for( int idx = 0; idx < setBits.length; idx++ )
			bits[ unitIndex( setBits[ idx ] ) ] |= bit( setBits[ idx ] );
		}

	/**
	 * Performs the logical AND of this bit set and the argument
	 * bit set. This bit is modified so that each bit in it has the value
	 * TRUE if and only if it both initially had the value TRUE and the corresponding
	 * bit in the bit set argument also had the value TRUE.
	 *
	 * @param set bit set
	 */
	public void and( Bits set ) {
		// Grow first so that the argument's units can be indexed here. size takes the larger of
		// the two sizes.
		checkCapacity( set.bits.length );
		if( set.size > size )
			size = set.size;

		int idx;
		// Only the units before the argument's last unit are combined whole. Its last unit may be
		// partly beyond its size.
		int end = unitIndex( set.size );
		for( idx = 0; idx < end; idx++ )
			bits[ idx ] &= set.bits[ idx ];

		// AND the argument's last unit, masking off the bits beyond its size
		if( idx < set.bits.length ) {
			// rem is the number of the argument's bits in its last unit. Size 39 gives rem 8 and
			// mask 0xFF; size 31 gives rem 0, and mask -1 keeps all 32 bits, because (1 << 0) - 1
			// would clear them all.
			int rem = ( set.size + 1 ) & BIT_INDEX_MASK;
			int mask = rem == 0 ? -1 : ( 1 << rem ) - 1;
			bits[ idx ] &= set.bits[ idx ] & mask;
			idx++;
			}

		// Clear the units that the argument doesn't cover
		end = unitIndex( size ) + 1;
		// The argument has no bits past its size, so every unit of this set beyond the argument's
		// last unit, up to this set's last unit, becomes zero.
		for( ; idx < end; idx++ )
			bits[ idx ] = 0;
		}

	/**
	 * Only the bit's position within its unit matters here. The unit is chosen separately by
	 * unitIndex().
	 */
	private static int bit( int bitIndex ) {
		return 1 << ( bitIndex & BIT_INDEX_MASK );
		}

	// Number of set bits for each byte value
	private static final int bitCount[] = new int[ 256 ];

	static {
		// Entry 0 keeps its default of zero.
		bitCount[ 0x01 ] = 1; bitCount[ 0x02 ] = 1; bitCount[ 0x03 ] = 2;
		bitCount[ 0x04 ] = 1; bitCount[ 0x05 ] = 2; bitCount[ 0x06 ] = 2;
		bitCount[ 0x07 ] = 3; bitCount[ 0x08 ] = 1; bitCount[ 0x09 ] = 2;
		bitCount[ 0x0A ] = 2; bitCount[ 0x0B ] = 3;	bitCount[ 0x0C ] = 2;
		bitCount[ 0x0D ] = 3; bitCount[ 0x0E ] = 3; bitCount[ 0x0F ] = 4;
		bitCount[ 0x10 ] = 1; bitCount[ 0x11 ] = 2; bitCount[ 0x12 ] = 2;
		bitCount[ 0x13 ] = 3; bitCount[ 0x14 ] = 2; bitCount[ 0x15 ] = 3;
		bitCount[ 0x16 ] = 3; bitCount[ 0x17 ] = 4; bitCount[ 0x18 ] = 2;
		bitCount[ 0x19 ] = 3; bitCount[ 0x1A ] = 3; bitCount[ 0x1B ] = 4;
		bitCount[ 0x1C ] = 3; bitCount[ 0x1D ] = 4; bitCount[ 0x1E ] = 4;
		bitCount[ 0x1F ] = 5; bitCount[ 0x20 ] = 1; bitCount[ 0x21 ] = 2;
		bitCount[ 0x22 ] = 2; bitCount[ 0x23 ] = 3; bitCount[ 0x24 ] = 2;
		bitCount[ 0x25 ] = 3; bitCount[ 0x26 ] = 3; bitCount[ 0x27 ] = 4;
		bitCount[ 0x28 ] = 2; bitCount[ 0x29 ] = 3; bitCount[ 0x2A ] = 3;
		bitCount[ 0x2B ] = 4; bitCount[ 0x2C ] = 3; bitCount[ 0x2D ] = 4;
		bitCount[ 0x2E ] = 4; bitCount[ 0x2F ] = 5; bitCount[ 0x30 ] = 2;
		bitCount[ 0x31 ] = 3; bitCount[ 0x32 ] = 3; bitCount[ 0x33 ] = 4;
		bitCount[ 0x34 ] = 3; bitCount[ 0x35 ] = 4; bitCount[ 0x36 ] = 4;
		bitCount[ 0x37 ] = 5; bitCount[ 0x38 ] = 3; bitCount[ 0x39 ] = 4;
		bitCount[ 0x3A ] = 4; bitCount[ 0x3B ] = 5; bitCount[ 0x3C ] = 4;
		bitCount[ 0x3D ] = 5; bitCount[ 0x3E ] = 5; bitCount[ 0x3F ] = 6;
		bitCount[ 0x40 ] = 1; bitCount[ 0x41 ] = 2; bitCount[ 0x42 ] = 2;
		bitCount[ 0x43 ] = 3; bitCount[ 0x44 ] = 2; bitCount[ 0x45 ] = 3;
		bitCount[ 0x46 ] = 3; bitCount[ 0x47 ] = 4; bitCount[ 0x48 ] = 2;
		bitCount[ 0x49 ] = 3; bitCount[ 0x4A ] = 3; bitCount[ 0x4B ] = 4;
		bitCount[ 0x4C ] = 3; bitCount[ 0x4D ] = 4; bitCount[ 0x4E ] = 4;
		bitCount[ 0x4F ] = 5; bitCount[ 0x50 ] = 2; bitCount[ 0x51 ] = 3;
		bitCount[ 0x52 ] = 3; bitCount[ 0x53 ] = 4; bitCount[ 0x54 ] = 3;
		bitCount[ 0x55 ] = 4; bitCount[ 0x56 ] = 4; bitCount[ 0x57 ] = 5;
		bitCount[ 0x58 ] = 3; bitCount[ 0x59 ] = 4; bitCount[ 0x5A ] = 4;
		bitCount[ 0x5B ] = 5; bitCount[ 0x5C ] = 4; bitCount[ 0x5D ] = 5;
		bitCount[ 0x5E ] = 5; bitCount[ 0x5F ] = 6; bitCount[ 0x60 ] = 2;
		bitCount[ 0x61 ] = 3; bitCount[ 0x62 ] = 3; bitCount[ 0x63 ] = 4;
		bitCount[ 0x64 ] = 3; bitCount[ 0x65 ] = 4; bitCount[ 0x66 ] = 4;
		bitCount[ 0x67 ] = 5; bitCount[ 0x68 ] = 3; bitCount[ 0x69 ] = 4;
		bitCount[ 0x6A ] = 4; bitCount[ 0x6B ] = 5; bitCount[ 0x6C ] = 4;
		bitCount[ 0x6D ] = 5; bitCount[ 0x6E ] = 5; bitCount[ 0x6F ] = 6;
		bitCount[ 0x70 ] = 3; bitCount[ 0x71 ] = 4; bitCount[ 0x72 ] = 4;
		bitCount[ 0x73 ] = 5; bitCount[ 0x74 ] = 4; bitCount[ 0x75 ] = 5;
		bitCount[ 0x76 ] = 5; bitCount[ 0x77 ] = 6; bitCount[ 0x78 ] = 4;
		bitCount[ 0x79 ] = 5; bitCount[ 0x7A ] = 5; bitCount[ 0x7B ] = 6;
		bitCount[ 0x7C ] = 5; bitCount[ 0x7D ] = 6; bitCount[ 0x7E ] = 6;
		bitCount[ 0x7F ] = 7; bitCount[ 0x80 ] = 1; bitCount[ 0x81 ] = 2;
		bitCount[ 0x82 ] = 2; bitCount[ 0x83 ] = 3; bitCount[ 0x84 ] = 2;
		bitCount[ 0x85 ] = 3; bitCount[ 0x86 ] = 3; bitCount[ 0x87 ] = 4;
		bitCount[ 0x88 ] = 2; bitCount[ 0x89 ] = 3; bitCount[ 0x8A ] = 3;
		bitCount[ 0x8B ] = 4; bitCount[ 0x8C ] = 3; bitCount[ 0x8D ] = 4;
		bitCount[ 0x8E ] = 4; bitCount[ 0x8F ] = 5; bitCount[ 0x90 ] = 2;
		bitCount[ 0x91 ] = 3; bitCount[ 0x92 ] = 3; bitCount[ 0x93 ] = 4;
		bitCount[ 0x94 ] = 3; bitCount[ 0x95 ] = 4; bitCount[ 0x96 ] = 4;
		bitCount[ 0x97 ] = 5; bitCount[ 0x98 ] = 3; bitCount[ 0x99 ] = 4;
		bitCount[ 0x9A ] = 4; bitCount[ 0x9B ] = 5; bitCount[ 0x9C ] = 4;
		bitCount[ 0x9D ] = 5; bitCount[ 0x9E ] = 5; bitCount[ 0x9F ] = 6;
		bitCount[ 0xA0 ] = 2; bitCount[ 0xA1 ] = 3; bitCount[ 0xA2 ] = 3;
		bitCount[ 0xA3 ] = 4; bitCount[ 0xA4 ] = 3; bitCount[ 0xA5 ] = 4;
		bitCount[ 0xA6 ] = 4; bitCount[ 0xA7 ] = 5; bitCount[ 0xA8 ] = 3;
		bitCount[ 0xA9 ] = 4; bitCount[ 0xAA ] = 4; bitCount[ 0xAB ] = 5;
		bitCount[ 0xAC ] = 4; bitCount[ 0xAD ] = 5; bitCount[ 0xAE ] = 5;
		bitCount[ 0xAF ] = 6; bitCount[ 0xB0 ] = 3; bitCount[ 0xB1 ] = 4;
		bitCount[ 0xB2 ] = 4; bitCount[ 0xB3 ] = 5; bitCount[ 0xB4 ] = 4;
		bitCount[ 0xB5 ] = 5; bitCount[ 0xB6 ] = 5; bitCount[ 0xB7 ] = 6;
		bitCount[ 0xB8 ] = 4; bitCount[ 0xB9 ] = 5; bitCount[ 0xBA ] = 5;
		bitCount[ 0xBB ] = 6; bitCount[ 0xBC ] = 5; bitCount[ 0xBD ] = 6;
		bitCount[ 0xBE ] = 6; bitCount[ 0xBF ] = 7; bitCount[ 0xC0 ] = 2;
		bitCount[ 0xC1 ] = 3; bitCount[ 0xC2 ] = 3; bitCount[ 0xC3 ] = 4;
		bitCount[ 0xC4 ] = 3; bitCount[ 0xC5 ] = 4; bitCount[ 0xC6 ] = 4;
		bitCount[ 0xC7 ] = 5; bitCount[ 0xC8 ] = 3; bitCount[ 0xC9 ] = 4;
		bitCount[ 0xCA ] = 4; bitCount[ 0xCB ] = 5; bitCount[ 0xCC ] = 4;
		bitCount[ 0xCD ] = 5; bitCount[ 0xCE ] = 5; bitCount[ 0xCF ] = 6;
		bitCount[ 0xD0 ] = 3; bitCount[ 0xD1 ] = 4; bitCount[ 0xD2 ] = 4;
		bitCount[ 0xD3 ] = 5; bitCount[ 0xD4 ] = 4; bitCount[ 0xD5 ] = 5;
		bitCount[ 0xD6 ] = 5; bitCount[ 0xD7 ] = 6; bitCount[ 0xD8 ] = 4;
		bitCount[ 0xD9 ] = 5; bitCount[ 0xDA ] = 5; bitCount[ 0xDB ] = 6;
		bitCount[ 0xDC ] = 5; bitCount[ 0xDD ] = 6; bitCount[ 0xDE ] = 6;
		bitCount[ 0xDF ] = 7; bitCount[ 0xE0 ] = 3; bitCount[ 0xE1 ] = 4;
		bitCount[ 0xE2 ] = 4; bitCount[ 0xE3 ] = 5; bitCount[ 0xE4 ] = 4;
		bitCount[ 0xE5 ] = 5; bitCount[ 0xE6 ] = 5; bitCount[ 0xE7 ] = 6;
		bitCount[ 0xE8 ] = 4; bitCount[ 0xE9 ] = 5; bitCount[ 0xEA ] = 5;
		bitCount[ 0xEB ] = 6; bitCount[ 0xEC ] = 5; bitCount[ 0xED ] = 6;
		bitCount[ 0xEE ] = 6; bitCount[ 0xEF ] = 7; bitCount[ 0xF0 ] = 4;
		bitCount[ 0xF1 ] = 5; bitCount[ 0xF2 ] = 5; bitCount[ 0xF3 ] = 6;
		bitCount[ 0xF4 ] = 5; bitCount[ 0xF5 ] = 6; bitCount[ 0xF6 ] = 6;
		bitCount[ 0xF7 ] = 7; bitCount[ 0xF8 ] = 5; bitCount[ 0xF9 ] = 6;
		bitCount[ 0xFA ] = 6; bitCount[ 0xFB ] = 7; bitCount[ 0xFC ] = 6;
		bitCount[ 0xFD ] = 7; bitCount[ 0xFE ] = 7; bitCount[ 0xFF ] = 8;
		}

	/**
	 * Returns the number of bits in this bit set that have the value TRUE.
	 *
	 * @return The number of bits in this bit set that have the value TRUE.
	 */
	public final int bitCount() {
		int cnt = 0;
		for( int idx = 0; idx < bits.length; idx++ ) {
			int tmp = bits[ idx ];
			// The & 255 drops the sign extension from >>, so a unit with bit 31 set still counts
			// correctly. Every allocated unit is counted, not just those up to size.
			cnt += bitCount[ tmp & 255 ] + bitCount[ ( tmp >> 8 ) & 255 ] +
					bitCount[ ( tmp >> 16 ) & 255 ] + bitCount[ ( tmp >> 24 ) & 255 ];
			}
		return cnt;
		}

	/**
	 * Make sure bitstring can hold at least the given number of units
	 *
	 * @param unitsRequired	Required bitstring size
	 */
	private void checkCapacity( int unitsRequired ) {
		if( bits.length < unitsRequired ) {
			bits = ArrayUtils.expand( bits, unitsRequired );
			}
		}

	/**
	 * Cloneable interface method
	 *
	 * @return Clone
	 */
	public Object clone() {
		Bits result = null;
		try {
			result = ( Bits ) super.clone();
		} catch( CloneNotSupportedException e ) {
			// This cannot be reached, because the class implements Cloneable.
			throw new InternalError();
			}
		// The array is copied so that the clone and the original never share units. size is copied
		// by super.clone().
		result.bits = new int[ bits.length ];
		System.arraycopy( bits, 0, result.bits, 0, bits.length );
		return result;
		}

	/**
	 * Compares each element of the bit set with the value being compared
	 * to identify the result value. If all bits in both sets are equal
	 * the comparison result is TRUE
	 *
	 * @return boolean result of the comparison
	 * TRUE if all bits being compared are equal else FALSE
	 */
	public boolean equals( Object obj ) {

		// Check input type
		if( obj == null || ! ( obj instanceof Bits ) )
			return false;
		if( this == obj )
			return true;

		Bits set = ( Bits ) obj;

		// Compare the common units, then make sure the rest of the longer
		// array is zero
		int minUnitsInUse = Math.min( bits.length, set.bits.length );
		for( int i = 0; i < minUnitsInUse; i++ )
			if( bits[ i ] != set.bits[ i ] )
				return false;
		// Units beyond the shorter array must be zero, so equality depends on the set bits only.
		// Neither size nor the allocated length is compared.
		if( bits.length > minUnitsInUse ) {
			for( int i = minUnitsInUse; i < bits.length; i++ )
				if( bits[ i ] != 0 )
					return false;
		} else
			for( int i = minUnitsInUse; i < set.bits.length; i++ )
				if( set.bits[ i ] != 0 )
					return false;
		return true;
		}

	/**
	 * Returns the value of the bit with the specified index.
	 * The value is TRUE if the bit with the index bitIndex is currently
	 * set in this bit set; otherwise, the result is FALSE.
	 *
	 * @param bitIndex	The bit index (index of bit to query)
	 * @return The value of the bit with the specified index
	 */
	public boolean get( int bitIndex ) {
		if( bitIndex < 0 )
			throw new IndexOutOfBoundsException(Integer.toString(bitIndex));

		boolean result = false;

		int unitIndex = unitIndex( bitIndex );
		// Bits beyond the allocated units read as false instead of failing.
		if( unitIndex < bits.length )
			result = ( bits[ unitIndex ] & bit( bitIndex ) ) != 0;
		return result;
		}

	/**
	 * Return an array with all the set bits identified
	 *
	 * @return Set bit val
	 */
	public final int[] getSetBits() {
		int[] res = new int[ bitCount() ];
		// The loop stops after bitCount() set bits are found, so pos never scans past the highest
		// set bit. Results are in ascending order.
		for( int idx = 0, pos = 0; idx < res.length; pos++ )
			if( get( pos ) )
				res[ idx++ ] = pos;
		return res;
		}

	/**
	 * Object.hashCode method
	 *
	 * @return Hash code
	 */
	public int hashCode() {
		int h = 1234;

		// Zero units leave h unchanged, so sets that equals() treats as equal despite different
		// array lengths also get the same hash.
		for( int i = bits.length; --i >= 0; )
			h ^= bits[ i ] * ( i + 1 );

		return h;
		}

	/**
	 * Returns the length of the bit set, i.e., the index of its highest bit
	 * plus one.
	 *
	 * @return The length of the bit set
	 */
	public int length() {
		return size + 1;
		}

	/**
	 * Perform that logical OR bit set operation on this bit set and the
	 * argument bit set.
	 *
	 * @param set bit set
	 */
	public void or( Bits set ) {
		checkCapacity( set.bits.length );
		if( set.size > size )
			size = set.size;

		int idx;
		// No clearing pass is needed, because OR with the argument's absent bits leaves this set
		// unchanged.
		int end = unitIndex( set.size );
		for( idx = 0; idx < end; idx++ )
			bits[ idx ] |= set.bits[ idx ];

		// See and() for an explanation of this
		if( idx < set.bits.length ) {
			int rem = ( set.size + 1 ) & BIT_INDEX_MASK;
			int mask = rem == 0 ? -1 : ( 1 << rem ) - 1;
			// The compound assignment reads bits[idx] before the right side runs, so both sides
			// use the same unit and idx moves past it only afterwards.
			bits[ idx ] |= set.bits[ idx++ ] & mask;
			}
		}

	/**
	 * Set the bit with the specified index to the value specified.
	 *
	 * @param bitIndex	The bit index number
	 * @param value		The value to which the bit should be set to.
	 */
	public void set(int bitIndex, boolean value )
		{
		if( bitIndex < 0 )
			throw new IndexOutOfBoundsException( Integer.toString( bitIndex ) );
		int unitIndex = unitIndex( bitIndex );
		// Setting a bit beyond the allocation grows the array. Reading one does not.
		checkCapacity( unitIndex + 1 );
		if( value )
			bits[ unitIndex ] |= bit( bitIndex );
		else
			bits[ unitIndex ] &= ~bit( bitIndex );
		// size only grows. Clearing the highest bit does not shrink length().
		if( bitIndex > size )
			size = bitIndex;
		}

	/**
	 * Return the number of bits of space allocated for the bit string
	 */
	public int size() {
		// This is allocated capacity in bits, a multiple of 32, and can exceed length().
		return bits.length << ADDRESS_BITS_PER_UNIT;
		}

	/**
	 * This allows us access to the bitstring as an array of reverse-ordered
	 * bytes for the reverse ASN.1 bit ordering
	 *
	 *
	 * @return Byte representation of bitstring
	 */
	public final byte[] toArray() {
		// Whole bytes covering length() bits: size 9 gives (10 + 7) >> 3 = 2 bytes, and an empty
		// set gives 0 bytes.
		int length = ( ( ( size + 1 ) + 7 ) >> 3 );
		byte[] buffer = new byte[ length ];
		ArrayUtils.intsToBytesLE( bits, 0, buffer, 0, length );
		return buffer;
		}

	/**
	 * Provide a String displayable representation of Bits
	 *
	 * @return Bits in string form
	 */
	public String toString() {
		// Every allocated bit is scanned, including those beyond length().
		int numBits = bits.length << ADDRESS_BITS_PER_UNIT;
		StringBuffer buffer = new StringBuffer( 8 * numBits + 2 );
		String separator = "";

		buffer.append( '{' );
		for( int i = 0; i < numBits; i++ )
			if( get( i ) ) {
				buffer.append( separator );
				separator = ", ";
				buffer.append( i );
				}
		buffer.append( '}' );
		return buffer.toString();
		}

	/**
	 * The arithmetic shift maps -1 to -1, so an empty set (size -1) needs unitIndex(-1) + 1 = 0
	 * units. Bit 37 falls in unit 1.
	 */
	private static int unitIndex( int bitIndex ) {
		return bitIndex >> ADDRESS_BITS_PER_UNIT;
		}
	}
