package com.welvitro.ready.slm.tokens;

/**
 * A token kept as JSON properties on this machine; it is never disabled nor temporary.
 */
public abstract class JsonBasedToken extends JsonBasedObject implements Token {

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isTemporary() {
        return false;
    }
}
