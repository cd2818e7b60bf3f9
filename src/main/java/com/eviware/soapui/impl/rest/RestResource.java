/*
 * Builds a tree of resources from nested configs: the constructor wraps the config's methods and
 * child resource configs recursively. Each wrapper keeps its config, so the wrapper lists and the
 * config lists stay in step. The parent is either the service (top level) or another resource, and
 * the service, the full path and the parent resource are found by walking up that chain. Adding,
 * cloning and deleting change the config and the wrapper list together and fire a property change;
 * release runs down the whole subtree.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestMethodConfig;
import com.eviware.soapui.config.RestResourceConfig;
import com.eviware.soapui.impl.rest.support.RestParamProperty;
import com.eviware.soapui.impl.rest.support.XmlBeansRestParamsTestPropertyHolder;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.support.ModelSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource of a REST service: a path (relative to its parent resource's), its parameters, its
 * HTTP methods and its child resources. Listeners hear "path" change with the path.
 */
public class RestResource extends AbstractWsdlModelItem<RestResourceConfig> implements Operation {
	public static final String PATH_PROPERTY = "path";

	private final List<RestMethod> methods = new ArrayList<>();
	private final List<RestResource> childResources = new ArrayList<>();
	private final XmlBeansRestParamsTestPropertyHolder params;

	public RestResource(AbstractRestService service, RestResourceConfig config) {
		// Both public constructors go through the private one; the parent's type later decides
		// getParentResource and getService.
		this((ModelItem) service, config);
	}

	public RestResource(RestResource parentResource, RestResourceConfig config) {
		this((ModelItem) parentResource, config);
	}

	private RestResource(ModelItem parent, RestResourceConfig config) {
		super(config, parent, "/rest_resource.png");
		params = new XmlBeansRestParamsTestPropertyHolder(this,
				config.isSetParameters() ? config.getParameters() : config.addNewParameters());
		for (RestMethodConfig methodConfig : config.getMethodList()) {
			methods.add(new RestMethod(this, methodConfig));
		}
		for (RestResourceConfig childConfig : config.getResourceList()) {
			// Children are built recursively, so wrapping a top-level resource wraps its whole
			// subtree.
			childResources.add(new RestResource(this, childConfig));
		}
	}

	/**
	 * The resource this one is a child of; null for a top-level resource.
	 */
	public RestResource getParentResource() {
		return getParent() instanceof RestResource ? (RestResource) getParent() : null;
	}

	public AbstractRestService getService() {
		RestResource parentResource = getParentResource();
		// Walks up the parent resources to the top one, whose parent is cast to the service.
		return parentResource == null ? (AbstractRestService) getParent() : parentResource.getService();
	}

	public AbstractRestService getInterface() {
		return getService();
	}

	public String getPath() {
		return getConfig().getPath() == null ? "" : getConfig().getPath();
	}

	public void setPath(String path) {
		String old = getPath();
		getConfig().setPath(path);
		notifyPropertyChanged(PATH_PROPERTY, old, path);
	}

	public String getFullPath() {
		return getFullPath(true);
	}

	/**
	 * The path joined to the parent resources' paths, with the service's base path in front when
	 * asked for.
	 */
	public String getFullPath(boolean includeBasePath) {
		RestResource parentResource = getParentResource();
		// Example: base path /api, parent path users, own path {id} gives /api/users/{id}; without
		// the base path it gives users/{id}.
		String base = parentResource == null ? (includeBasePath ? getService().getBasePath() : "")
				: parentResource.getFullPath(includeBasePath);
		return join(base, getPath());
	}

	private static String join(String base, String path) {
		if (base.isEmpty()) {
			return path;
		}
		if (path.isEmpty()) {
			return base;
		}
		// A slash is inserted only when neither side has one; two slashes are kept as they are,
		// e.g. a/ plus /b gives a//b.
		return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
	}

	public List<RestMethod> getRestMethodList() {
		return new ArrayList<>(methods);
	}

