/*
 * Supplies the APIs module's main menus, toolbar group id and action list builder for the model
 * items it accepts, and shows only the menus that match the selected item's API kind.
 * getMainMenuItems builds the whole menu set once, on its first call with a supported item, and
 * caches eleven of the built menus in fields by their fixed positions. toggleMenus turns the
 * selected item into four type flags through instanceof checks, and updateMenuVisibility switches
 * those cached menus on or off. Before the first build, readyApiMenu is null and toggleMenus does
 * nothing. Selection messages go to the base class first, and the inspector is hidden only when
 * that accepts them.
 */
package com.welvitro.ready.apis;

import com.eviware.soapui.impl.BaseContentProvider;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rpc.XmlRpcMethod;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.apis.actions.ApisModuleActionListBuilder;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.util.List;

import javax.annotation.Nullable;
import javax.swing.JMenu;

public class ApisContentProvider extends BaseContentProvider {
    /**
     * Each menu field holds the menu at a fixed index of readyApiMenu, counted in addMenu order;
     * the Method menu at index 8 and the Tools menu at index 12 get no field, so this class never
     * changes their visibility.
     */
    private JMenu restApiMenu;
    private JMenu restExApiMenu;
    private JMenu graphQlApiMenu;
    private JMenu soapApiMenu;
    private JMenu operationMenu;
    private JMenu resourceMenu;
    private JMenu xmlRpcOperationMenu;
    private JMenu graphQlOperationMenu;
    private JMenu restRequestMenu;
    private JMenu soapRequestMenu;
    private JMenu graphQlRequestMenu;

    /**
     * Stays null until the first getMainMenuItems call with a supported item, and so also marks
     * whether the menu fields are filled.
     */
    private ReadyApiModuleMenu readyApiMenu;


