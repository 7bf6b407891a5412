package com.ellazo.km.kd;

/**
 * Marker for the parameters a key derivation generator produces.
 */
public interface CipherParameters {
}
