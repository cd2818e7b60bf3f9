/*
 * Opens the add/edit endpoint dialog for a row of an environment's services table and writes the
 * result back into the model. When a service has been set through setSelectedService, it edits
 * that service: the full endpoint config in a named environment, or only the endpoint string in
 * the default environment. With no service set, it adds an endpoint, either to the matching
 * interface (default environment) or to a service in a named environment, creating that service if
 * needed. Afterwards it applies the auth profile if requested, fires an endpoint-changed event,
 * reselects the edited row, and undoes any active-environment override in the finally block.
 */
package com.eviware.soapui.impl.wsdl.actions.environment;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.environmentspec.EnvironmentSpecController;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.environment.ServicesTableModel;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.model.environment.Endpoint;
import com.eviware.soapui.model.environment.EndpointImpl;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentEventSupport;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.environment.ServiceImpl;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.impl.events.environments.EditGraphQLEnvironmentEndpoint;
import com.welvitro.analytics.impl.events.environments.EditRestEnvironmentEndpoint;
import com.welvitro.analytics.impl.events.environments.EditSoapEnvironmentEndpoint;
import com.welvitro.soapui.ui.environment.endpoint.AddAndEditEndpointDialog;
import com.welvitro.soapui.ui.environment.endpoint.ServiceEndpointData;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;

import org.jdesktop.swingx.JXTable;

public class EditServiceValuesAction extends AbstractAction {

    private static final MessageSupport messages = MessageSupport.getMessages(EditServiceValuesAction.class);

    private final WsdlProjectPro project;
    private final String environmentName;
    /**
     * Service type used when adding an endpoint and when matching interfaces in the default
     * environment.
     */
    private final ServiceConfig.Type.Enum serviceType;
    private final JXTable table;
    /**
     * Null when the table's model is not a ServicesTableModel. In that case no row is read at the
     * start and no row is reselected at the end.
     */
    private final ServicesTableModel tableModel;
    /**
     * Set through setSelectedService. When it is non-null, actionPerformed edits this service;
     * when it is null, it adds a new endpoint.
     */
    private Service selectedService;
    private int selectedIndex;
    private String serviceName;

