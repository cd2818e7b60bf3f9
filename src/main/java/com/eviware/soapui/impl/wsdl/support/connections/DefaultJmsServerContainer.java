package com.eviware.soapui.impl.wsdl.support.connections;

import com.eviware.soapui.config.JmsServerConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The JMS servers defined in a project, one container per project.
 */
public class DefaultJmsServerContainer extends AbstractResourceContainer<JmsServer> {
	private static final Map<WsdlProjectPro, DefaultJmsServerContainer> containers = new WeakHashMap<>();

	private final WeakReference<WsdlProjectPro> project;

	private DefaultJmsServerContainer(WsdlProjectPro project) {
		this.project = new WeakReference<>(project);
	}

	public static synchronized DefaultJmsServerContainer getInstance(WsdlProjectPro project) {
		return containers.computeIfAbsent(project, DefaultJmsServerContainer::new);
	}

	/**
	 * Read from the project config on every call, so servers added or edited there are seen.
	 */
	public List<JmsServer> getResources() {
		List<JmsServer> servers = new ArrayList<>();
		for (JmsServerConfig config : project.get().getConfig().getJmsServerList()) {
			servers.add(new JmsServer(config));
		}
		return servers;
	}

	@Override
	public List<JmsServer> getResourceList() {
		return getResources();
	}

	@Override
	public JmsServer addResource(String name) {
		JmsServerConfig config = project.get().getConfig().addNewJmsServer();
		config.setName(name);
		return new JmsServer(config);
	}

	@Override
	protected String getResourceName(JmsServer resource) {
		return resource.getName();
	}

	/**
	 * The server with that name; null when the project defines none.
	 */
	public JmsServer getResourceByName(String name) {
		for (JmsServer server : getResources()) {
			if (name != null && name.equals(server.getName())) {
				return server;
			}
		}
		return null;
	}
}
