/*
 * Declares two byte-array transforms on key data for a named wrap algorithm; either may reject the
 * key with InvalidKeyException.
 */
package com.pribenix.cms;

import java.security.InvalidKeyException;

public interface KeyWrapHook {
	byte[] checkKey(byte[] keyData, String wrapAlg) throws InvalidKeyException;
	byte[] prepareKey(byte[] keyData, String wrapAlg) throws InvalidKeyException;
}
