/*
 * Turns a toolbar run button into a Send/Cancel toggle for an HTTP request by listening to that
 * request's submits. perform registers this action as a submit listener before running the
 * request. beforeSubmit records the submit and relabels the button Cancel with a stop icon.
 * afterSubmit, or a second perform while a submit is recorded, unregisters the listener and
 * restores the Send label.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.iface.SubmitListener;
import com.welvitro.functional.actions.toolbar.AbstractToolBarRunAction;

public class SendRequestAction extends AbstractToolBarRunAction<AbstractHttpRequest> implements SubmitListener {
    private static final String DESCRIPTION = "Create a new test suite/test case";
    public static final String SEND_REQUEST_LABEL = "Send  ";
    public static final String CANCEL_REQUEST_LABEL = "Cancel";
    public static final String CANCEL_REQUEST_ICON = "/stop.png";

    /**
     * Non-null only between beforeSubmit and clearSubmit, and perform uses it to tell whether a
     * submit is in progress.
     */
    private Submit submit;

    public SendRequestAction() {
        super(SEND_REQUEST_LABEL, DESCRIPTION, AbstractHttpRequest.class);
    }

    @Override
    public void perform(AbstractHttpRequest target, Object param) {
        if (submit == null) {
            target.addSubmitListener(this);
        } else {
            clearSubmit();
        }
        performAction(target.getModelItem(), param);
    }

    @Override
    protected boolean isRunnable(ModelItem item) {
        return item instanceof AbstractHttpRequest;
    }

    @Override
    public AbstractHttpRequest getTargetModelItem() {
        return selectedModelItem instanceof AbstractHttpRequest ? (AbstractHttpRequest) selectedModelItem : null;
    }

    @Override
    public boolean beforeSubmit(Submit submit, SubmitContext context) {
        this.submit = submit;
        setStopLabel();

        // Returning true lets the submit go ahead after the button has been switched to its Cancel
        // state.
        return true;
    }

    @Override
    public void afterSubmit(Submit submit, SubmitContext context) {
        clearSubmit();
    }


    private void clearSubmit() {
        // A submit with no request skips unregistering, but the field is still cleared and the
        // Send label restored in every case.
        if (submit != null && submit.getRequest() != null) {
            submit.getRequest().removeSubmitListener(this);
        }

        submit = null;

        setStartLabel();
    }

    protected void setStopLabel() {
        setName(CANCEL_REQUEST_LABEL);
        setIconPath(CANCEL_REQUEST_ICON);
    }

    protected void setStartLabel() {
        setName(SEND_REQUEST_LABEL);
        setIconPath("/run.svg");
    }
}
