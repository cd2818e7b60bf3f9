/*
 * Creates a new environment in a project and fills it with empty copies of the project's
 * properties and with named entries for the project's database connections and JMS servers.
 * Subclasses pick the project and the name, then call addEnvironment. That method records an
 * analytics event, populates the environment, raises an init notification and fires the
 * environment-added event last, so listeners only hear of the environment once it is filled in.
 */
package com.eviware.soapui.impl.wsdl.actions.environment;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.connections.AbstractResourceContainer;
import com.eviware.soapui.impl.wsdl.support.connections.DatabaseConnection;
import com.eviware.soapui.impl.wsdl.support.connections.JmsServer;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.ParameterType;
import com.welvitro.analytics.impl.events.environments.AddEnvironment;

import java.util.List;

import javax.swing.AbstractAction;

public abstract class AbstractNewEnvironmentAction extends AbstractAction {

    /**
     * @return whether creation is approved
     */
    protected boolean addEnvironment(WsdlProjectPro project, String environmentName) {
        // With a null project nothing is created and nothing is fired. Both paths return true, so
        // the result cannot tell a caller whether an environment was added.
        if (project != null) {
            // The name is trimmed before it is used, so "  QA " becomes "QA".
            EnvironmentImpl newEnvironment = project.addNewEnvironment(environmentName.trim());
            // True when at least one of the project's interfaces is a GraphQLService. The flag is
            // sent with the EMPTY setup option in the AddEnvironment event.
            final boolean pojectHasGraphQlServices = project.getInterfaceList().stream().filter(GraphQLService.class::isInstance).findAny().isPresent();
            Analytics.getAnalyticsManager().trackEvent(new AddEnvironment(ParameterType.EnvironmentSetupOptions.EMPTY, pojectHasGraphQlServices));
            for (TestProperty property : project.getProperties().values()) {
                // Each project property gets a property with the same name and an empty value, so
                // the new environment has every key but none of the values.
                newEnvironment.addNewProperty(property.getName(), "");
            }

            List<DatabaseConnection> dbConnectionList = project.getDatabaseConnectionContainer().getResourceList();
            AbstractResourceContainer<DatabaseConnection> newDbConnContainer = newEnvironment.getDatabaseConnectionContainer();
            // Only the connection names are copied into the new environment's container, not their
            // settings. The isEmpty checks here and for JMS only skip an empty loop.
            if (!dbConnectionList.isEmpty()) {
                for (DatabaseConnection connection : dbConnectionList) {
                    newDbConnContainer.addResource(connection.getName());
                }
            }

            List<JmsServer> jmsServerList = project.getJmsServerContainer().getResourceList();
            AbstractResourceContainer<JmsServer> newJmsServerContainer = newEnvironment.getJmsServerContainer();
            if (!jmsServerList.isEmpty()) {
                for (JmsServer jmsServer : jmsServerList) {
                    newJmsServerContainer.addResource(jmsServer.getName());
                }
            }
            // The init notification is raised before fireEnvironmentAdded, so it goes out while
            // the environment is populated but before listeners are told it was added.
            EnvironmentUtils.raiseInitNewEnvironmentNotification(project, newEnvironment.getId());

            project.fireEnvironmentAdded(newEnvironment);
            return true;
        }
        return true;
    }
}