    public EditServiceValuesAction(JXTable table, String serviceName, final WsdlProjectPro project, String envName, ServiceConfig.Type.Enum serviceType) {
        this.project = project;
        this.serviceType = serviceType;
        putValue(SMALL_ICON, UISupport.createImageIcon("/options.svg"));
        putValue("rolloverIcon", UISupport.createImageIcon("/options_hovered.svg"));
        putValue("disabledIcon", UISupport.createImageIcon("/options_disabled.svg"));
        putValue(AbstractAction.SHORT_DESCRIPTION, messages.get("EditServiceValuesAction.Action.Description"));
        setEnabled(false);
        this.table = table;
        // The model is checked once here, so a model set on the table later is not picked up.
        if (this.table.getModel() instanceof ServicesTableModel) {
            tableModel = (ServicesTableModel) this.table.getModel();
        } else {
            tableModel = null;
        }
        this.serviceName = serviceName;
        environmentName = envName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        EnvironmentSpecController controller = null;
        try {

            // This local value only seeds serviceEndpoint. The edit branch below works on the
            // field this.selectedService, not on this row's service.
            ServiceImpl selectedService = (tableModel != null && table.getSelectedRow() > -1) ?
                    tableModel.getServiceForRow(table.getSelectedRow()) : null;
            // serviceEndpoint is what gets fired and reselected at the end. A branch replaces it
            // only when the dialog leaves a non-null serviceConfig; otherwise it stays as the
            // selected row's endpoint, or null.
            Endpoint serviceEndpoint = selectedService != null ? selectedService.getEndpoint() : null;
            ServiceEndpointData data;
            if (this.selectedService != null) {
                trackEditEvent();
                Environment editingEnvironment = this.selectedService.getEnvironment();
                WsdlProjectPro project = (WsdlProjectPro) editingEnvironment.getProject();
                // override active environment to show proper environment spec for interface
                // that is being edited. That is, the one that owns selected service.
                if (editingEnvironment.getId() != null) {
                    controller = project.getEnvironmentSpecController();
                    controller.overrideActiveEnvironment(editingEnvironment.getId());
                }
                // A named, non-default environment: the dialog gets a copy of the service's full
                // config, so it does not edit the live config directly.
                if (!StringUtils.isNullOrEmpty(environmentName) && !EnvironmentUtils.isDefaultEnvironment(environmentName)) {
                    ServiceConfig serviceConfig = (ServiceConfig) ((ServiceImpl) this.selectedService).getConfig().copy();
                    data = new ServiceEndpointData(project, serviceConfig, this.selectedService.getType());
                    data.environmentName = this.selectedService.getEnvironment().getName();
                    data.editing = true;
                    UISupport.showDialog(new AddAndEditEndpointDialog(data));
                    if (data.serviceConfig != null) {
                        // If the service has no endpoint config yet, a new endpoint is added to
                        // the service config and wrapped first, so the set() below has a target.
                        if (this.selectedService.getEndpoint().getConfig() == null) {
                            this.selectedService.setEndpoint(new EndpointImpl(((ServiceImpl) this.selectedService).getConfig().addNewEndpoint(), this.selectedService));
                        }
                        this.selectedService.getEndpoint().getConfig().set(data.serviceConfig.getEndpoint());
                        serviceEndpoint = this.selectedService.getEndpoint();
                    }
                } else {
                    // Default environment: a separate config is built that holds only the name and
                    // the current endpoint string, and the dialog is shown in simpleEndpoint mode.
                    ServiceConfig serviceConfig = ServiceConfig.Factory.newInstance();
                    EnvironmentEndpointConfig endpointConfig = serviceConfig.addNewEndpoint();
                    serviceConfig.setName(this.selectedService.getName());
                    endpointConfig.setStringValue(this.selectedService.getEndpoint().getEndpointString());
                    data = new ServiceEndpointData(project, serviceConfig, this.selectedService.getType());
                    data.environmentName = environmentName;
                    data.simpleEndpoint = true;
                    data.editing = true;
                    UISupport.showDialog(new AddAndEditEndpointDialog(data));
                    if (data.serviceConfig != null) {
                        // The string is read back from endpointConfig, the endpoint created above
                        // and passed to the dialog inside serviceConfig, so only that value
                        // reaches the service.
                        this.selectedService.getEndpoint().setEndpointString(endpointConfig.getStringValue());
                        serviceEndpoint = this.selectedService.getEndpoint();
                    }
                }
            } else {
                // Add path: no config is passed in. The environment name is read back from data
                // after the dialog rather than from the field.
                data = new ServiceEndpointData(project, null, serviceType);
                data.environmentName = environmentName;
                UISupport.showDialog(new AddAndEditEndpointDialog(data));
                final ServiceConfig serviceConfig = data.serviceConfig;
                if (serviceConfig != null) {
                    String envName = data.environmentName;
                    // In the default environment, the endpoint string is added to the first
                    // interface whose service type and name both match the dialog's config. If
                    // none match, nothing is added.
                    if (EnvironmentUtils.isDefaultEnvironment(envName)) {
                        project.getInterfaceList()
                                .stream()
                                .filter(i -> EnvironmentUtils.getInterfaceServiceType(i) == serviceType && i.getName().equals(serviceConfig.getName()))
                                .findFirst().ifPresent(new Consumer<Interface<? extends Operation>>() {
                            @Override
                            public void accept(Interface<? extends Operation> i) {
                                i.addEndpoint(serviceConfig.getEndpoint().getStringValue());
                            }
                        });
                    } else {
                        Environment environment = project.getEnvironmentByName(envName);
                        if (environment != null) {
                            // override active environment to show proper environment spec for interface
                            // that is being edited. That is, the one that owns selected service.
                            if (environment.getId() != null) {
                                controller = project.getEnvironmentSpecController();
                                controller.overrideActiveEnvironment(environment.getId());
                            }
                            // Looks the service up by name and type, and creates it in the
                            // environment if it is missing, so the endpoint always has a service
                            // to attach to.
                            Service service = environment.getService(serviceConfig.getName(), serviceType);
                            if (null == service) {
                                service = environment.addNewService(serviceConfig.getName(), serviceType);
                            }
                            if (service.getEndpoint().getConfig() == null) {
                                service.setEndpoint(new EndpointImpl(((ServiceImpl) service).getConfig().addNewEndpoint(), service));
                            }
                            service.getEndpoint().getConfig().set(serviceConfig.getEndpoint());
                            serviceEndpoint = service.getEndpoint();
                        }
                    }
                }
            }
            // Resolved from data.environmentName as it stands after the dialog.
            // getEnvironmentByName may return null, and the instanceof check below then skips the
            // event.
            Environment environment = EnvironmentUtils.isDefaultEnvironment(data.environmentName)
                    ? DefaultEnvironment.getInstance() : project.getEnvironmentByName(data.environmentName);
            // Applies the auth profile of the dialog's endpoint to the service with the
            // dialog's name.
            if (data.needApplyAuthProfile && data.serviceConfig != null) {
                EnvironmentUtils.applyServiceAuthProfile(project, data.serviceConfig.getName(), data.serviceConfig.getEndpoint().getAuthProfile());
            }

            if (environment instanceof EnvironmentEventSupport) {
                ((EnvironmentEventSupport) environment).fireEndpointDataChanged(serviceEndpoint);
            }

            // Reselects the first row whose endpoint equals the edited one.
            // setRowSelectionInterval(row, row) selects only that row.
            if (tableModel != null) {
                // Scans from row 0 and stops at the first match. If no row matches, the current
                // selection is left as it is.
                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    final ServiceImpl serviceRow = tableModel.getServiceForRow(row);
                    if (serviceRow.getEndpoint() != null && serviceRow.getEndpoint().equals(serviceEndpoint)) {
                        table.setRowSelectionInterval(row, row);
                        break;
                    }
                }
            }
        } finally {
            // controller is non-null only if one of the branches above overrode the active
            // environment.
            if (controller != null) {
                controller.reset();
            }
        }
    }

    /**
     * Records one analytics event for the service's type (SOAP, REST or GraphQL); any other type
     * records nothing. It reads the field, so it only fires on the edit path.
     */
    private void trackEditEvent() {
        if (selectedService == null) {
            return;
        }
        final AnalyticsManager analyticsManager = Analytics.getAnalyticsManager();
        ServiceConfig.Type.Enum type = selectedService.getType();
        if (type.equals(ServiceConfig.Type.SOAP)) {
            analyticsManager.trackEvent(new EditSoapEnvironmentEndpoint());
        } else if (type.equals(ServiceConfig.Type.REST)) {
            analyticsManager.trackEvent(new EditRestEnvironmentEndpoint());
        } else if (type.equals(ServiceConfig.Type.GRAPH_QL)) {
            analyticsManager.trackEvent(new EditGraphQLEnvironmentEndpoint());
        }
    }

    /**
     * Must be called before actionPerformed to switch the action into edit mode; passing null
     * switches it back to adding. selectedIndex is only stored here.
     */
    public void setSelectedService(Service selectedService, int selectedIndex) {
        this.selectedService = selectedService;
        this.selectedIndex = selectedIndex;
    }
}
