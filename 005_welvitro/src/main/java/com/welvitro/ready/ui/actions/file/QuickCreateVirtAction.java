/*
 * Offers three ways to start a new virtual API as a quick-start action: from an API definition,
 * from recorded traffic, or from REST resources entered by hand. getQuickStartDialog shows one
 * option per choice, titled with the public option constants. getWizardDialog takes a chosen title
 * back and builds a wizard whose header depends on it. makeWizardPanels supplies that wizard's two
 * steps, always ending in a GenerateVirtPanel. The link between the two dialogs is plain string
 * equality on these localized titles.
 */
package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.CreateNewVirtualApiFromDefinitionEvent;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.CreateNewVirtualApiFromRecordEvent;
import com.welvitro.analytics.impl.events.wowwizard.virtualapi.CreateNewVirtualApiFromScratchEvent;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.ui.EnterRestResourcesPanel;
import com.welvitro.ready.ui.ImportDefinitionWithoutGraphQLPanel;
import com.welvitro.ready.ui.QuickStartDialog;
import com.welvitro.ready.ui.QuickStartOption;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.servicev.ui.GenerateVirtPanel;
import com.welvitro.servicev.ui.SelectRoutingUrlPanel;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public class QuickCreateVirtAction extends AbstractQuickStartAction
{

	private static final MessageSupport messages = MessageSupport.getMessages( QuickCreateVirtAction.class );
	/**
	 * Each title is read once, when the class loads, and then used both as the card label and as
	 * the key compared in makeWizardPanels, so the two always match.
	 */
	public static final String DEFINITION_OPTION = messages.get( "QuickCreateVirtAction.DefinitionOption" );
	public static final String REST_RESOURCES_OPTION = messages.get( "QuickCreateVirtAction.RestResourcesOption" );
	public static final String RECORDED_TRAFFIC_OPTION = messages.get( "QuickCreateVirtAction.RecordedTraffic" );
	/**
	 * Both the quick-start dialog and the wizard link to this same help page.
	 */
	private final String helpUrl = UISupport.modifyUrl( "/en/virtualization/virtualization-tutorials/your-first-virtual-service/understanding-basic-concepts.html", 0 );

	public QuickCreateVirtAction()
	{
		this( "Virtual API" );
	}

	public QuickCreateVirtAction( String abbrv )
	{
		super( abbrv, "/virtual_api_icon.svg" );
	}

	@Override
	protected void sendAnalytics()
	{
		Analytics.trackAction( AnalyticsManager.Category.ACTION, ReadyApiActions.START_QUICK_NEW_VIRT_WIZARD );
	}

	@Override
	protected QuickStartDialog getQuickStartDialog()
	{
		final Icon definitionIcon = ImageLoaderSingleton.INSTANCE.load( ImagePath.themed( "/quick-start-api-definition.svg" ) );
		Icon recordedTrafficIcon = ImageLoaderSingleton.INSTANCE.load( ImagePath.themed( "/quick-start-recorded-traffic.svg" ) );
		Icon restResourcesIcon = ImageLoaderSingleton.INSTANCE.load( ImagePath.themed( "/quick-start-rest-resources.svg" ) );

		// The list order sets the card order: definition, recorded traffic, REST resources. Only
		// the recorded-traffic card passes a custom button label and the extra true flag.
		List<QuickStartOption> options = Arrays.asList(
				new QuickStartOption( DEFINITION_OPTION, messages.get( "QuickCreateVirtAction.DefinitionOption.Description" ), definitionIcon ),
				new QuickStartOption( RECORDED_TRAFFIC_OPTION, messages.get( "QuickCreateVirtAction.RecordedTraffic.Description" ), recordedTrafficIcon, messages.get( "QuickCreateVirtAction.RecordedTraffic.ButtonLabel" ), true ),
				new QuickStartOption( REST_RESOURCES_OPTION, messages.get( "QuickCreateVirtAction.RestResourcesOption.Description" ), restResourcesIcon ) );

		return new QuickStartDialog( messages.get( "QuickCreateVirtAction.StartDialog.Title" ), options, messages.get( "QuickCreateVirtAction.StartDialog.HelpLinkText" ), helpUrl, messages.get( "QuickCreateVirtAction.StartDialog.Header" ) );
	}

	@Override
	public WizardDialog getWizardDialog( String option )
	{
		// The REST resources option gets its own fixed header. Any other title is inserted into
		// the SelectedOptionHeader pattern through String.format. A null option throws
		// NullPointerException here, before any panels are built.
		String formattedString = option.equals( REST_RESOURCES_OPTION ) ? messages.get( "QuickCreateVirtAction.WizardDialog.RestResourcesHeader" ) :
				String.format( messages.get( "QuickCreateVirtAction.WizardDialog.SelectedOptionHeader" ), option );
		// The wizard window is fixed at 960 by 900 pixels.
		return new WizardDialog( messages.get( "QuickCreateVirtAction.WizardDialog.Title" ), formattedString, new Dimension( 960, 900 ), makeWizardPanels( option ), messages.get( "QuickCreateVirtAction.WizardDialog.HelpText" ), helpUrl );
	}

	/**
	 * Each branch first records its own analytics event and then returns two steps. The first step
	 * gathers the source (definition, resources or routing URL), and the second generates the
	 * virtual API, told through PreviousStep which step came before it.
	 */
	private List<WizardStepPanel> makeWizardPanels( String option )
	{
		if( option.equals( DEFINITION_OPTION ) )
		{
			com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent( new CreateNewVirtualApiFromDefinitionEvent() );
			return Arrays.<WizardStepPanel>asList( new ImportDefinitionWithoutGraphQLPanel( ModuleType.SERVICE_V ),
					new GenerateVirtPanel( false, GenerateVirtPanel.PreviousStep.Definition ) );
		}
		else if( option.equals( REST_RESOURCES_OPTION ) )
		{
			com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent( new CreateNewVirtualApiFromScratchEvent() );
			return Arrays.<WizardStepPanel>asList( new EnterRestResourcesPanel(),
					new GenerateVirtPanel( false, GenerateVirtPanel.PreviousStep.Scratch ) );
		}
		else if( option.equals( RECORDED_TRAFFIC_OPTION ) )
		{
			com.welvitro.analytics.Analytics.getAnalyticsManager().trackEvent( new CreateNewVirtualApiFromRecordEvent() );

			// This panel is built separately because it needs its own help text and help page, the
			// same page the routing step uses. It is the only GenerateVirtPanel created with true.
			GenerateVirtPanel panel = new GenerateVirtPanel( true, messages.get( "QuickCreateVirtAction.RecordedTraffic.GenerateVirtPanel.HelpText" ),
					"/servicev/create/recording-with-wizard.html", GenerateVirtPanel.PreviousStep.Routing );

			return Arrays.<WizardStepPanel>asList( new SelectRoutingUrlPanel(
					messages.get( "QuickCreateVirtAction.RecordedTraffic.SelectRoutingUrlPanel.HelpText" ), "/servicev/create/recording-with-wizard.html" ), panel );
		}

		// A title that matches none of the three constants ends here. Error is not a subclass of
		// Exception, so handlers that catch Exception will not stop it.
		throw new Error( "Unknown option: " + option );
	}
}
