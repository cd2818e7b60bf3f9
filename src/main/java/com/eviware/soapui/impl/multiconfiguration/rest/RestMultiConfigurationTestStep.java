/*
 * Runs a REST request as a multi-configuration test step. The stored REST request config becomes a
 * RestRequest, which is submitted and waited on; the HTTP response is then recorded on a step
 * result and checked by the step's assertions. The target resource and method are found by the
 * service name, resource path and method name in the config. The step listens for property changes
 * on both, so renames, path changes and HTTP method changes flow back into the config and the top
 * panel. The last submit is kept so cancel can abort it and so assertions can be re-run against
 * its response, while release removes the listeners.
 */
package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.RestRequestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.environmentspec.DefaultAuthProfileHolder;
import com.eviware.soapui.impl.multiconfiguration.MCProtocolType;
import com.eviware.soapui.impl.multiconfiguration.MCResourceType;
import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStepAssertableConfigImpl;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.panels.top.TopPanelHandler;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.WsdlSubmit;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpResponse;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestInterface;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStepInterface;
import com.eviware.soapui.impl.wsdl.teststeps.RestRequestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RestMultiConfigurationTestStep extends ProMultiConfigurationTestStep implements RestMCTestStepInterface, HttpTestRequestStepInterface
{
	/**
	 * Property names under which runInternal records the response's URL, HTTP method, status code
	 * and HTTP version on the step result; MISSING_VALUE is recorded when the response has no URL.
	 */
	private static final String URL_KEY = "URL";
	private static final String METHOD_KEY = "Method";
	private static final String STATUS_CODE_KEY = "StatusCode";
	private static final String HTTP_VERSION_KEY = "HTTP Version";
	private static final String MISSING_VALUE = "<missing>";
	private static final String CANCELED_MESSAGE = "The request was canceled";
	private static final String MISSING_RESPONSE_MESSAGE = "The request is missing a response";
	private static final String CANCEL_ACTION_DESCRIPTION = "Aborts the ongoing request";
	private static final Logger log = LogManager.getLogger( RestMultiConfigurationTestStep.class );

	private RestMetadataParametersHolder metadataParametersHolder;
	private RestRequest restRequest;
	/**
	 * Last submit started by runInternal. It is null before the first run and after cancel, which
	 * makes getHttpResponse return null and stops the assertion re-run in propertyChange.
	 */
	private WsdlSubmit submit;
	/**
	 * Cached resource and method this step is registered on as a property change listener;
	 * whenever either is replaced or released, the listener must be removed from the old one.
	 */
	private RestResource resource;
	private RestMethod restMethod;

	public RestMultiConfigurationTestStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, forLoadTest );
		releaseAuthProfileHolder();
		// releaseAuthProfileHolder has just created restRequest, so this holder must be built
		// after that call.
		metadataParametersHolder = new RestMetadataParametersHolder( restRequest );

		// Resolve the resource and method from the stored config and listen on each, so their
		// changes reach propertyChange; either may be null when the config names something the
		// project no longer has.
		resource = findRestResource();
		if( resource != null )
		{
			resource.addPropertyChangeListener( this );
		}

		restMethod = findRestMethod();
		if( restMethod != null )
		{
			restMethod.addPropertyChangeListener( this );
		}
	}

	@Override
	public void setAuthProfile( String authProfileName )
	{
		super.setAuthProfile( authProfileName );
		// restRequest stays null until the constructor calls releaseAuthProfileHolder, so the
		// profile is only forwarded once the request exists.
		if( restRequest != null )
		{
			restRequest.setAuthProfile( getAuthProfile() );
		}
	}

	/**
	 * Builds the step's request from the stored REST request config and the method resolved from
	 * that config, then copies the step's current auth profile onto it.
	 */
	private void releaseAuthProfileHolder()
	{
		restRequest = new RestRequest( findRestMethod(), eventDrivenTestStepConfig.getRestRequestStep().getRestRequest(), false );
		restRequest.setAuthProfile( getAuthProfile() );
	}

	@Override
	public boolean isAuthProfileSupported( String authProfileName )
	{
		return true;
	}

	@Override
	public String getMessageContent()
	{
		return restRequest.getRequestContent();
	}

	@Override
	public void setMessageContent( String content )
	{
		restRequest.setRequestContent( content );
	}

	@Override
	public Assertable.AssertionStatus getAssertionStatus()
	{
		return assertionsSupport.getAssertionStatus();
	}

	@Override
	public List<RestMetadataParameter> getMetadataParameters()
	{
		return metadataParametersHolder.getParameters();
	}

	public RestMetadataParametersHolder getParamsHolder()
	{
		return metadataParametersHolder;
	}

	@Override
	protected MultiConfigurationTestStepAssertableConfigImpl createAssertableConfigImpl( MultiConfigurationStepConfig config )
	{
		return new RestMCStepAssertableConfigImpl( config );
	}

	@Override
	public MCResourceType getResourceType()
	{
		return MCResourceType.RESOURCE;
	}

	/**
	 * Returns null before the first run or after cancel has cleared submit; otherwise returns the
	 * last submit's response, which may itself be null.
	 */
	private HttpResponse getHttpResponse()
	{
		if( submit == null )
		{
			return null;
		}
		return (HttpResponse) submit.getResponse();
	}

	@Override
	public String getAssertableContentAsXml()
	{
		HttpResponse response = getHttpResponse();
		return response == null ? null : response.getContentAsXml();
	}

	@Override
	public String getAssertableContent()
	{
		HttpResponse response = getHttpResponse();
		return response == null ? null : response.getContentAsString();
	}

	@Override
	public String getDefaultAssertableContent()
	{
		return "";
	}

	@Override
	public TestAssertionRegistry.AssertableType getAssertableType()
	{
		return TestAssertionRegistry.AssertableType.RESPONSE;
	}

	/**
	 * Runs every assertion in the step's list against an exchange that wraps the response and this
	 * step, and does nothing when the response is null. The combined result is read afterwards
	 * through getAssertionStatus.
	 */
	private void runAssertions( HttpResponse response, SubmitContext context )
	{
		MultiConfigurationRestResponseMessageExchange messageExchange = response == null ? null : new MultiConfigurationRestResponseMessageExchange(
				response, this );
		if( messageExchange == null )
		{
			return;
		}

		List<WsdlMessageAssertion> assertionList = (List) assertionsSupport.getAssertionList();
		for( WsdlMessageAssertion assertion : assertionList )
		{
			assertion.assertResponse( messageExchange, context );
		}
	}

	@Override
	public TestStepResult run( TestCaseRunner runner, TestCaseRunContext context )
	{
		WsdlTestStepResult testStepResult = new RestRequestStepResult( this );
		// The flag marks the step as executing while runInternal works; runInternal also clears it
		// as soon as the submit finishes.
		testStepExecuting = true;
		testStepResult = runInternal( testStepResult, context );
		testStepExecuting = false;

		return testStepResult;
	}

	@Override
	protected WsdlTestStepResult runInternal( WsdlTestStepResult testStepResult, SubmitContext context )
	{
		RestRequestStepResult stepResult = (RestRequestStepResult) testStepResult;
		try
		{
			// Submits in a fresh run context for this step's model item and blocks until the
			// request ends. Keeping the submit in the field lets cancel abort it and lets later
			// assertion changes re-run against its response.
			WsdlSubmit submit = restRequest.submit( new WsdlTestRunContext( (TestStep) getModelItem() ), true );
			this.submit = submit;
			Submit.Status result = submit.waitUntilFinished();

			testStepExecuting = false;
			HttpResponse response = (HttpResponse) submit.getResponse();

			// Request details are recorded whenever a response exists, even when the status below
			// ends up as error or canceled.
			if( response != null )
			{
				stepResult.setRequestContent( response.getRequestContent() );
				stepResult.addProperty( URL_KEY,
						response.getURL() == null ? MISSING_VALUE : response.getURL().toString() );
				stepResult.addProperty( METHOD_KEY, String.valueOf( response.getMethod() ) );
				stepResult.addProperty( STATUS_CODE_KEY, String.valueOf( response.getStatusCode() ) );
				stepResult.addProperty( HTTP_VERSION_KEY, response.getHttpVersion() );
			}

			// The status is chosen in order: submit error, then cancel, then missing response;
			// only a finished response reaches the assertions. For example, a finished submit with
			// a null response fails with MISSING_RESPONSE_MESSAGE and no assertion runs.
			if( result == Submit.Status.ERROR )
			{
				stepResult.setStatus( getFailedResultBasedOnRunContext( submit ) );
				stepResult.addMessage( submit.getError().toString() );
			}
			else if( result == Submit.Status.CANCELED )
			{
				stepResult.setStatus( TestStepResult.TestStepStatus.CANCELED );
				stepResult.addMessage( CANCELED_MESSAGE );
			}
			else if( response == null )
			{
				stepResult.setStatus( getFailedResultBasedOnRunContext( submit ) );
				stepResult.addMessage( MISSING_RESPONSE_MESSAGE );
			}
			else
			{
				runAssertions( response, context );
				Assertable.AssertionStatus assertionStatus = getAssertionStatus();

				// Maps the status after assertions: UNKNOWN stays UNKNOWN, VALID becomes OK, and
				// FAILED takes the failure status derived from the run context.
				switch( assertionStatus )
				{
					case UNKNOWN :
						stepResult.setStatus( TestStepResult.TestStepStatus.UNKNOWN );
						break;
					case VALID :
						stepResult.setStatus( TestStepResult.TestStepStatus.OK );
						break;
					case FAILED :
						stepResult.setStatus( getFailedResultBasedOnRunContext( submit ) );
						break;
				}
			}
		}
		catch( Exception e )
		{
			// Any exception during submit or evaluation fails the step, and its message is both
			// added to the result and logged.
			stepResult.setStatus( TestStepResult.TestStepStatus.FAILED );
			String errorMsg = e.getMessage();
			stepResult.addMessage( errorMsg );
			log.error( errorMsg );
		}

		return stepResult;
	}

	@Override
	public boolean cancel()
	{
		// Returns false when there is nothing to abort. Clearing submit after cancelling means a
		// second call also returns false, and getHttpResponse returns null afterwards.
		if( submit == null )
			return false;

		submit.cancel();
		submit = null;
		return true;
	}

	@Override
	public String getCancelActionDescription()
	{
		return CANCEL_ACTION_DESCRIPTION;
	}

	@Override
	public String getProtocolName()
	{
		return MCProtocolType.REST.getDisplayableName();
	}

	@Override
	public MultiConfigurationStepView getActiveStepType()
	{
		return MultiConfigurationStepView.REST;
	}

	@Nullable
	@Override
	public Interface<?> getInterface()
	{
		if( resource != null )
		{
			return resource.getInterface();
		}
		else
		{
			return null;
		}
	}

	@Override
	public RestResource getOperation()
	{
		// Re-resolves lazily from the config, for example after release has cleared the field; the
		// result may still be null.
		if( resource == null )
		{
			resource = findRestResource();
		}

		return resource;
	}

	@Override
	public String getResourceContent()
	{
		return getOperation().getFullPath();
	}

	@Override
	public String getOperationName()
	{
		// Resolves the method afresh from the config on each call instead of using the cached
		// restMethod.
		RestMethod method = findRestMethod();
		return method == null ? null : method.getMethod().getName();
	}

	public RestRequestInterface.HttpMethod getRestMethod()
	{
		// Uses the cached restMethod, which is set in the constructor or by setMethod.
		return restMethod.getMethod();
	}

	@Override
	public String getConfigEndpoint()
	{
		return eventDrivenTestStepConfig.getRestRequestStep().getRestRequest().getEndpoint();
	}

	@Override
	protected void setConfigEndpointInternal( String endpoint )
	{
		eventDrivenTestStepConfig.getRestRequestStep().getRestRequest().setEndpoint( endpoint );
	}

	@Override
	public List<String> getPossibleMessageTypes( boolean noMessage )
	{
		// JSON is always offered and plain text only when noMessage is false, so false gives two
		// entries and true gives one.
		List<String> result = new ArrayList<String>();
		result.add( MessageType.JSON.getDisplayValue() );
		if( !noMessage )
		{
			result.add( MessageType.PLAIN_TEXT.getDisplayValue() );
		}
		return result;
	}

	@Override
	public void setMessageType( String messageType )
	{
		eventDrivenTestStepConfig.getRestRequestStep().getRestRequest().setMediaType( messageType );
	}

	@Override
	public MessageType getDefaultMessageType()
	{
		return MessageType.JSON;
	}

	/**
	 * After the superclass handles the event, keeps config and top panel in step with the watched
	 * model. A name change on the cached method updates the stored method name. A "method" change
	 * shows the new HTTP method name as the operation, and a "path" change on a resource stores
	 * its new full path and shows it as the channel. A change to an assertion's configuration or
	 * disabled flag re-runs all assertions on the last response while a submit exists.
	 */
	@SuppressWarnings( "deprecation" )
	@Override
	public void propertyChange( PropertyChangeEvent evt )
	{
		super.propertyChange( evt );
		Object source = evt.getSource();
		String propertyName = evt.getPropertyName();
		Object newValue = evt.getNewValue();

		if( source == restMethod && RestMethod.NAME_PROPERTY.equals( propertyName ) )
		{
			eventDrivenTestStepConfig.getRestRequestStep().setMethodName( (String) evt.getNewValue() );
		}

		if( "method".equals( propertyName ) )
		{
			TopPanelHandler testStepTopPanelHandler = getTestStepTopPanelHandler();
			if( testStepTopPanelHandler != null && newValue instanceof RestRequestInterface.HttpMethod )
			{
				testStepTopPanelHandler.setOperation( ( (RestRequestInterface.HttpMethod) newValue ).getName() );
			}
		}
		else if( "path".equals( propertyName ) && source instanceof RestResource )
		{
			TopPanelHandler testStepTopPanelHandler = getTestStepTopPanelHandler();
			String fullPath = ( (RestResource) source ).getFullPath();
			eventDrivenTestStepConfig.getRestRequestStep().setResourcePath( fullPath );
			if( testStepTopPanelHandler != null )

			{
				testStepTopPanelHandler.setChannel( fullPath );
			}
		}
		else if(  ( TestAssertion.CONFIGURATION_PROPERTY.equals( propertyName ) || TestAssertion.DISABLED_PROPERTY
				.equals( propertyName ) ) && submit != null )
		{
			// Re-evaluation uses a new run context for this step; with a null response,
			// runAssertions does nothing.
			WsdlTestRunContext context = new WsdlTestRunContext( this );
			runAssertions( (HttpResponse) submit.getResponse(), context );
		}
	}

	/**
	 * Returns at once for the same instance. Otherwise it writes the method's service name,
	 * resource full path and method name into the stored config before resolving the resource,
	 * because findRestResource reads those values. Listeners then move from the old resource and
	 * method to the new ones, and the top panel shows the new path and HTTP method.
	 */
	public void setMethod( RestMethod method )
	{
		if( restMethod == method )
			return;

		RestMethod oldMethod = restMethod;
		restMethod = method;

		RestRequestStepConfig restRequestStepConfig = eventDrivenTestStepConfig.getRestRequestStep();
		restRequestStepConfig.setService( method.getResource().getService().getName() );
		String fullPath = method.getResource().getFullPath();
		restRequestStepConfig.setResourcePath( fullPath );
		restRequestStepConfig.setMethodName( method.getName() );

		RestResource newRes = findRestResource();
		if( newRes != resource )
		{
			if( resource != null )
				resource.removePropertyChangeListener( this );
			resource = newRes;
			resource.addPropertyChangeListener( this );
		}

		if( oldMethod != null )
			oldMethod.removePropertyChangeListener( this );
		restMethod.addPropertyChangeListener( this );

		TopPanelHandler testStepTopPanelHandler = getTestStepTopPanelHandler();
		if( testStepTopPanelHandler != null )
		{
			testStepTopPanelHandler.setChannel( fullPath );
			testStepTopPanelHandler.setOperation( method.getMethod().getName() );
		}
	}

	@Override
	protected DefaultAuthProfileHolder<?> createAuthProfileHolder()
	{
		// Auth profile settings are read and written through an adapter over the step's config.
		return new DefaultAuthProfileHolder<>( this, new RestStepAuthProfileHolderConfigAdapter( eventDrivenTestStepConfig ) );
	}

	@Override
	public void release()
	{
		// Listeners are removed and the fields cleared before the superclass releases;
		// getOperation would resolve the resource again.
		if( resource != null )
		{
			resource.removePropertyChangeListener( this );
			resource = null;
		}

		if( restMethod != null )
		{
			restMethod.removePropertyChangeListener( this );
			restMethod = null;
		}

		super.release();
	}

	/**
	 * Finds a project interface that is a REST service with the stored service name. It takes that
	 * service's resources at the stored full path, where several may share one path, and returns
	 * the first with a method of the stored name, or null if none matches. For example, if two
	 * resources share the path and only the second has the method, the second is returned.
	 */
	private RestResource findRestResource()
	{
		List<Interface> interfaceList = (List) ModelSupport.getModelItemProject( this ).getInterfaceList();
		for( Interface iface : interfaceList )
		{
			if( iface.getName().equals( eventDrivenTestStepConfig.getRestRequestStep().getService() ) && iface instanceof AbstractRestService )
			{
				AbstractRestService restSservice = (AbstractRestService) iface;
				RestResource[] allResources = restSservice.getResourcesByFullPath(
						eventDrivenTestStepConfig.getRestRequestStep().getResourcePath() );
				for( RestResource res : allResources )
				{
					if( getWsdlModelItemByName( res.getRestMethodList(),
							eventDrivenTestStepConfig.getRestRequestStep().getMethodName() ) != null )
						return res;
				}
			}
		}

		return null;
	}

	/**
	 * Looks the resource up again on every call, then finds the method by stored name within it;
	 * returns null when either is not found.
	 */
	public RestMethod findRestMethod()
	{
		RestResource res = findRestResource();
		if( res == null )
			return null;
		return getWsdlModelItemByName( res.getRestMethodList(),
				eventDrivenTestStepConfig.getRestRequestStep().getMethodName() );
	}

	@Override
	public AbstractHttpRequest<?> getHttpRequest()
	{
		return restRequest;
	}

	@Override
	public HttpTestRequestInterface<?> getTestRequest()
	{
		// Returns null; this step exposes its request through getHttpRequest.
		return null;
	}

	@Override
	public void beforeSave()
	{
		// The request's own save preparation runs only when it has request content.
		if( restRequest.getRequestContent() != null )
			restRequest.beforeSave();
	}
}
