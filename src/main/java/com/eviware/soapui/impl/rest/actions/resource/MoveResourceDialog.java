/*
 * Moves the listed REST resources using the destination flow inherited from the clone dialog. Each
 * resource is deep-cloned under the target resource or service with its own name, then deleted
 * from its source. Cloning happens before deletion, so each original is still attached while it is
 * copied. No settings panel is offered, so there is no shallow-copy choice.
 */
package com.eviware.soapui.impl.rest.actions.resource;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.support.UISupport;

import java.util.List;

import javax.swing.JPanel;

public class MoveResourceDialog extends CopyResourceDialog {
    public MoveResourceDialog(List<RestResource> sourceResources) {
        super( UISupport.getMainFrame(), "Move REST Resources", sourceResources );
    }

    @Override
    protected JPanel buildSettingPanel() {
        // Null means no settings section, and okClick here never reads settingsPanel.
        return null;
    }

    @Override
    protected void okClick() {
        WorkspaceImpl workspace = sourceResources.get( 0 ).getProject().getWorkspace();
        // Same precondition as the copy dialog: a false result leaves everything unchanged and the
        // dialog open.
        if( !destinationHelper.generateNewNodeNames( MultiRestDestinationPanel.GENERATE_NAME_LEVEL.REST_RESOURCE_LEVEL,
                workspace, "Move REST Resources" ) ) {
            return;
        }

        boolean cloneToService = destinationHelper.getSelectedResourceType() == MultiRestDestinationPanel.REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_SERVICE;
        RestResource destinationResource = cloneToService ? null : destinationHelper.getRealTargetResource( workspace );
        AbstractRestService destinationService = cloneToService ? destinationHelper.getRealTargetService( workspace ) : null;
        for( RestResource curResource : sourceResources ) {
            // The name is kept as is, with no unique-name step like the shallow copy in the parent
            // class.
            String newName = curResource.getName();
            if( !cloneToService ) {
                destinationResource.cloneResource( curResource, newName );
            } else {
                destinationService.cloneResource( curResource, newName );
            }
            // delete this resource from source
            RestResource parentResource = curResource.getParentResource();
            // A nested resource is removed from its parent resource, and a top-level one, which
            // has no parent, from its service.
            if( parentResource != null ) {
                parentResource.deleteResource( curResource );
            } else {
                AbstractRestService parentService = curResource.getService();
                parentService.deleteResource( curResource );
            }
        }
        // Records the move action once per confirmed dialog, then hides it.
        Analytics.trackAction( ReadyApiActions.MULTI_REST_RESOURCE_MOVE );
        setVisible( false );
    }

    @Override
    protected String getHelpUrl() {
        return "/projects/organize/rest.html";
    }

}
