/*
 * Wraps a method config of a resource. Its parameters live in a property holder over the config's
 * parameters element, and its requests are built from the config's request list at construction
 * and kept in the same order. New and cloned requests add a config element first, then the
 * wrapper, then fire "childRequests". The path and the service come from the parent resource, and
 * releasing the method releases each of its requests before the method itself.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestMethodConfig;
import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.rest.support.RestParamProperty;
import com.eviware.soapui.impl.rest.support.XmlBeansRestParamsTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP method on a resource of a REST service, with its parameters and requests. Listeners
 * hear "method" change with the HTTP method.
 */
public class RestMethod extends AbstractWsdlModelItem<RestMethodConfig> {
	public static final String METHOD_PROPERTY = "method";

	private final List<RestRequest> requests = new ArrayList<>();
	private final XmlBeansRestParamsTestPropertyHolder params;

	public RestMethod(RestResource resource, RestMethodConfig config) {
		super(config, resource, "/rest_method.png");
		// When the config has no parameters element, one is added, so the holder always has an
		// element to write to.
		params = new XmlBeansRestParamsTestPropertyHolder(this,
				config.isSetParameters() ? config.getParameters() : config.addNewParameters());
		for (RestRequestConfig requestConfig : config.getRequestList()) {
			// false: these requests are not built for a load test.
			requests.add(new RestRequest(this, requestConfig, false));
		}
	}

	public RestResource getResource() {
		return (RestResource) getParent();
	}

	public AbstractRestService getInterface() {
		return getResource().getService();
	}

	/**
	 * The full path of the method's resource, with the service's base path.
	 */
	public String getPath() {
		return getResource().getFullPath();
	}

	public RestRequestInterface.HttpMethod getMethod() {
		String method = getConfig().getMethod();
		// A config without a method reads as GET; a stored name that is no HttpMethod constant
		// makes valueOf throw IllegalArgumentException.
		return method == null ? RestRequestInterface.HttpMethod.GET : RestRequestInterface.HttpMethod.valueOf(method);
	}

	public void setMethod(RestRequestInterface.HttpMethod method) {
		RestRequestInterface.HttpMethod old = getMethod();
		// Stored as the constant's name, e.g. PATCH as "PATCH", which getMethod turns back into
		// the constant with valueOf.
		getConfig().setMethod(method.name());
		notifyPropertyChanged(METHOD_PROPERTY, old, method);
	}

	public List<RestRequest> getRequestList() {
		// A copy, so callers that add to or remove from it leave the method's requests unchanged.
		return new ArrayList<>(requests);
	}

	@Override
	public List<? extends ModelItem> getChildren() {
		return getRequestList();
	}

	public RestRequest addNewRequest(String name) {
		RestRequestConfig requestConfig = getConfig().addNewRequest();
		requestConfig.setName(name);
		return addRequest(new RestRequest(this, requestConfig, false));
	}

	private RestRequest addRequest(RestRequest request) {
		requests.add(request);
		notifyPropertyChanged("childRequests", null, request);
		return request;
	}

	/**
	 * A copy of the request in this method, under the given name, with a new id.
	 */
	public RestRequest cloneRequest(RestRequest source, String name) {
		// Writes the source's in-memory content into its config first, so the copied config
		// carries the latest edits.
		source.beforeSave();
		RestRequestConfig requestConfig = getConfig().addNewRequest();
		requestConfig.set(source.getConfig().copy());
		requestConfig.setName(name);
		RestRequest request = new RestRequest(this, requestConfig, false);
		// The copied config repeats the source's ids, so new ones are made before the request
		// joins the list.
		ModelSupport.createNewIds(request);
		return addRequest(request);
	}

	public int getPropertyCount() {
		return params.getPropertyCount();
	}

	public RestParamProperty getPropertyAt(int index) {
		return params.getPropertyAt(index);
	}

	public RestParamProperty addProperty(String name) {
		return params.addProperty(name);
	}

	@Override
	public void release() {
		for (RestRequest request : requests) {
			request.release();
		}
		super.release();
	}
}
