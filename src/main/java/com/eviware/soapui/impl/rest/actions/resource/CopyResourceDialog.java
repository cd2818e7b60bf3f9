/*
 * Clones every listed REST resource into a target chosen in MultiRestDestinationPanel, which is
 * either a resource or a service. The destination panel registers the source ids, and the settings
 * panel is created lazily to supply the deep-copy flag. okClick asks the panel to generate names
 * and stops if that fails. Otherwise it either calls cloneResource, or builds a new resource with
 * a unique name and the same path and copies each parameter's name, value, style and type. It then
 * records one analytics action and hides the dialog.
 */
package com.eviware.soapui.impl.rest.actions.resource;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiCopyMoveRestInterfaceSettingsPanel;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.impl.rest.support.RestParamProperty;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;

import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;

public class CopyResourceDialog extends BaseResourceDialog {
    private MultiCopyMoveRestInterfaceSettingsPanel settingsPanel;

    public CopyResourceDialog(List<RestResource> sourceResources) {
        this( UISupport.getMainFrame(), "Clone REST Resources", sourceResources );
    }

    public CopyResourceDialog(Frame parent, String caption, List<RestResource> sourceResources) {
        super( parent, caption, sourceResources );
    }

    @Override
    protected JPanel buildDestinationContent() {
        destinationHelper = new MultiRestDestinationPanel( false, true );
        for( RestResource resource : sourceResources ) {
            // Each source resource's id is registered before the panel is created from the same
            // list.
            destinationHelper.addSourceResourceId( resource.getId() );
        }
        return destinationHelper.createHelperDestinationPanel( getSelectedItemsList() );
    }

    @Override
    protected JPanel buildSettingPanel() {
        // Builds the panel only once, so repeated calls return the same instance whose deep-copy
        // setting okClick reads.
        if( settingsPanel == null ) {
            settingsPanel = new MultiCopyMoveRestInterfaceSettingsPanel( true );
        }
        return settingsPanel.getSettingsPanel();
    }

    @Override
    protected void okClick() {
        // Requires a non-empty list, since get(0) fails on an empty one. The workspace of the
        // first resource's project is used to resolve the target for all resources.
        WorkspaceImpl workspace = sourceResources.get( 0 ).getProject().getWorkspace();
        // If name generation returns false, okClick returns before any change, and the dialog
        // stays visible.
        if( !destinationHelper.generateNewNodeNames( MultiRestDestinationPanel.GENERATE_NAME_LEVEL.REST_RESOURCE_LEVEL,
                workspace, "Clone REST Resources" ) ) {
            return;
        }

        boolean doNotUseDeepCopy = settingsPanel.isDoNotUseDeepCopyValue();
        // Only one of destinationResource and destinationService is non-null, chosen by this flag,
        // and each branch below uses only the matching one.
        boolean cloneToService = destinationHelper.getSelectedResourceType() == MultiRestDestinationPanel.REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_SERVICE;
        RestResource destinationResource = cloneToService ? null : destinationHelper.getRealTargetResource( workspace );
        AbstractRestService destinationService = cloneToService ? destinationHelper.getRealTargetService( workspace ) : null;
        for( RestResource curResource : sourceResources ) {
            if( !cloneToService ) {
                if( !doNotUseDeepCopy ) {
                    // Deep copy: cloneResource receives the source name unchanged.
                    destinationResource.cloneResource( curResource, curResource.getName() );
                } else {
                    // Shallow copy: the name is checked against the destination resource's
                    // existing children, so the copy does not clash with a sibling.
                    String uniqueName = ModelItemNamer.createName( curResource.getName(),
                            destinationResource.getChildResourceList(),
                            ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND );
                    // The new child gets the source's path but none of its methods or other
                    // content, only the parameters copied below.
                    RestResource newResource = destinationResource.addNewChildResource( uniqueName, curResource.getPath() );
                    //copying all resource's parameters
                    int propertyCount = curResource.getPropertyCount();
                    // Only name, value, style and type are copied for each parameter, in index
                    // order.
                    for( int i = 0; i < propertyCount; i++ ) {
                        RestParamProperty curParam = curResource.getPropertyAt( i );
                        RestParamProperty newParam = newResource.addProperty( curParam.getName() );
                        newParam.setValue( curParam.getValue() );
                        newParam.setStyle( curParam.getStyle() );
                        newParam.setType( curParam.getType() );
                    }
                }
            } else {
                if( !doNotUseDeepCopy ) {
                    // Same deep copy as above, but the clone is added directly under the chosen
                    // service.
                    destinationService.cloneResource( curResource, curResource.getName() );
                } else {
                    // The name is checked against the service's top-level resources rather than a
                    // resource's children.
                    String uniqueName = ModelItemNamer.createName( curResource.getName(),
                            destinationService.getResourceList(),
                            ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND );
                    RestResource newResource = destinationService.addNewResource( uniqueName, curResource.getPath() );
                    //copying all resource's parameters
                    int propertyCount = curResource.getPropertyCount();
                    for( int i = 0; i < propertyCount; i++ ) {
                        RestParamProperty curParam = curResource.getPropertyAt( i );
                        RestParamProperty newParam = newResource.addProperty( curParam.getName() );
                        newParam.setValue( curParam.getValue() );
                        newParam.setStyle( curParam.getStyle() );
                        newParam.setType( curParam.getType() );
                    }
                }
            }
        }
        // Tracked once per confirmed dialog, not once per resource.
        Analytics.trackAction( ReadyApiActions.MULTI_REST_RESOURCE_COPY );
        // Hides the dialog only after every resource has been processed.
        setVisible( false );
    }

    @Override
    protected String getHelpUrl() {
        return "/projects/organize/rest.html";
    }

}
