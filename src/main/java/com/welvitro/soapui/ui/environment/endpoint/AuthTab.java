/*
 * Provides the Authorization tab of the endpoint dialog, enabled only for non-simple endpoints
 * outside the default environment. getComponent builds the panel once: a profile combo filled from
 * the project's auth repository, plus WSS fields for SOAP services. It also registers a repository
 * listener that rebuilds the combo when entries change. populate copies the endpoint config into
 * the fields, a user pick in the combo writes the profile straight into the config, onDispose
 * writes all fields back and removes the listener, and cancel restores the profile read at
 * populate time. getComponent must run before populate and onDispose, which use the fields it
 * creates.
 */
package com.welvitro.soapui.ui.environment.endpoint;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.EndpointConfig;
import com.eviware.soapui.config.ServiceConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.AuthRepositoryListener;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.ready.actions.ConfigurableAuthManagerAction;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.editor.inspectors.auth.AuthProfileComboBoxItem;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.SelectedModelItemProvider;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class AuthTab extends BaseEndpointTab
{

	/**
	 * Pixel width given to the profile combo box.
	 */
	private static int AUTH_COMBO_BOX_WIDTH = 235;
	private ComboBox authProfileField;
	private AuthProfileComboBoxItem[] authProfiles;
	private JComboBox wssTypeField;
	private JTextField wssTimeToLive;
	private JComboBox outgoingWssField;
	private JComboBox incomingWssField;
	private Container component;
	private AuthRepository authRepository;
	/**
	 * Holds the profile combo while code changes its selection, so the combo's action listener can
	 * tell those changes from a user's pick.
	 */
	private Object lockedObject;
	/**
	 * Profile last read from the endpoint config, restored on cancel; it keeps its earlier value
	 * when the config has no endpoint.
	 */
	private String prevAuthProfile;
	private AuthRepositoryListenerImpl authRepositoryListener = null;

	public AuthTab( ServiceEndpointData serviceEndpointData )
	{
		super( serviceEndpointData );
	}

	@Override
	public String getType()
	{
		return "auth";
	}

	@Override
	public int getIndex()
	{
		return 1;
	}

	@Override
	public String getTitle()
	{
		return "Authorization";
	}

	@Override
	public String getHint()
	{
		return "Authorization can be configured via Auth Manager for endpoints outside environments.";
	}

	@Override
	public void onDispose()
	{
		// Without a service config nothing is saved; only the repository listener is removed.
		if( serviceEndpointData.serviceConfig == null )
		{
			if( authRepository != null && authRepositoryListener != null )
			{
				authRepository.removeListener( authRepositoryListener );
			}
			return;
		}
		// The endpoint element is added when missing, so the setters below have a target.
		if( !serviceEndpointData.serviceConfig.isSetEndpoint() )
		{
			serviceEndpointData.serviceConfig.addNewEndpoint();
		}
		// With no selected item the profile is stored as an empty string.
		serviceEndpointData.serviceConfig.getEndpoint().setAuthProfile( StringUtils.toStringOrEmpty( getSelectedAuthProfile() ) );

		if( ServiceConfig.Type.SOAP.equals( serviceEndpointData.type ) )
		{
			String wssType = StringUtils.toStringOrEmpty( wssTypeField.getSelectedItem() );
			// An empty choice or "None" clears the WSS type rather than storing the text.
			if( StringUtils.isNullOrEmpty( wssType ) || wssType.equals( "None" ) )
			{
				serviceEndpointData.serviceConfig.getEndpoint().setWssType( null );
			}
			else
			{
				serviceEndpointData.serviceConfig.getEndpoint().setWssType( wssType );
			}
			serviceEndpointData.serviceConfig.getEndpoint().setWssTimeToLive( wssTimeToLive.getText() );
			serviceEndpointData.serviceConfig.getEndpoint()
					.setOutgoingWss( StringUtils.toStringOrEmpty( outgoingWssField.getSelectedItem() ) );
			serviceEndpointData.serviceConfig.getEndpoint()
					.setIncomingWss( StringUtils.toStringOrEmpty( incomingWssField.getSelectedItem() ) );

		}

		if( authRepository != null && authRepositoryListener != null )
		{
			authRepository.removeListener( authRepositoryListener );
		}
	}

	@Override
	public Component getComponent()
	{
		// The panel is built on the first call and the same instance is returned afterwards.
		if( this.component == null )
		{
			this.component = new JPanel( new MigLayout( "wrap", "0[grow, fill]0", "0[]10[]0" ) );

			final WsdlProject project = ( WsdlProject )ModelSupport.getModelItemProject(
					SelectedModelItemProvider.getInstance().getSelectedModelItem() );

			final boolean isSoapService = ( ( Object )serviceEndpointData.type ).equals( ServiceConfig.Type.SOAP );
			final boolean isKafkaService = ServiceConfig.Type.MESSAGE_DRIVEN.equals( serviceEndpointData.type );
			// This call also sets authRepository, which the listener registration at the end of
			// this block needs.
			authProfiles = createAuthProfileFieldContent( isSoapService, isKafkaService );

			component.add( LabelFactory.createDefaultLabel( "Authorization Profile" ) );

			authProfileField = ComboBoxFactory
					.createComboBox( "Authorization Profile", new DefaultComboBoxModel( authProfiles ) )
					.withWidth( AUTH_COMBO_BOX_WIDTH );
			authProfileField.addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					// Selections made by setSelectedAuthProfile set the lock, so they neither
					// write the config nor prompt the user.
					if( lockedObject == authProfileField )
					{
						return;
					}

					ServiceConfig serviceConfig = serviceEndpointData.serviceConfig;
					if( serviceConfig == null )
					{
						return;
					}
					if( !serviceConfig.isSetEndpoint() )
					{
						serviceConfig.addNewEndpoint();
					}
					EndpointConfig endpointConfig = serviceConfig.getEndpoint();
					String profile = getSelectedAuthProfile();
					endpointConfig.setAuthProfile( profile );

					// Each user pick asks whether to apply the profile to all service descendants,
					// and the answer is stored on the endpoint data.
					serviceEndpointData.needApplyAuthProfile = UISupport.getDialogs().confirm(
							"Apply the selected profile to all service descendants?", "Profile Selection" );
				}
			} );

			ButtonBarBuilder builder = new ButtonBarBuilder();

			builder.addFixed( authProfileField );
			builder.addRelatedGap();
			builder.addFixed( ButtonFactory.createWhiteButton()
					.withAction( new AbstractAction( "Configure..." )
					{
						@Override
						public void actionPerformed( ActionEvent e )
						{
							final SoapUIAction authManagerAction = Registries.getActionRegistry()
									.getAction( "ConfigurableAuthManagerAction" );
							// The action runs only when the registry returns the configurable
							// subtype; otherwise the button does nothing.
							if( authManagerAction instanceof ConfigurableAuthManagerAction )
							{
								final ConfigurableAuthManagerAction configurableAuthManagerAction =
										( ConfigurableAuthManagerAction )authManagerAction;
								configurableAuthManagerAction.setHolderNameToSelect( serviceEndpointData.serviceConfig.getName() );
								configurableAuthManagerAction.setProfileNameToSelect( getSelectedAuthProfile() );
								configurableAuthManagerAction.perform( project, null );
							}
						}
					} ) );

			component.add( builder.getPanel() );
			if( isSoapService )
			{
				component.add( LabelFactory.createDefaultLabel( "WSS-Type" ) );
				String[] wssTypes = new String[] { "None", "PasswordText", "PasswordDigest" };
				component.add( wssTypeField = ComboBoxFactory.createComboBox( "WSS-Type", new DefaultComboBoxModel( wssTypes ) ) );

				component.add( LabelFactory.createDefaultLabel( "WSS-Time to Live" ) );
				component.add( wssTimeToLive = TextFieldFactory.createTextField() );

				component.add( LabelFactory.createDefaultLabel( "Outgoing WSS" ) );
				DefaultComboBoxModel outgoingModel =
						new DefaultComboBoxModel( project.getWssContainer().getOutgoingWssNames() );
				component.add( outgoingWssField = ComboBoxFactory.createComboBox( "Outgoing WSS", outgoingModel ) );
				outgoingWssField.setMinimumSize( new Dimension( 0, 26 ) );
				// The combo is enabled only with more than one name, so a list with a single entry
				// stays disabled.
				outgoingWssField.setEnabled( outgoingModel.getSize() > 1 );

				component.add( LabelFactory.createDefaultLabel( "Incoming WSS" ) );
				DefaultComboBoxModel incomingModel = new DefaultComboBoxModel( project.getWssContainer().getIncomingWssNames() );
				component.add( incomingWssField = ComboBoxFactory.createComboBox( "Incoming WSS", incomingModel ) );
				incomingWssField.setMinimumSize( new Dimension( 0, 26 ) );
				incomingWssField.setEnabled( incomingModel.getSize() > 1 );

			}
			// The listener keeps the service kind so that it can rebuild the same kind of profile
			// list later.
			authRepositoryListener =
					new AuthRepositoryListenerImpl( serviceEndpointData.project, isSoapService, isKafkaService );

			if( authRepository != null && authRepositoryListener != null )
			{
				authRepository.addListener( authRepositoryListener );
			}
		}

		return component;
	}

	@Override
	protected void populate()
	{
		updateSelectedAuthProfile();
		updateWssRelatedFields();
	}

	private EndpointConfig getEndpointConfig()
	{
		ServiceConfig serviceConfig = serviceEndpointData.serviceConfig;
		return serviceConfig == null ? null : serviceConfig.getEndpoint();
	}

	private void updateSelectedAuthProfile()
	{
		EndpointConfig endpointConfig = getEndpointConfig();
		if( endpointConfig != null )
		{
			// If there is no endpoint config, prevAuthProfile keeps its earlier value and that is
			// selected again.
			prevAuthProfile = endpointConfig.getAuthProfile();
		}
		setSelectedAuthProfile( prevAuthProfile );
	}

	private void updateWssRelatedFields()
	{
		EndpointConfig endpointConfig = getEndpointConfig();
		// The WSS fields are only created for SOAP services, so the type check keeps them from
		// being used when they are null.
		if( endpointConfig != null && ServiceConfig.Type.SOAP.equals( serviceEndpointData.type ) )
		{
			wssTypeField.setSelectedItem( endpointConfig.getWssType() );
			wssTimeToLive.setText( endpointConfig.getWssTimeToLive() );
			outgoingWssField.setSelectedItem( endpointConfig.getOutgoingWss() );
			incomingWssField.setSelectedItem( endpointConfig.getIncomingWss() );
		}
	}

	private AuthProfileComboBoxItem[] createAuthProfileFieldContent( boolean isSoapService, boolean isKafkaService )
	{
		List<AuthProfileComboBoxItem> items = new ArrayList<>();

		authRepository = serviceEndpointData.project.getAuthRepository();
		// A message-driven service replaces the REST list with the Kafka list. Items are the
		// repository names, a separator if there are any, No Authorization, Inherit From Parent,
		// and, outside message-driven services, three built-ins; two SOAP profiles give 2 + 1 + 2
		// + 3 = 8 items, and a message-driven service with none gives 2.
		List<String> authProfiles = isSoapService
				? authRepository.getSoapSupportedEntryNames()
				: authRepository.getRestSupportedEntryNames();

		if( isKafkaService )
		{
			authProfiles = authRepository.getKafkaSupportedEntryNames();
		}

		for( String profile : authProfiles )
		{
			items.add( new AuthProfileComboBoxItem( profile, profile ) );
		}

		if( !authProfiles.isEmpty() )
		{
			// The separator is a selectable item; getSelectedAuthProfile maps it to No
			// Authorization.
			items.add( new AuthProfileComboBoxItem( "------------------", "------------------" ) );
		}

		items.add( new AuthProfileComboBoxItem( AuthEntryTypeConfig.NO_AUTHORIZATION.toString(),
				AuthEntryTypeConfig.NO_AUTHORIZATION.toString() ) );
		items.add( new AuthProfileComboBoxItem( AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString(),
				AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString() ) );
		if( !isKafkaService )
		{
			items.add( new AuthProfileComboBoxItem( AuthEntryTypeConfig.BASIC.toString(), "Basic (Built-in)" ) );
			items.add( new AuthProfileComboBoxItem( AuthEntryTypeConfig.NTLM.toString(), "NTLM (Built-in)" ) );
			items.add( new AuthProfileComboBoxItem( AuthEntryTypeConfig.SPNEGO_KERBEROS.toString(),
					"SPNEGO/Kerberos (Built-in)" ) );
		}
		return items.toArray( new AuthProfileComboBoxItem[items.size()] );
	}

	@Override
	public String getHelpUrl()
	{
		return null;
	}

	@Override
	public String getHelpLink()
	{
		return null;
	}

	@Override
	public JLabel getHelpLabel()
	{
		return null;
	}

	private void setSelectedAuthProfile( String authProfile )
	{
		String authProfileToSet = authProfile;
		// A null or empty profile selects No Authorization.
		if( StringUtils.isNullOrEmpty( authProfileToSet ) )
		{
			authProfileToSet = AuthEntryTypeConfig.NO_AUTHORIZATION.toString();
		}

		// The lock is cleared in finally, so an exception during selection cannot leave the action
		// listener muted.
		lockedObject = authProfileField;
		try
		{
			final String finalAuthProfileToSet = authProfileToSet;
			// Items are matched by name; when no item matches, the combo keeps its current
			// selection.
			Optional<AuthProfileComboBoxItem> selectedItem = Arrays.stream( authProfiles ).filter(
					x -> x.getName().equals( finalAuthProfileToSet ) ).findFirst();
			if( selectedItem.isPresent() )
			{
				authProfileField.setSelectedItem( selectedItem.get() );
			}
		}
		finally
		{
			lockedObject = null;
		}
	}

	@Nullable private String getSelectedAuthProfile()
	{
		AuthProfileComboBoxItem authProfileItem = ( AuthProfileComboBoxItem )authProfileField.getSelectedItem();
		String result = authProfileItem != null ? authProfileItem.getName() : null;
		// Choosing the separator counts as No Authorization and reselects that item under the
		// lock, so no prompt appears.
		if( StringUtils.sameText( result, "------------------" ) )
		{
			result = AuthEntryTypeConfig.NO_AUTHORIZATION.toString();
			setSelectedAuthProfile( result );
		}
		return result;
	}

	@Override
	public void cancel()
	{
		super.cancel();
		// Only the auth profile is restored, because the combo listener may already have written a
		// user's pick into the config.
		revertChanges();
	}

	private void revertChanges()
	{
		ServiceConfig serviceConfig = serviceEndpointData.serviceConfig;
		if( serviceConfig == null )
		{
			return;
		}
		// Without an endpoint element there is nothing to restore.
		EndpointConfig endpointConfig = serviceConfig.getEndpoint();
		if( endpointConfig != null )
		{
			endpointConfig.setAuthProfile( prevAuthProfile );
		}
	}

	@Override
	public boolean isEnabled()
	{

		String envName = serviceEndpointData.environmentName;
		// A null or empty environment name counts as the default environment.
		boolean isDefaultEnv = StringUtils.isNullOrEmpty( envName ) || EnvironmentUtils.isDefaultEnvironment( envName );
		if( !serviceEndpointData.simpleEndpoint && !isDefaultEnv )
		{
			return true;
		}
		return false;
	}

	private class AuthRepositoryListenerImpl implements AuthRepositoryListener
	{
		private WsdlProject project;
		private boolean isSoapService;
		private boolean isKafkaService;

		public AuthRepositoryListenerImpl( WsdlProject project, boolean isSoapService, boolean isKafkaService )
		{
			this.project = project;
			this.isSoapService = isSoapService;
			this.isKafkaService = isKafkaService;
		}

		@Override
		public void entryAdded( AuthEntries.BaseAuthEntry entry )
		{
			updateAuthProfileField();
		}

		@Override
		public void entryRemoved( String entryName )
		{
			updateAuthProfileField();
		}

		@Override
		public void entryRenamed( String oldName, String newName )
		{
			updateAuthProfileField();
		}

		/**
		 * Rebuilds the items from the repository, swaps in a new combo model, then reselects the
		 * profile stored in the endpoint config; if that name no longer exists, the new model's
		 * own selection stays.
		 */
		private void updateAuthProfileField()
		{
			authProfiles = createAuthProfileFieldContent( isSoapService, isKafkaService );
			authProfileField.setModel( new DefaultComboBoxModel( authProfiles ) );
			updateSelectedAuthProfile();
		}
	}
}
