package com.pribenix.cms;

import java.util.Calendar;

/** This class represents an alias for an
 * <code>ExtendedKeyIdentifier</code> used as the key encryption key
 * identifier field.
 * @see ExtendedKeyIdentifier
 */
public class KEKIdentifier extends ExtendedKeyIdentifier {

   /** Creates an empty <code>KEKIdentifier</code>.
	 */
    public KEKIdentifier() {}

   /** Creates a key encryption key identifier using a specific key.
	* @param keyIdentifier The binary form of the key
	*/
    public KEKIdentifier(byte[] keyIdentifier) {
        // Time and other attribute stay null, so only the key identifier bytes take part in
        // selecting the key.
        this(keyIdentifier, null, null);
    }

   /** Creates a key encryption key identifier using a specific key
	 * and advisory data.
	 * @param keyIdentifier The binary form of the key
	 * @param time An advisory tag that can be used to select key from a set
	 * @param otherId An advisory attribute that can be used to select a key from a set
	 */
    public KEKIdentifier(byte[]            keyIdentifier,
				         Calendar          time,
						 OtherKeyAttribute otherId) {
        // All fields and encoding come from ExtendedKeyIdentifier; this type only gives member 1
        // of KEKRecipientInfo its own class.
        super(keyIdentifier, time, otherId);
    }
}
