package com.eviware.soapui.impl.wsdl.support.wss;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.WssContainerConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.List;

/**
 * The named WS-Security configurations of a project (its wssContainer element), for outgoing
 * requests and incoming responses.
 */
public class WssContainer {
	private final WsdlProject project;

	public WssContainer(WsdlProject project) {
		this.project = project;
	}

	/**
	 * The names to choose from: an empty one (none) first, then the outgoing configurations.
	 */
	public String[] getOutgoingWssNames() {
		WssContainerConfig config = project.getConfig().getWssContainer();
		return names(config == null ? List.of() : config.getOutgoingList());
	}

	/**
	 * The names to choose from: an empty one (none) first, then the incoming configurations.
	 */
	public String[] getIncomingWssNames() {
		WssContainerConfig config = project.getConfig().getWssContainer();
		return names(config == null ? List.of() : config.getIncomingList());
	}

	private static String[] names(List<ModelItemConfig> configs) {
		String[] names = new String[configs.size() + 1];
		names[0] = "";
		for (int i = 0; i < configs.size(); i++) {
			names[i + 1] = configs.get(i).getName();
		}
		return names;
	}
}
