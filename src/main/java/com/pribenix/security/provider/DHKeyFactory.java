/*
 * Converts Diffie-Hellman keys between key objects and key specifications, producing
 * DHPrivateKeyImpl and DHPublicKeyImpl instances. The generate methods build keys from X9.42
 * specs, plain DH specs or encoded specs, engineGetKeySpec goes the other way, and
 * engineTranslateKey rebuilds any DH key as this provider's implementation. The spec classes it
 * compares against are resolved once, when the class is initialized. In every dispatch the X9.42
 * form is tested before the plain DH form, so the extra Q, J, seed and counter values are not
 * dropped.
 */
package com.pribenix.security.provider;

import com.pribenix.security.X942Key;
import com.pribenix.security.X942ParameterSpec;
import com.pribenix.security.X942PrivateKey;
import com.pribenix.security.X942PrivateKeySpec;
import com.pribenix.security.X942PublicKey;
import com.pribenix.security.X942PublicKeySpec;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 *
 * Diffie Hellman Key Factory.
 */
public class DHKeyFactory extends KeyFactorySpi {

    /**
     * Class objects looked up by name in static initializers; if a lookup fails, class
     * initialization fails with the NoClassDefFoundError thrown by classForName.
     */
    private static final Class  dhPublicKeySpecClass =
        classForName("javax.crypto.spec.DHPublicKeySpec");
    private static final Class  dhPrivateKeySpecClass =
        classForName("javax.crypto.spec.DHPrivateKeySpec");
    private static final Class  x942PublicKeySpecClass =
        classForName("com.pribenix.security.X942PublicKeySpec");
    private static final Class  x942PrivateKeySpecClass =
        classForName("com.pribenix.security.X942PrivateKeySpec");
    private static final Class  x509EncodedKeySpecClass =
        classForName("java.security.spec.X509EncodedKeySpec");
    private static final Class  pkcs8EncodedKeySpecClass =
        classForName("java.security.spec.PKCS8EncodedKeySpec");

/**
 * Resolves a class by name, turning the checked ClassNotFoundException into an unchecked
 * NoClassDefFoundError so that it can be called from static field initializers.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

    /**
     * Creates a DH private key from a private key material spec.
     *
     * @param   keySpec     the key material spec
     *
     * @return  the DH private key
     *
     * @exception   InvalidKeySpecException if the key material is invalid
     *
     */
    @Override
	protected PrivateKey engineGeneratePrivate(
        KeySpec         keySpec
    )   throws InvalidKeySpecException {
        // X942PrivateKeySpec is a subclass of DHPrivateKeySpec, so this test must come before the
        // DHPrivateKeySpec test; otherwise an X9.42 spec would take the plain branch and lose Q,
        // J, seed and counter.
        if (keySpec instanceof X942PrivateKeySpec) {
            X942PrivateKeySpec  x942Spec = (X942PrivateKeySpec)keySpec;

            // The casts reach the getters inherited from DHPrivateKeySpec, and the X9.42-only
            // values are passed on unchanged.
            return new DHPrivateKeyImpl(
                ((DHPrivateKeySpec)x942Spec).getX(),
                ((DHPrivateKeySpec)x942Spec).getP(),
                ((DHPrivateKeySpec)x942Spec).getG(),
                x942Spec.getQ(),
                x942Spec.getJ(),
                x942Spec.getSeed(),
                x942Spec.getCounter(),
                0);
        } else if (keySpec instanceof DHPrivateKeySpec) {
            DHPrivateKeySpec    dhSpec = (DHPrivateKeySpec)keySpec;

            // A plain spec gives only x, p and g, so the key carries no Q, J, seed or counter.
            return new DHPrivateKeyImpl(dhSpec.getX(), dhSpec.getP(), dhSpec.getG(), 0);
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            try {
                // Parsing of the PKCS#8 bytes is left to the DHPrivateKeyImpl constructor; an
                // IOException is logged and then rethrown carrying only its text.
                return new DHPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
            } catch (IOException e) {
				StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
                throw new InvalidKeySpecException(e.toString());
            }
        }
        // Reached for any other spec type and for null, since instanceof is false for null.
        throw new InvalidKeySpecException(
                SecurityLogFacility.getMessage("Security_InvalidKeySpec",
                    new Object[]{"DH", "DHPrivateKeyspec, X942PrivateKeyspec, PKCS8EncodedKeySpec"}));
    }

