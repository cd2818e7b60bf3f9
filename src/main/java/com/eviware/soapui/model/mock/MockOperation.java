/*
 * Declares the contract every mock operation meets and holds no code of its own. The type
 * parameters Req and Resp tie the responses it holds, looked up by index or name and added or
 * removed one at a time, to the results it reports. Routing is governed by three flags, for
 * enabled, conditional and saving the routed response, plus a route script and shouldRoute.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterDispatcherContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRuleEngine;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.ready.virt.VirtAssertable;

import java.util.List;

/**
 * An operation of a mock service: its responses, how one of them is chosen for a request
 * (dispatch style, script, XPath, parameter rules), routing of requests to the live service and
 * the assertions run on each result.
 */
public interface MockOperation<Req extends GenericMockRequest, Resp extends GenericMockResponse>
		extends ModelItem, VirtAssertable, Releasable {
	String getIconImageAbsolutePath();

	/**
	 * Returns the raw type, with no type arguments, so a caller needing the service's operation or
	 * dispatcher types must cast.
	 */
	GenericMockService getMockService();

	Operation getOperation();

	Interface getInterface();

	int getMockResponseCount();

	Resp getMockResponseAt( int index );

	Resp getMockResponseByName( String name );

	Resp addNewMockResponse( String name );

	List<Resp> getMockResponses();

	void removeMockResponse( Resp mockResponse );

	void addResponseFromResult( MockResult mockResult );

	String getDefaultResponse();

	void setDefaultResponse( String defaultResponse );

	String getDispatchStyle();

	/**
	 * This is the only setter here that returns a value, a MockOperationDispatcher.
	 */
	MockOperationDispatcher setDispatchStyle( String dispatchStyle );

	MockOperationDispatcher getDispatcher();

	String getScript();

	void setScript( String script );

	String getScriptHelpUrl();

	String getDispatchXPath();

	void setDispatchXPath( String xpath );

	ParameterRuleEngine getParameterRuleEngine( ParameterDispatcherContext parameterDispatcherContext );

	/**
	 * Typed by this operation's Req and Resp, unlike the raw MockResult taken by
	 * addResponseFromResult and setMockResultRoutedOperation.
	 */
	MockResult<Req, Resp> getLastMockResult();

	void setMockResultRoutedOperation( MockResult mockResult );

	boolean isRouteEnabled();

	void setRouteEnabled( boolean routeEnabled );

	String getRouteScript();

	void setRouteScript( String routeScript );

	/**
	 * Takes a GenericMockRequest rather than Req, so a request of any protocol can be passed.
	 */
	boolean shouldRoute( GenericMockRequest mockRequest );

	boolean isConditionalRoutingEnabled();

	void setConditionalRoutingEnabled( boolean conditionalRoutingEnabled );

	boolean isSaveRoutedResponse();

	void setSaveRoutedResponse( boolean saveRoutedResponse );
}
