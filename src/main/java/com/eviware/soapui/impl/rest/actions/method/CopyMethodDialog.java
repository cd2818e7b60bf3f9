/*
 * Clone dialog for REST methods that builds a resource-level destination panel and a settings
 * panel with a deep-copy option. On OK, okClick first lets the destination helper generate names
 * for new nodes and stops without changes if that returns false. It then resolves the real target
 * resource and copies each method, either by full cloning or as a fresh method carrying only its
 * parameters. Finally it records the action with analytics and hides the dialog.
 */
package com.eviware.soapui.impl.rest.actions.method;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiCopyMoveRestInterfaceSettingsPanel;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.impl.rest.support.RestParamProperty;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;

import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings( "serial" )
public class CopyMethodDialog extends BaseMethodDialog
{
	private MultiCopyMoveRestInterfaceSettingsPanel settingsPanel;

	public CopyMethodDialog( List<RestMethod> sourceMethods )
	{
		this( UISupport.getMainFrame(), "Clone REST Methods", sourceMethods );
	}

	public CopyMethodDialog( Frame parent, String caption, List<RestMethod> sourceMethods )
	{
		super( parent, caption, sourceMethods );
	}

	@Override
	protected JPanel buildDestinationContent()
	{
		// This assigns the shared destinationHelper field that setDestinationObject forwards to,
		// so a preset target only takes effect after this has run.
		destinationHelper = new MultiRestDestinationPanel( false, false );
		return destinationHelper.createHelperDestinationPanel( getSelectedItemsList() );
	}

	@Override
	protected JPanel buildSettingPanel()
	{
		// The panel is built once and reused; okClick reads the deep-copy flag from it, so it must
		// exist before OK is handled.
		if( settingsPanel == null )
		{
			settingsPanel = new MultiCopyMoveRestInterfaceSettingsPanel( true );
		}
		return settingsPanel.getSettingsPanel();
	}

	@Override
	protected void okClick()
	{
		// Only the first method's workspace is read, so an empty source list fails here with an
		// index exception.
		WorkspaceImpl workspace = sourceMethods.get( 0 ).getProject().getWorkspace();
		if( !destinationHelper
				.generateNewNodeNames( MultiRestDestinationPanel.GENERATE_NAME_LEVEL.REST_RESOURCE_LEVEL, workspace,
						"Clone REST Methods" ) )
			return;

		// The target resource is resolved only after name generation has succeeded.
		RestResource destinationResource = destinationHelper.getRealTargetResource( workspace );
		boolean doNotUseDeepCopy = settingsPanel.isDoNotUseDeepCopyValue();

		for( RestMethod curMethod : sourceMethods )
		{
			// Deep copy passes the source name straight to cloneMethod; the other branch works out
			// a unique name itself.
			if( !doNotUseDeepCopy )
			{
				// clone Method;
				destinationResource.cloneMethod( curMethod, curMethod.getName() );
			}
			else
			{
				// The name is checked against the destination's current method list, so methods
				// added earlier in this loop also count as conflicts and cause a number suffix.
				String uniqueName = ModelItemNamer.createName( curMethod.getName(), destinationResource.getRestMethodList(),
						ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND );
				RestMethod newRestMethod = destinationResource.addNewMethod( uniqueName );
				int properyCount = curMethod.getPropertyCount();
				// Only the name, value, style and type of each parameter are carried over to the
				// new method.
				for( int i = 0; i < properyCount; i++ )
				{
					RestParamProperty curParam = curMethod.getPropertyAt( i );
					RestParamProperty newParam = newRestMethod.addProperty( curParam.getName() );
					newParam.setValue( curParam.getValue() );
					newParam.setStyle( curParam.getStyle() );
					newParam.setType( curParam.getType() );
				}

			}
		}
		Analytics.trackAction( ReadyApiActions.MULTI_REST_METHOD_COPY );
		// An early return above leaves the dialog visible so the user can change the target; it is
		// hidden only after every method has been copied.
		setVisible( false );
	}

	@Override
	protected String getHelpUrl()
	{
		return "/projects/organize/rest.html";
	}
}
