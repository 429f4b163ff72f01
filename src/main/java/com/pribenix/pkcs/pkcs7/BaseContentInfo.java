package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.asn.AsnTag;

/**
 * The <code>ContentInfo</code> type is a generic structure used to wrap the
 * various types that are permitted data to be digested, signed, or encrypted. This
 * Base object allows the class of the content to be determined
 * dynamically, using a map of ASN.1 identifiers (object identifiers) and
 * compiled classes (child classes of <code>AsnObject</code>) that is
 * maintained by the <code>AsnIdentifierMap</code>.
 * @see AsnObject
 * @see AsnSequence
 * @see AsnIdentifierMap
 */

public abstract class BaseContentInfo
extends AsnSequence {
	/**
	 * Member name under which the content type identifier is kept.
	 */
	public static final String TYPE = "Type";
	/**
	 * Member name under which the wrapped content is kept.
	 */
	public static final String CONTENT = "Content";
	public static final AsnTag contentTag = new AsnTag((long) 0, true);
	/**
	 * Name of the AsnIdentifierMap table used for all identifier lookups of this instance. It is
	 * fixed at construction.
	 */
	private String table = null;

	protected BaseContentInfo(final AsnMember[] members, final String table) {
		super(members);
		this.table = table;
	}

	/**
	 * Looks through the ASN.1 identifier map to determine which object
	 * identifier corresponds to the data object.
	 *
	 * @param content the data object to be encoded
	 * @param table the name of the identifier table to search
	 * @return the object identifier corresponding to the data object
	 * @throws IllegalArgumentException if the data object is null or an
	 * appropriate object identifier cannot be found, indicating that the data
	 * object class is not in the ASN.1 identifier map
	 * @see AsnObjectId
	 */

	protected static final AsnObjectId findContentType(AsnObject content, final String table) {
		// A null content is rejected here, before getClass() would fail on it.
		if (content == null)
			throw new IllegalArgumentException(PKCS7LogFacility.format("ED_NoContent"));
		// Rows are matched on the exact class name. A subclass of a registered class is therefore
		// not found, and the first matching row wins.
		final String cName = content.getClass().getName();
		final AsnTableRow[] tRows = AsnIdentifierMap.getTable(table).getRows();
		for (int i = 0; i < tRows.length; i++) {
			if (tRows[i].getClassName().equals(cName))
				return ((AsnObjectId) tRows[i].getIdentifier());
		}
		// Reached only when no row of the table is registered for the content's class.
		throw new IllegalArgumentException(PKCS7LogFacility.format("ED_CantFindCT", content.toString()));
	}

	/**
	 * Provides access to the content type these ContentInfo wrapped raw
	 * data represents without having to dig down through the internal objects.
	 *
	 * <blockquote><pre>
	 * ContentInfo ::= SEQUENCE {
	 *      contentType ContentType,
	 *      ...
	 * }
	 * </pre></blockquote>
	 *
	 * @return the <code>contentType</code> of the <b>ContentInfo</b>
	 */

	public String getContentType() {
		// Member 0 holds the contentType identifier. It is turned back into its table name, for
		// example "Data".
		return (AsnIdentifierMap.getName(getTableName(0), getValue(0)));
	}

	/**
	 * Returns the identifier table given at construction, whatever the member
	 * index.
	 */

	public String getTableName(final int i) {
		// The index is ignored. Every member resolves against the one table given to the
		// constructor.
		return (table);
	}
	 
	
}