    /**
     * Creates a DH public key from a public key material spec.
     *
     * @param   keySpec     the key material spec
     *
     * @return  the DH public key
     *
     * @exception   InvalidKeySpecException if the key material is invalid
     *
     */
    @Override
	protected PublicKey engineGeneratePublic(
        KeySpec         keySpec
    )   throws InvalidKeySpecException {
        // Same order as for private specs: the X9.42 subclass is tested before DHPublicKeySpec so
        // that its domain values are kept.
        if (keySpec instanceof X942PublicKeySpec) {
            X942PublicKeySpec x942Spec = (X942PublicKeySpec)keySpec;

            return new DHPublicKeyImpl(
                ((DHPublicKeySpec)x942Spec).getY(),
                ((DHPublicKeySpec)x942Spec).getP(),
                ((DHPublicKeySpec)x942Spec).getG(),
                x942Spec.getQ(),
                x942Spec.getJ(),
                x942Spec.getSeed(),
                x942Spec.getCounter(),
                0);
        } else if (keySpec instanceof DHPublicKeySpec) {
            DHPublicKeySpec dhSpec = (DHPublicKeySpec)keySpec;

            // Only y, p and g are taken from a plain public spec.
            return new DHPublicKeyImpl(dhSpec.getY(), dhSpec.getP(), dhSpec.getG(), 0);
        } else if (keySpec instanceof X509EncodedKeySpec) {
            try {
                // The X.509 bytes are decoded by the DHPublicKeyImpl constructor, and a decoding
                // failure becomes an InvalidKeySpecException.
                return new DHPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
            } catch (IOException e) {
				StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
                throw new InvalidKeySpecException(e.toString());
            }
        }
        throw new InvalidKeySpecException(
                SecurityLogFacility.getMessage("Security_InvalidKeySpec",
                    new Object[]{"DH", "DHPublicKeyspec, X942PublicKeyspec, X509EncodedKeySpec"}));
    }

    /**
     * Returns a specification (key material) of the given key object.
     *
     * @param   keyObjectSpec       the key object
     * @param   keySpecCls      the key specification class
     *
     * @return  the requested key specification
     *
     * @exception   InvalidKeySpecException if the key object specification is
     *                                      unrecognized.
     */
    @Override
	protected KeySpec engineGetKeySpec(
        Key     keyObjectSpec,
		Class	keySpecCls
    )   throws InvalidKeySpecException {
        // Dispatches first on the kind of key, then on the requested spec class; isAssignableFrom
        // accepts the named class or any subclass of it.
        if (keyObjectSpec instanceof DHPrivateKey) {
            // Order matters here: asking for DHPrivateKeySpec.class fails this test and matches
            // the next one, but asking for X942PrivateKeySpec.class would also pass the
            // DHPrivateKeySpec test, so the X9.42 test has to run first.
            if (x942PrivateKeySpecClass.isAssignableFrom(keySpecCls)) {
                final DHPrivateKey k = (DHPrivateKey)keyObjectSpec;

                // Only an X942PrivateKey exposes the full X9.42 parameters through getX942Params.
                if (k instanceof X942PrivateKey) {
                    final X942ParameterSpec params = ((X942PrivateKey)k).getX942Params();

                    return new X942PrivateKeySpec(
                        k.getX(),
                        ((DHParameterSpec)params).getP(),
                        ((DHParameterSpec)params).getG(),
                        params.getQ(),
                        params.getJ(),
                        params.getSeed(),
                        params.getCounter());
                }
                // For a plain DH key the X9.42-only fields are filled with null and the counter
                // with -1, so the caller still gets the requested X942PrivateKeySpec type.
                final DHParameterSpec params = k.getParams();
                return new X942PrivateKeySpec(
                    k.getX(),
                    params.getP(),
                    params.getG(),
                    null,
                    null,
                    null,
                    -1);
            } else if (dhPrivateKeySpecClass.isAssignableFrom(keySpecCls)) {
                final DHPrivateKey k = (DHPrivateKey)keyObjectSpec;
                final DHParameterSpec params = k.getParams();

                return new DHPrivateKeySpec(k.getX(), params.getP(), params.getG());
            } else if (pkcs8EncodedKeySpecClass.isAssignableFrom(keySpecCls)) {
                // An encoded spec is returned only when the key reports exactly "PKCS#8" as its
                // format; any other format is rejected below.
                if (keyObjectSpec.getFormat().equals("PKCS#8")) {
                    return new PKCS8EncodedKeySpec(((DHPrivateKey)keyObjectSpec).getEncoded());
                }
                throw new InvalidKeySpecException(
                            SecurityLogFacility.getMessage("Security_InvalidKeyFormat",
                                new Object[]{"DH", keyObjectSpec.getFormat(), "PKCS8EncodedKeySpec"}));
            }
            // The key is private, but the requested spec class matches none of the three supported
            // spec types.
            throw new InvalidKeySpecException(
                        SecurityLogFacility.getMessage("Security_InvalidKeySpec",
                            new Object[]{"DH", "DHPrivateKeySpec, PKCS8EncodedKeySpec"}));
        } else if (keyObjectSpec instanceof DHPublicKey) {
            // Mirrors the private-key branch: the X9.42 spec class is tested before
            // DHPublicKeySpec for the same subclass reason.
            if (x942PublicKeySpecClass.isAssignableFrom(keySpecCls)) {
                final DHPublicKey k = (DHPublicKey)keyObjectSpec;

                if (k instanceof X942PublicKey) {
                    final X942ParameterSpec params = ((X942PublicKey)k).getX942Params();

                    return new X942PublicKeySpec(
                        k.getY(),
                        ((DHParameterSpec)params).getP(),
                        ((DHParameterSpec)params).getG(),
                        params.getQ(),
                        params.getJ(),
                        params.getSeed(),
                        params.getCounter());
                }
                // A plain public key yields an X942PublicKeySpec with null Q, J and seed and a
                // counter of -1.
                final DHParameterSpec params = k.getParams();
                return new X942PublicKeySpec(
                    k.getY(),
                    params.getP(),
                    params.getG(),
                    null,
                    null,
                    null,
                    -1);
            } else if (dhPublicKeySpecClass.isAssignableFrom(keySpecCls)) {
                final DHPublicKey k = (DHPublicKey)keyObjectSpec;
                final DHParameterSpec params = k.getParams();

                return new DHPublicKeySpec(k.getY(), params.getP(), params.getG());
            } else if (x509EncodedKeySpecClass.isAssignableFrom(keySpecCls)) {
                // Only keys whose format string is exactly "X.509" are returned as
                // X509EncodedKeySpec.
                if (keyObjectSpec.getFormat().equals("X.509")) {
                    return new X509EncodedKeySpec(((DHPublicKey)keyObjectSpec).getEncoded());
                }
                throw new InvalidKeySpecException(
                            SecurityLogFacility.getMessage("Security_InvalidKeyFormat",
                                new Object[]{"DH", keyObjectSpec.getFormat(), "X509EncodedKeySpec"}));
            }
            throw new InvalidKeySpecException(
                        SecurityLogFacility.getMessage("Security_InvalidKeySpec",
                            new Object[]{"DH", "DHPublicKeySpec, X509EncodedKeySpec"}));
        }
        // Reached for null and for keys that are neither DHPrivateKey nor DHPublicKey; the message
        // names the actual class, or "null".
        throw new InvalidKeySpecException(
            SecurityLogFacility.getMessage("Security_InvalidKey",
                new Object[]{"DH", "DHPrivateKey, DHPublicKey",
                    (keyObjectSpec == null) ? "null" : keyObjectSpec.getClass().getName()}));
    }

