/*
 * Describes an object that names a JMS server resource and can resolve it from its project.
 * Implementers supply the name storage, the update step and the project. setJmsServerConfiguration
 * calls updateJmsServerConfiguration only when the name actually changes, and getJmsServer looks
 * the stored name up in the project's JMS server container.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.connections.DefaultJmsServerContainer;
import com.eviware.soapui.impl.wsdl.support.connections.JmsServer;
import com.eviware.soapui.ready.jms.JmsConnectionConfiguration;

import org.apache.commons.lang3.StringUtils;

public interface JmsConfigurationHolder {
    String JMS_SERVER_PROPERTY = "JmsServer";
    String EXTRA_JNDI_PROPERTIES = "ExtraJndiProperties";

    String getJmsServerName();
    void setJmsServerName(String jmsServerName);
    void updateJmsServerConfiguration(String jmsServerName);

    /**
     * Calls equals on the new name, so a null argument throws NullPointerException, while a null
     * old name just counts as a change.
     */
    default void setJmsServerConfiguration(String jmsServerName) {
        String oldJmsServerName = getJmsServerName();
        if (!jmsServerName.equals(oldJmsServerName)) {
            updateJmsServerConfiguration(jmsServerName);
        }
    }

    JmsConnectionConfiguration getManualJmsConfiguration();

    WsdlProject getProject();

    default JmsServer getJmsServer() {
        JmsServer jmsServer = null;
        String resourceName = getJmsServerName();
        // A blank or null name skips the lookup and returns null; otherwise the project must be a
        // WsdlProjectPro or the cast throws.
        if (StringUtils.isNotBlank(resourceName)) {
            WsdlProjectPro project = (WsdlProjectPro) getProject();
            jmsServer = (JmsServer) DefaultJmsServerContainer.getInstance(project).getResourceByName(resourceName);
        }
        return jmsServer;
    }
}
