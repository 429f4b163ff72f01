package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;

import java.security.spec.KeySpec;

/**
 * Specifications to represent existing PKCS#11 objects as a <code>KeySpec</code>.
 */
public class PKCS11ObjectKeySpec implements KeySpec {
    private PKCS11Object key;
    private Integer objClass;
    private String keyAlg;

    /**
     * Throws IllegalArgumentException for any class other than public, private or secret key.
     */
    public PKCS11ObjectKeySpec(PKCS11Object key) throws PKCS11Exception {
        this.key = key;
        objClass = this.key.getAttribute(0).getInt();
        // Check if this is a valid key.
        if (!objClass.equals(PKCS11Attribute.PUBLIC_KEY) && !objClass.equals(PKCS11Attribute.PRIVATE_KEY) && !objClass.equals(PKCS11Attribute.SECRET_KEY)) {
            throw new IllegalArgumentException(PKCS11JCESpecLogFacility.getString("OKS_InvClass", new Object[]{key.getAttribute(0).attributeValueToString()}));
        }

        // The key type (CK_KEY_TYPE) is kept as its readable string form.
        keyAlg = this.key.getAttribute(256).attributeValueToString();
    }

    /**
     * The key type is returned as text, not as its numeric code.
     */
    public String getKeyAlgorithm() {
        return keyAlg;
    }

    public Integer getObjectClass() {
        return objClass;
    }

    public PKCS11Object getPKCS11Object() {
        return key;
    }
}