	public RestMethod getRestMethodByName(String name) {
		for (RestMethod method : methods) {
			// The first method with exactly that name wins.
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	public List<RestResource> getChildResourceList() {
		return new ArrayList<>(childResources);
	}

	void collectResources(List<RestResource> result) {
		// Pre-order: each resource comes before its children, and children keep their list order.
		result.add(this);
		for (RestResource child : childResources) {
			child.collectResources(result);
		}
	}

	@Override
	public List<? extends ModelItem> getChildren() {
		// Methods are listed before child resources.
		List<ModelItem> children = new ArrayList<>(methods);
		children.addAll(childResources);
		return children;
	}

	public RestMethod addNewMethod(String name) {
		RestMethodConfig methodConfig = getConfig().addNewMethod();
		methodConfig.setName(name);
		// A new method starts as GET whatever its name.
		methodConfig.setMethod(RestRequestInterface.HttpMethod.GET.name());
		return addMethod(new RestMethod(this, methodConfig));
	}

	private RestMethod addMethod(RestMethod method) {
		methods.add(method);
		notifyPropertyChanged("childMethods", null, method);
		return method;
	}

	/**
	 * A copy of the method (with its parameters and requests) in this resource, under the given
	 * name; the copies get new ids.
	 */
	public RestMethod cloneMethod(RestMethod source, String name) {
		// Flushes the source's request contents into their configs so the copy carries the latest
		// edits.
		beforeSaveRequests(source);
		RestMethodConfig methodConfig = getConfig().addNewMethod();
		methodConfig.set(source.getConfig().copy());
		methodConfig.setName(name);
		RestMethod method = new RestMethod(this, methodConfig);
		// The copied configs repeat the source's ids, so new ones are made before the method joins
		// the list.
		ModelSupport.createNewIds(method);
		return addMethod(method);
	}

	public RestResource addNewChildResource(String name, String path) {
		RestResourceConfig childConfig = getConfig().addNewResource();
		childConfig.setName(name);
		childConfig.setPath(path);
		return addChildResource(new RestResource(this, childConfig));
	}

	private RestResource addChildResource(RestResource resource) {
		childResources.add(resource);
		notifyPropertyChanged("childResources", null, resource);
		return resource;
	}

	/**
	 * A copy of the resource (with its methods, requests and child resources) as a child of this
	 * one, under the given name; the copies get new ids.
	 */
	public RestResource cloneResource(RestResource source, String name) {
		// Flushes every request in the source subtree, at any depth, before the config is copied.
		beforeSaveMethods(source);
		RestResourceConfig childConfig = getConfig().addNewResource();
		childConfig.set(source.getConfig().copy());
		childConfig.setName(name);
		RestResource resource = new RestResource(this, childConfig);
		ModelSupport.createNewIds(resource);
		return addChildResource(resource);
	}

	/**
	 * Also used by the service's cloneResource before it copies a resource to the top level.
	 */
	static void beforeSaveMethods(RestResource resource) {
		for (RestMethod method : resource.methods) {
			beforeSaveRequests(method);
		}
		for (RestResource child : resource.childResources) {
			beforeSaveMethods(child);
		}
	}

	private static void beforeSaveRequests(RestMethod method) {
		for (RestRequest request : method.getRequestList()) {
			request.beforeSave();
		}
	}

	/**
	 * Takes a child resource and its config out of this resource.
	 */
	public void deleteResource(RestResource resource) {
		int index = childResources.indexOf(resource);
		if (index < 0) {
			return;
		}
		childResources.remove(index);
		// The same index is used in the config, which holds because the add and clone methods keep
		// the wrapper list and the config's resource list in the same order.
		getConfig().removeResource(index);
		notifyPropertyChanged("childResources", resource, null);
		// Listeners hear of the removal before the resource is released.
		resource.release();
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

	public XmlBeansRestParamsTestPropertyHolder getParams() {
		return params;
	}

	@Override
	public void release() {
		// Releases the methods (and so their requests), then the child subtrees, then the resource
		// itself.
		for (RestMethod method : methods) {
			method.release();
		}
		for (RestResource child : childResources) {
			child.release();
		}
		super.release();
	}
}
