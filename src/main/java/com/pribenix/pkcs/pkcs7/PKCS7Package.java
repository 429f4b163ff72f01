/*
 * Holds constants for PKCS#7 classes: the PKCS#7 object identifier and an encoding flag.
 */
package com.pribenix.pkcs.pkcs7;

public interface PKCS7Package
{

    public static final String PKCS_7 = "1.2.840.113549.1.7" ;

    public static final boolean ENCODING = true ;
          
}
