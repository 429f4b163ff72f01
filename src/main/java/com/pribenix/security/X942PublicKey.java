package com.pribenix.security;

import javax.crypto.interfaces.DHPublicKey;

/** X9.42 DH public key with X9 parameters */
public interface X942PublicKey
    extends X942Key, DHPublicKey
    {}
