package com.eviware.soapui.model.iface;

/**
 * Hears the submits of a request.
 */
public interface SubmitListener {
    /**
     * Called before the request is sent; returning false cancels the submit.
     */
    boolean beforeSubmit(Submit submit, SubmitContext context);

    void afterSubmit(Submit submit, SubmitContext context);
}
