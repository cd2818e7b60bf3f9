/*
 * Declares one creator per inspector the virtualization views use, each taking the model it shows:
 * a mock operation or result, a JMS, JDBC or TCP message, or a whole virt item.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertable;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponseView;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.view.virt.VirtAssertionsInspector;
import com.welvitro.servicev.view.virt.inspectors.JmsResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.JmsVirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.MessageRouteTransactionInspector;
import com.welvitro.servicev.view.virt.inspectors.RouteScriptInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionResultsInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDataSourceInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDetailsInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtItemInspectorView;
import com.welvitro.servicev.view.virt.inspectors.VirtOperationInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtTagsInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRemoteTransactionItemInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpVirtDelimiterInspector;

/**
 * Makes the inspectors of the virtualization module.
 */
public interface ServiceVInspectorFactory {

    VirtOperationInspector createVirtOperationInspector(MockOperation operation);

    /**
     * Takes the JMS mock response itself, unlike the JDBC creators below, which take view types
     * from the core model.
     */
    JmsResponseInspector createJmsResponseInspector(JmsMockResponse response);

    JdbcRequestInspector createJdbcRequestInspector(JdbcMockRequestView mockRequest);

    /**
     * Of the two JDBC creators, only the response creator has the showLabels switch.
     */
    JdbcResponseInspector createJdbcResponseInspector(JdbcMockResponseView mockResponse, boolean showLabels);

    /**
     * The TCP request and response creators both add a showDescription switch to the mock message.
     */
    TcpRequestInspector createTcpRequestInspector(TcpMockRequest tcpMockRequest, boolean showDescription);

    TcpResponseInspector createTcpResponseInspector(TcpMockResponse tcpMockResponse, boolean showDescription);

    /**
     * Takes a TcpDataHolder rather than a TCP request or response, with isResponse as its only
     * switch.
     */
    TcpRemoteTransactionItemInspector createRemoteTransactionLogTcpInspector(TcpDataHolder holder, boolean isResponse);

    VirtDispatchInspector createVirtDispatchInspector(MockOperation model, VirtItem item);

    /**
     * Takes the same operation and item as the creator above and declares the same return type, so
     * callers see the JMS inspector only as a VirtDispatchInspector.
     */
    VirtDispatchInspector createJmsVirtDispatchInspector(MockOperation model, VirtItem item);

    /**
     * Takes only the operation, with no virt item, unlike both dispatch creators.
     */
    RouteScriptInspector createRouteScriptInspector(MockOperation model);

    /**
     * From here the item-wide creators take just the VirtItem.
     */
    VirtItemInspectorView createVirtItemInspectorView(VirtItem item);

    VirtAssertionResultsInspector createVirtAssertionResultsInspector(VirtItem item);

    VirtAssertionsInspector createVirtAssertionsInspector(VirtAssertable model);

    /**
     * Takes a MockResult rather than a VirtAssertable, unlike the creator above.
     */
    VirtAssertionInspector createVirtAssertionInspector(MockResult model);

    VirtDataSourceInspector createVirtDataSourceInspector(VirtItem item);

    /**
     * The one creator keyed by a MessageContainer rather than a virt, an operation or a mock
     * message.
     */
    MessageRouteTransactionInspector createMessageRouteInspectorPanel(MessageContainer model, boolean initiallyResponse);

    VirtDetailsInspector createVirtDetailsInspector(VirtItem item);

    /**
     * The only creator that needs a RemoteVirtItem, and the only one that also takes the project.
     */
    VirtTagsInspector createVirtTagsInspector(RemoteVirtItem item, WsdlProjectPro project);

    /**
     * Takes any VirtItem, although its result type is the TCP delimiter inspector.
     */
    TcpVirtDelimiterInspector createTcpDelimiterInspector(VirtItem item, boolean showDescription);

}
