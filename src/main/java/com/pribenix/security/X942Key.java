package com.pribenix.security;

import javax.crypto.interfaces.DHKey;

/** Prime field key with X9.42 DH parameters */
public interface X942Key
    extends DHKey
    {
    /** Returns the X9.42 parameter set for this key */
    X942ParameterSpec getX942Params();
    }
