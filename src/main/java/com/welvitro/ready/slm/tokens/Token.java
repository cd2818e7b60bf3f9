package com.welvitro.ready.slm.tokens;

/**
 * A token of the SLM licensing: disabled ones stand for a licence turned off on this machine,
 * temporary ones were obtained with temporary access.
 */
public interface Token {

    boolean isDisabled();

    boolean isTemporary();
}
