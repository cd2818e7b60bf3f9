/*
 * Builds a Swing action and a matching styled button that add a data-and-metadata assertion to a
 * test request, with AI mode switched on. Clicking records an analytics event, adds the assertion,
 * turns on AI mode and opens its configuration. If that configuration is not approved, the new
 * assertion is removed again. The button is enabled only while the request holds a response with
 * content. A listener on the request's response property keeps that state current. An ancestor
 * listener unhooks that listener while the button is off screen, and when the button returns it
 * replays any response change it missed.
 */
package com.eviware.soapui.impl.wsdl.teststeps.actions;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.AbstractHttpRequestInterface;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpResponse;
import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.DataAndMetadataAssertion;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.ui.readydialog.components.ReadyApiButton;
import com.welvitro.ready.db.TestHistory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class AddSmartAssertionAction extends AbstractAction {
    private static final MessageSupport messages = MessageSupport.getMessages(AddSmartAssertionAction.class);

    /**
     * The request that receives the new assertion; its response also drives the button's enabled
     * state.
     */
    private final TestRequest request;

    public AddSmartAssertionAction(TestRequest request) {
        super(messages.get("AddSmartAssertionAction.Action.Name"));
        this.request = request;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Analytics.trackAction(ReadyApiActions.ML_ASSERTION_ADD_VALIDATION_CLICK);

        // The cast relies on adding by this label yielding a DataAndMetadataAssertion. setAiMode
        // marks its content model for rebuilding, so configure builds it in AI mode.
        TestAssertion assertion = request.addAssertion(DataAndMetadataAssertion.LABEL);
        ((DataAndMetadataAssertion) assertion).setAiMode(true);
        // configure returns false without a license, when the message is neither XML nor JSON, or
        // when the dialog is cancelled. In each case the assertion just added is removed, so no
        // unconfigured assertion stays on the request.
        if(!assertion.configure()){
          request.removeAssertion(assertion);
        }
    }

    public static JButton createButton(TestRequest request) {
        ReadyApiButton button = new ReadyApiButton(new AddSmartAssertionAction(request));
        // Sizes go through the screen helper so they scale with the display; 12 is the unscaled
        // font size and 100 by 20 the unscaled button size.
        button.setFont(new Font(GlobalStyles.ReadyApiStyles.Fonts.SMALL.getName(), button.getFont().getStyle(), ScreenHelper.getScaledValue(12)));
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setButtonSize(ScreenHelper.getScaledDimension(100, 20));
        button.setRadius(ScreenHelper.getScaledValue(2));

        Response response = request.getResponse();
        // The starting state needs a current response whose content is not empty; an absent
        // response leaves the button disabled.
        button.setEnabled(response != null && StringUtils.hasContent(response.getContentAsString()));
        PropertyChangeListener responseListener = event -> {
            Object newValue = event.getNewValue();
            // A null new value leaves the button as it was rather than disabling it.
            if (newValue == null) {
                return;
            }
            // After a response change, the button is enabled only if test history is on and the
            // new response is an HTTP response with content; any other response type disables it.
            button.setEnabled(TestHistory.isEnabled() && newValue instanceof HttpResponse &&
                    StringUtils.hasContent(((HttpResponse) newValue).getContentAsString()));
        };
        request.addPropertyChangeListener(AbstractHttpRequestInterface.RESPONSE_PROPERTY, responseListener);
        // The listener is taken off while the button is off screen; when the button comes back,
        // a response that arrived meanwhile is applied as the listener would have applied it.
        button.addAncestorListener(new AncestorListener() {
            // detached keeps repeated add or remove events from registering or removing the
            // listener twice. responseWhenDetached is the response seen when the button left the
            // screen.
            private boolean detached;
            private Response responseWhenDetached;

            @Override
            public void ancestorAdded(AncestorEvent event) {
                if (!detached) {
                    return;
                }
                detached = false;
                request.addPropertyChangeListener(AbstractHttpRequestInterface.RESPONSE_PROPERTY, responseListener);
                Response current = request.getResponse();
                // This is an identity check: if the same response object is still there, nothing
                // is replayed. If a new response arrived while the button was hidden, a synthetic
                // event with old value = snapshot and new value = current is fed to the listener.
                if (current != responseWhenDetached) {
                    responseListener.propertyChange(new PropertyChangeEvent(request,
                            AbstractHttpRequestInterface.RESPONSE_PROPERTY, responseWhenDetached, current));
                }
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                if (detached) {
                    return;
                }
                detached = true;
                responseWhenDetached = request.getResponse();
                // While hidden, the button is not updated and the request holds no listener that
                // refers to it.
                request.removePropertyChangeListener(AbstractHttpRequestInterface.RESPONSE_PROPERTY, responseListener);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        return button;
    }
}
