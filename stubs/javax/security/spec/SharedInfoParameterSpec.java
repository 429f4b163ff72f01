/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Shared information handed to a key agreement (ECMQV). The stand-in's agreements give the raw shared secret and
 * their callers derive the key from it (cms.ECMQVKEKGenerator runs the X9.63 KDF), so it is not kept.
 */
public class SharedInfoParameterSpec implements AlgorithmParameterSpec {

    public SharedInfoParameterSpec(byte[][] sharedInfo) {
    }
}
