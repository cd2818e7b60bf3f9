package com.eviware.soapui.model.testsuite;

/**
 * An assertion did not hold; the errors say why.
 */
public class AssertionException extends Exception {
    private final AssertionError[] errors;

    public AssertionException(AssertionError... errors) {
        super(errors.length > 0 ? errors[0].getMessage() : null);
        this.errors = errors;
    }

    public AssertionError[] getErrors() {
        return errors;
    }
}