    public ApisContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
        super(eventBus, inspectorHost);
    }

    /**
     * Example: a RestMethod gives anyRestItem true and the other three flags false, so the REST
     * API, resource and REST request menus show, and the SOAP API, operation and SOAP request
     * menus hide; restExApiMenu needs both REST flags, so a RestServiceEx that fails every
     * isRestItem check shows neither REST API menu.
     */
    private void updateMenuVisibility(boolean anyRestItem, boolean anyRestExItem, boolean anyXmlRpcItem, boolean graphQlItem ) {
        // Without this guard every setVisible call below would hit a null field, because the menus
        // are created only in getMainMenuItems.
        if (readyApiMenu == null)
            return;

        restApiMenu.setVisible( anyRestItem && !anyRestExItem  );
        restExApiMenu.setVisible(anyRestItem && anyRestExItem);
        graphQlApiMenu.setVisible(graphQlItem);
        soapApiMenu.setVisible(!anyRestItem && !graphQlItem);
        operationMenu.setVisible(!anyRestItem && !anyXmlRpcItem && !graphQlItem);
        resourceMenu.setVisible(anyRestItem);
        xmlRpcOperationMenu.setVisible(anyXmlRpcItem);
        graphQlOperationMenu.setVisible(graphQlItem);
        restRequestMenu.setVisible(anyRestItem);
        soapRequestMenu.setVisible(!anyRestItem && !graphQlItem);
        graphQlRequestMenu.setVisible(graphQlItem);
    }

    /**
     * Callers use this to re-apply visibility after the selection changes, since getMainMenuItems
     * only sets it at build time.
     */
    public void toggleMenus(ModelItem modelItem) {
        updateMenuVisibility(isRestItem(modelItem), isRestExItem(modelItem), isXmlRpcItem(modelItem), isGraphQlItem(modelItem));
    }

    /**
     * An item matches if it is an instance of any of the five listed types, whether a container,
     * interface, operation, request or REST method.
     */
    public boolean accepts(ModelItem modelItem) {
        return ModelSupport.isOneOf(modelItem,
                InterfacesModelItem.class, Interface.class,
                Operation.class, Request.class, RestMethod.class);
    }

    @Override
    public boolean canExclude(Class<? extends ModelItem> type) {
        // Only InterfacesModelItem is reported as not excludable; every other type returns true.
        return !type.equals(InterfacesModelItem.class);
    }

    @Nullable
    @Override
    public List<JMenu> getMainMenuItems(ModelItem modelItem, SoapUIDesktop desktop) {
        // Items this provider does not support get null and not an empty list.
        if (!isModelItemSupported(modelItem))
            return null;
        // The menus are built only once; the desktop passed on this first call is the one the menu
        // keeps.
        if (readyApiMenu == null) {
            readyApiMenu = new ReadyApiModuleMenu(desktop);
            // This group id matches the one given to ApisMainMenuActionGroup's constructor.
            readyApiMenu.setEnabledProjectActionGroup("ApisModuleMainMenuActions");
            // Menus that share a label, such as the four "API" entries, are alternatives that
            // updateMenuVisibility shows one at a time, and the order of these calls fixes the
            // indices read just below.
            readyApiMenu.addMenu("API", "ApisModuleTopLevelRestApiActions")
                    .addMenu("API", "ApisModuleTopLevelRestExApiActions")
                    .addMenu("API", "ApisModuleTopLevelGraphQLApiActions")
                    .addMenu("API", "ApisModuleTopLevelSoapApiActions")
                    .addMenu("Operation", "ApisModuleTopLevelOperationActions")
                    .addMenu("Operation", "ApisModuleTopLevelResourceActions")
                    .addMenu("Operation", "ApisModuleTopLevelXmlrpcOperationActions")
                    .addMenu("Operation", "ApisModuleTopLevelGraphQLOperationActions")
                    .addMenu("Method", "ApisModuleTopLevelMethodActions")
                    .addMenu("Request", "ApisModuleTopLevelRestRequestActions")
                    .addMenu("Request", "ApisModuleTopLevelSoapRequestActions")
                    .addMenu("Request", "ApisModuleTopLevelGraphQLRequestActions")
                    .addMenu("Tools", "ApisModuleTopLevelToolsActions")
                    .buildMenus();
            // These indices must follow the addMenu order above: adding or moving an addMenu call
            // shifts every later index.
            restApiMenu = readyApiMenu.get(0);
            restExApiMenu = readyApiMenu.get(1);
            graphQlApiMenu = readyApiMenu.get(2);
            soapApiMenu = readyApiMenu.get(3);
            operationMenu = readyApiMenu.get(4);
            resourceMenu = readyApiMenu.get(5);
            xmlRpcOperationMenu = readyApiMenu.get(6);
            graphQlOperationMenu = readyApiMenu.get(7);
            // Index 8 is skipped because it holds the Method menu, which has no field.
            restRequestMenu = readyApiMenu.get(9);
            soapRequestMenu = readyApiMenu.get(10);
            graphQlRequestMenu = readyApiMenu.get(11);
            // Sets the starting visibility for the item that caused the build; later calls return
            // the cached menus without toggling them again.
            toggleMenus(modelItem);
        }

        return readyApiMenu.getMenus();
    }

    @Nullable
    @Override
    public String getMainToolbarGroupId(ModelItem modelItem) {
        if (!isModelItemSupported(modelItem))
            return null;

        // Every supported item gets the same toolbar group, whatever its API kind.
        return "ApisModuleToolbarComponents";
    }

    @Nullable
    @Override
    public ActionListBuilder getActionListBuilder(ModelItem modelItem) {
        if (!isModelItemSupported(modelItem))
            return null;

        // A new builder is created on each call, so it keeps no state from one call to the next.
        return new ApisModuleActionListBuilder();
    }

    private boolean isRestItem(ModelItem modelItem) {
        // A match on any of the four REST model types makes the item count as REST.
        return modelItem instanceof RestRequest || modelItem instanceof RestResource || modelItem instanceof RestMethod || modelItem instanceof AbstractRestService;
    }

    private boolean isRestExItem(ModelItem modelItem) {
        return modelItem instanceof RestServiceEx;
    }

    private boolean isXmlRpcItem(ModelItem modelItem) {
        return modelItem instanceof XmlRpcMethod;
    }

    private boolean isGraphQlItem(ModelItem modelItem) {
        return modelItem instanceof GraphQLOperation || modelItem instanceof GraphQLRequest || modelItem instanceof GraphQLOperationGroup || modelItem instanceof GraphQLService;
    }

    @Override
    public boolean handleModelItemSelected(ModelItemSelectionMessage message) {
        // If the base class rejects the message, false is returned at once and the inspector is
        // left as it is.
        if(!super.handleModelItemSelected(message)) return false;

        // The inspector is hidden only when performInspectorChecks agrees; otherwise it stays as
        // it is and the message still counts as handled.
        if(performInspectorChecks(message)) getInspectorHost().hideInspector();

        return true;
    }
}
