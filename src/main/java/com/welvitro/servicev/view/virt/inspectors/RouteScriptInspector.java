/*
 * Connects a Groovy editor to an operation's route script and watches the operation's routing
 * flags. buildComponent registers this inspector for ROUTE_ENABLED and
 * CONDITIONAL_ROUTING_ENABLED. propertyChange then checks whether routing is still conditional; if
 * it is not, it unregisters both and asks the host to hide the inspector. release removes the same
 * two registrations. The inner model reads and writes the script on the operation, and its Run
 * action tries the script on the last request the operation recorded.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.servicev.view.SvpInspectorPanel;
import com.welvitro.servicev.view.virt.RoutingMethod;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * The route script of an operation with conditional routing: a request goes to the live service
 * when the script returns true. The script is written to the operation as it is typed. When the
 * operation's routing stops being conditional, the inspector leaves the inspector area.
 */
public class RouteScriptInspector extends SvpInspectorPanel implements PropertyChangeListener, Releasable {

    private final MockOperation<?, ?> operation;
    private final InspectorHost inspectorHost;

    public RouteScriptInspector(MockOperation operation, InspectorHost inspectorHost) {
        super("Route Script", operation);
        this.operation = operation;
        this.inspectorHost = inspectorHost;
    }

    @Override
    protected JComponent buildComponent() {
        RouteScriptModel model = new RouteScriptModel();
        // Tells the editor the type of each variable the script can use: mockRequest,
        // requestContext, mockOperation and log.
        model.setKeywordType("mockRequest", "com.eviware.soapui.model.mock.GenericMockRequest");
        model.setKeywordType("requestContext", "com.eviware.soapui.model.mock.MockRunContext");
        model.setKeywordType("mockOperation", "com.eviware.soapui.model.mock.MockOperation");
        model.setKeywordType("log", "org.slf4j.Logger");
        // Registration happens here, when the component is built, not in the constructor. A change
        // to either flag then reaches propertyChange.
        operation.addPropertyChangeListener(AbstractMockOperation.ROUTE_ENABLED, this);
        operation.addPropertyChangeListener(AbstractMockOperation.CONDITIONAL_ROUTING_ENABLED, this);
        return new GroovyEditorComponent(model, operation.getScriptHelpUrl(), true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The event's old and new values are ignored; only the routing method that results counts.
        // While that method stays CONDITIONAL, nothing happens.
        if (RoutingMethod.of(operation) != RoutingMethod.CONDITIONAL) {
            // Both registrations are dropped before hiding, so later flag changes no longer reach
            // this inspector.
            operation.removePropertyChangeListener(AbstractMockOperation.ROUTE_ENABLED, this);
            operation.removePropertyChangeListener(AbstractMockOperation.CONDITIONAL_ROUTING_ENABLED, this);
            inspectorHost.hideInspector();
        }
    }

    @Override
    public void release() {
        // Undoes the two registrations made in buildComponent, so the operation stops calling this
        // inspector.
        operation.removePropertyChangeListener(AbstractMockOperation.ROUTE_ENABLED, this);
        operation.removePropertyChangeListener(AbstractMockOperation.CONDITIONAL_ROUTING_ENABLED, this);
    }

    /**
     * Running the script asks it about the last request the operation got.
     */
    class RouteScriptModel extends AbstractGroovyEditorModel<ModelItem> {

        RouteScriptModel() {
            // The operation is the model item of the editor, so the script it edits belongs to
            // that operation.
            super(operation, "Route");
        }

        @Override
        public String getScript() {
            return operation.getRouteScript();
        }

        @Override
        public void setScript(String script) {
            operation.setRouteScript(script);
        }

        @Override
        public Action createRunAction() {
            return new AbstractAction("Run") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only the most recent result is tried. If there is none yet, an info message
                    // is shown and the script is not run.
                    MockResult result = operation.getLastMockResult();
                    if (result == null) {
                        UISupport.showInfoMessage("The operation has received no request to try the script on yet.", "Route Script");
                        return;
                    }
                    // shouldRoute is asked about that result's request, and the boolean only picks
                    // the wording of the message: true gives "would", false gives "would not".
                    boolean routed = operation.shouldRoute(result.getMockRequest());
                    UISupport.showInfoMessage("The last request " + (routed ? "would" : "would not") + " be routed to the live service.",
                            "Route Script");
                }
            };
        }
    }
}
