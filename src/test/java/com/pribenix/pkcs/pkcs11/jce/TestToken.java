package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mgmt;
import com.pribenix.pkcs.pkcs11.memtoken.MemoryPKCS11;

import java.security.Security;

/**
 * The one provider "PribenixCryptoki" of the test JVM, on the in-memory token (user PIN 1234),
 * with the provider "Certicom" the EC classes need.
 */
final class TestToken
{
	static final String PIN = "1234";
	static PribenixCryptokiSlot provider;

	static synchronized PribenixCryptokiSlot provider() throws Exception
	{
		if (provider == null)
		{
			// read once, when PribenixCryptoki loads
			System.setProperty("pribenix.pkcs11.jce.userPin", PIN);
			if (Security.getProvider("Certicom") == null) Security.addProvider(new certicom.Certicom());
			provider = new PribenixCryptokiSlot("PribenixCryptoki", new PKCS11Mgmt(new MemoryPKCS11("test", PIN.toCharArray())), "");
		}
		return provider;
	}
}
