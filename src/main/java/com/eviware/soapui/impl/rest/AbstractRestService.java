package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.RestResourceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.support.ModelSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A REST service of the project: an interface of type "rest" holding a tree of resources, each a
 * path with its HTTP methods and child resources. Its operations are all its resources.
 */
public abstract class AbstractRestService extends AbstractInterface<InterfaceConfig, RestResource> {
	public static final String TYPE = "rest";

	private final List<RestResource> resources = new ArrayList<>();

	protected AbstractRestService(WsdlProject project, InterfaceConfig config) {
		super(config, project, "/interface.png");
		config.setType(TYPE);
		for (RestResourceConfig resourceConfig : config.getResourceList()) {
			resources.add(new RestResource(this, resourceConfig));
		}
	}

	public String getInterfaceType() {
		return TYPE;
	}

	/**
	 * Every resource of the service, each before its child resources.
	 */
	public List<RestResource> getOperationList() {
		List<RestResource> result = new ArrayList<>();
		for (RestResource resource : resources) {
			resource.collectResources(result);
		}
		return result;
	}

	/**
	 * The top-level resources.
	 */
	public List<RestResource> getResourceList() {
		return new ArrayList<>(resources);
	}

	public String getBasePath() {
		return getConfig().getBasePath() == null ? "" : getConfig().getBasePath();
	}

	public void setBasePath(String basePath) {
		String old = getBasePath();
		getConfig().setBasePath(basePath);
		notifyPropertyChanged("basePath", old, basePath);
	}

	/**
	 * The resources (at any depth) whose full path is the given one.
	 */
	public RestResource[] getResourcesByFullPath(String resourcePath) {
		List<RestResource> result = new ArrayList<>();
		for (RestResource resource : getOperationList()) {
			if (resource.getFullPath().equals(resourcePath)) {
				result.add(resource);
			}
		}
		return result.toArray(new RestResource[0]);
	}

	public RestResource addNewResource(String name, String path) {
		RestResourceConfig resourceConfig = getConfig().addNewResource();
		resourceConfig.setName(name);
		resourceConfig.setPath(path);
		return addResource(new RestResource(this, resourceConfig));
	}

	private RestResource addResource(RestResource resource) {
		resources.add(resource);
		notifyPropertyChanged("resources", null, resource);
		return resource;
	}

	/**
	 * A top-level copy of the resource (with its methods, requests and child resources) under the
	 * given name; the copies get new ids.
	 */
	public RestResource cloneResource(RestResource source, String name) {
		RestResource.beforeSaveMethods(source);
		RestResourceConfig resourceConfig = getConfig().addNewResource();
		resourceConfig.set(source.getConfig().copy());
		resourceConfig.setName(name);
		RestResource resource = new RestResource(this, resourceConfig);
		ModelSupport.createNewIds(resource);
		return addResource(resource);
	}

	/**
	 * Takes a top-level resource and its config out of the service.
	 */
	public void deleteResource(RestResource resource) {
		int index = resources.indexOf(resource);
		if (index < 0) {
			return;
		}
		resources.remove(index);
		List<RestResourceConfig> configs = getConfig().getResourceList();
		for (int i = 0; i < configs.size(); i++) {
			if (configs.get(i) == resource.getConfig()) {
				getConfig().removeResource(i);
				break;
			}
		}
		notifyPropertyChanged("resources", resource, null);
		resource.release();
	}

	/**
	 * The method of an imported definition: the resource of the path (made when the service has
	 * none yet) gets a method of that HTTP method, named after it.
	 */
	public RestMethod addNewMethod(String path, RestRequestInterface.HttpMethod method) {
		RestResource resource = null;
		for (RestResource candidate : resources) {
			if (candidate.getPath().equals(path)) {
				resource = candidate;
			}
		}
		if (resource == null) {
			resource = addNewResource(path, path);
		}
		RestMethod restMethod = resource.addNewMethod(method.name());
		restMethod.setMethod(method);
		return restMethod;
	}

	public void addEndpoint(String endpoint) {
		if (!getConfig().isSetEndpoints()) {
			getConfig().addNewEndpoints();
		}
		getConfig().getEndpoints().addEndpoint(endpoint);
	}

	@Override
	public List<RestResource> getChildren() {
		return getResourceList();
	}
}