    /**
     * Translates a key object, which is of a different provider, into
     * one that is belonging to this provider.
     *
     * @param   keyObject       the key object
     *
     * @return  the translated key
     *
     * @exception   InvalidKeyException if the key object is from an unusable
     *                                  provider
     */
    @Override
	protected Key engineTranslateKey(
        Key     keyObject
    )   throws InvalidKeyException {
        // X9.42 keys are tested before the general DH interfaces so that their Q, J, seed and
        // counter values carry over into the rebuilt key.
        if (keyObject instanceof X942PrivateKey) {
            final X942PrivateKey k = (X942PrivateKey)keyObject;
            final X942ParameterSpec params = ((X942Key)k).getX942Params();

            return new DHPrivateKeyImpl(
                k.getX(),
                ((DHParameterSpec)params).getP(),
                ((DHParameterSpec)params).getG(),
                params.getQ(),
                params.getJ(),
                params.getSeed(),
                params.getCounter(),
                -1);
        } else if (keyObject instanceof DHPrivateKey) {
            // A foreign plain DH private key is rebuilt from x, p and g, with the L value taken
            // from its parameters as the last argument.
            final DHPrivateKey k = (DHPrivateKey)keyObject;
            final DHParameterSpec params = k.getParams();

            return new DHPrivateKeyImpl(k.getX(), params.getP(), params.getG(), params.getL());
        } else if (keyObject instanceof X942PublicKey) {
            final X942PublicKey k = (X942PublicKey)keyObject;
            final X942ParameterSpec params = ((X942Key)k).getX942Params();

            // The rebuilt public key uses the same argument layout as the private one, passing -1
            // as its last argument.
            return new DHPublicKeyImpl(
                k.getY(),
                ((DHParameterSpec)params).getP(),
                ((DHParameterSpec)params).getG(),
                params.getQ(),
                params.getJ(),
                params.getSeed(),
                params.getCounter(),
                -1);
        } else if (keyObject instanceof DHPublicKey) {
            final DHPublicKey k = (DHPublicKey)keyObject;
            final DHParameterSpec params = k.getParams();

            // The plain public key is rebuilt from y, p, g and the parameters' L value.
            return new DHPublicKeyImpl(k.getY(), params.getP(), params.getG(), params.getL());
        }

        // Neither a private nor a public DH key, or null, so translation fails with
        // InvalidKeyException.
        throw new InvalidKeyException(
            SecurityLogFacility.getMessage("Security_InvalidKey",
                new Object[]{"DH", "DHPrivateKey, DHPublicKey",
                    (keyObject == null) ? "null" : keyObject.getClass().getName()}));
    }
}
