/*
 * Builds the APIs module toolbar. The ActionGroup annotation maps five actions (send, save, new,
 * create test, refactoring) to toolbar slots. Four of them are limited through forModelItems to
 * particular request, operation, service or workspace types. The configuration annotation adds an
 * auth-and-security component on top. The class is both a SoapUI action group and a toolbar
 * component group, and it hands all toolbar item storage to a DefaultToolbarComponentGroup built
 * with the same id.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.actions.project.SaveProjectFromToolbarAction;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.ui.toolbar.DefaultToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroupConfiguration;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.util.SortedSet;

/**
 * Index 5 is taken by AuthAndSecurityToolbarComponent through the configuration
 * annotation. No mapping here uses index 4.
 */
@ActionGroup(actions = { @ActionMapping(actionClass = SendRequestFromToolbarAction.class,
        name = SendRequestAction.SEND_REQUEST_LABEL, isToolbarAction = true, forModelItems = Request.class,
        toolbarIndex = ApisModuleToolbarActionGroup.SEND_ACTION_INDEX, description = "Send request", iconPath = "/run.svg"),
        @ActionMapping(actionClass = SaveProjectFromToolbarAction.class, name = "Save", isToolbarAction = true,
                toolbarIndex = ApisModuleToolbarActionGroup.SAVE_PROJECT_ACTION_INDEX, iconPath = "/save.svg"),
        @ActionMapping(actionClass = ApiModuleNewItemAction.class, name = "New",
                isToolbarAction = true, toolbarIndex = ApisModuleToolbarActionGroup.NEW_ACTION_INDEX,
                alwaysLabeled = true,
                forModelItems = {AbstractRestService.class, RestMethod.class,
                        WsdlOperation.class, WorkspaceImpl.class,
                        RestResource.class},
                iconPath = "/add_sienna.svg"),
        @ActionMapping(actionClass = GenericAddRequestToTestCaseAction.class, name = "Create Test",
                isToolbarAction = true,
                alwaysLabeled = true,
                forModelItems = {WsdlRequest.class, RestRequest.class, GraphQLRequest.class},
                toolbarIndex = ApisModuleToolbarActionGroup.ADD_TO_TEST_ACTION_INDEX,
                description = "Add request to TestCase",
                iconPath = "/add_sienna.svg"),
        @ActionMapping(actionClass = ApiRefactoringToolbarAction.class,
                name = "Refactoring",
                isToolbarAction = true,
                forModelItems = {WsdlInterface.class, WsdlOperation.class, WsdlRequest.class,
                        AbstractRestService.class, RestResource.class, RestMethod.class, RestRequest.class
                },
                toolbarIndex = ApisModuleToolbarActionGroup.REFACTORING_ACTION_INDEX,
                description = "Open the refactoring dialog",
                iconPath = "/refactoring.svg")

})
@ToolbarComponentGroupConfiguration(components = AuthAndSecurityToolbarComponent.class)
public class ApisModuleToolbarActionGroup extends DefaultSoapUIActionGroup implements ToolbarComponentGroup {

    // Toolbar slot positions, left to right. Components such as AuthAndSecurityToolbarComponent
    // read these to place themselves between the annotated actions.
    public static final int SEND_ACTION_INDEX = 0;
    // Slots run left to right in this order: send 0, save 1, new 2, create test 3, then 4 and 5,
    // then refactoring 6. Changing a value here moves the matching annotated action, because the
    // annotation reads these constants.
    public static final int SAVE_PROJECT_ACTION_INDEX = 1;
    public static final int NEW_ACTION_INDEX = 2;
    public static final int ADD_TO_TEST_ACTION_INDEX = 3;
    // Reserving this slot keeps the auth-and-security slot and the refactoring slot from shifting
    // if an environment selector is placed here later.
    public static final int ENV_COMBOBOX_INDEX = 4;
    public static final int AUTH_AND_SECURITY_INDEX = 5;
    // Refactoring sits after both reserved slots, so it stays rightmost of the annotated actions.
    public static final int REFACTORING_ACTION_INDEX = 6;

    // Field initializers run after super(...), so getId() already returns the id given to the
    // constructor and the component group shares it.
    private DefaultToolbarComponentGroup toolbarComponentGroup = new DefaultToolbarComponentGroup(getId());

    // No-argument constructor, so the group can be built reflectively from its annotations.
    public ApisModuleToolbarActionGroup() {
        // The id passed here is what getId() returns, and both the delegated group and
        // getToolbarGroupId rely on it, so renaming it changes the toolbar group's identity.
        super("ApisModuleToolbarComponents", "ApisModuleToolbar");
    }

    @Override
    public String getToolbarGroupId() {
        // Same id as the delegated component group, so toolbar items and actions end up in one
        // group.
        return getId();
    }

    // The items come from whatever has been passed to addToolbarItem on this instance.
    @Override
    public SortedSet<ToolbarItem> getToolbarItems() {
        // Returns the delegate's own SortedSet, so both order and contents follow the delegate.
        return toolbarComponentGroup.getToolbarItems();
    }

    // Components declared in the configuration annotation, such as the auth-and-security one, end
    // up stored through this method.
    @Override
    public void addToolbarItem(ToolbarItem toolbarItem) {
        // Storage and any duplicate handling are left entirely to the delegate.
        toolbarComponentGroup.addToolbarItem(toolbarItem);
    }


}
