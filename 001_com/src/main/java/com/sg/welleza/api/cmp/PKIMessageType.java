package com.sg.welleza.api.cmp;

/**
 * Marks the commands that exchange PKI messages; the body type numbers are those of
 * RequestBuilder.
 */
public interface PKIMessageType {
}
