package com.pribenix.security;

import javax.crypto.interfaces.DHPrivateKey;

/** X9.42 DH private key with X9 parameters */
public interface X942PrivateKey
    extends X942Key, DHPrivateKey
    {}
