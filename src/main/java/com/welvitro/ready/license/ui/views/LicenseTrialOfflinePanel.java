/*
 * Offers two ways to get a trial license installed. The top row retries the online download with
 * the stored URL and download key. The bottom section shows the trial URL for copying and lets the
 * user pick a license file to install. Both routes go through the StartTrialAction and trial
 * parameters passed at construction. On a successful install, the stored download key is cleared
 * and the callback holder closes the main dialog. On failure the panel stays open for another
 * attempt.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.FileFormComponent;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseTrialOfflinePanel extends JPanel
{
	/**
	 * Resolved once when the class loads, from this class's message bundle; the strings below are
	 * looked up from it.
	 */
	private static final MessageSupport messages = MessageSupport.getMessages( LicenseTrialOfflinePanel.class );

	private static final String NO_NET_LABEL = messages.get( "LicenseTrialOfflinePanel.NorthPanel.Label" );
	private static final String TRY_AGAIN_BUTTON = messages.get( "LicenseTrialOfflinePanel.NorthPanel.Button" );
	private static final String TRIAL_LINK_LABEL = messages.get( "LicenseTrialOfflinePanel.SouthPanel.Label" );
	private static final String COPY_TEXT_BUTTON = messages.get( "LicenseTrialOfflinePanel.SouthPanel.Button" );
	private static final String SELECT_FILE_LABEL = messages.get( "LicenseTrialOfflinePanel.SouthPanel.SelectLicense.Label" );
	private static final String BROWSE_TOOLTIP =  messages.get( "LicenseTrialOfflinePanel.SouthPanel.SelectLicense.Textfield.Tooltip" );
	private static Logger logger = LoggerFactory.getLogger( LicenseTrialOfflinePanel.class );

	private StartTrialAction startTrialAction;
	private StartTrialAction.Parameters parameters;
	private LicenseManagerViewHandler callbackHolder;
	
	public LicenseTrialOfflinePanel(StartTrialAction startTrialAction,
									StartTrialAction.Parameters parameters,
									LicenseManagerViewHandler callbackHolder)
	{
		// Single column with 8-pixel side insets and three rows: the north panel, the separator
		// and the south panel, followed by a 20-pixel bottom gap.
		super( new MigLayout( "wrap", "8[grow]8", "8[]8[]8[]20" ) );
		this.startTrialAction = startTrialAction;
		this.parameters = parameters;
		this.callbackHolder = callbackHolder;
		build();
	}

	private void build()
	{
		add( createNorthPanel() );
		JSeparator separator = new JSeparator( JSeparator.HORIZONTAL );
		separator.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY, 5 ) );
		add( separator, "grow" );
		add( createSouthPanel() );
	}

	private JPanel createNorthPanel()
	{
		JPanel northPanel = new JPanel( new MigLayout( "", "8[]16[]8", "8[]8" ) );
		northPanel.add( createLabel( NO_NET_LABEL ) );
		northPanel.add( createTryAgainButton() );
		return northPanel;
	}

	private JButton createTryAgainButton()
	{
		JButton tryAgainButton = new JButton( TRY_AGAIN_BUTTON );
		// Each retry reuses the same URL and download key. Because onClose acts only on success, a
		// failed retry leaves the panel as it is.
		tryAgainButton.addActionListener( event -> {
			URL parseURL = parameters.getUrlToDownloadTrial();
			String downloadKey = parameters.getDownloadKey();
			boolean success = startTrialAction.downloadAndInstallLicense( parseURL, downloadKey );
			onClose( success );
		} );
		return tryAgainButton;
	}

	private JPanel createSouthPanel()
	{
		JPanel southPanel = new JPanel( new MigLayout( "wrap", "8[]8", "8[]4[]8[]24[]4[]8[]8" ) );
		JTextArea tryOnLine = createTextAreaLabel( TRIAL_LINK_LABEL );
		URL urlToDownloadTrial = parameters.getUrlToDownloadTrial();
		// A missing URL shows an empty field, so the copy button then copies an empty string.
		JTextArea tryOnLineLink = createTextArea( urlToDownloadTrial != null ? urlToDownloadTrial.toString() : "" );
		tryOnLineLink.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.BLACK ),
																	 BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) ) );
		JButton copyToClipboardButton = new JButton( COPY_TEXT_BUTTON );
		copyToClipboardButton.addActionListener( event -> {
			// Copies whatever text the link area holds at click time; no clipboard owner is
			// registered.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( tryOnLineLink.getText() ),
																		  null );
		} );
		JTextArea selectLicenseFileLabel = createTextAreaLabel( SELECT_FILE_LABEL );
		FileFormComponent selectFileTextField = new FileFormComponent( BROWSE_TOOLTIP );

		JButton selectFileButton = new JButton("Install license...");
		selectFileButton.setToolTipText( "Install the license to start using the product." );
		selectFileButton.addActionListener( event -> {
			String sourcePath = selectFileTextField.getValue();
			File source = new File( sourcePath );
			List<ModuleLicenseInfo> licenses = readLicenseFromFile( source );
			// An empty list covers an unsupported extension, an unknown key file name or a read
			// error, since readLicenseFromFile logs and swallows exceptions.
			if( licenses.isEmpty() )
			{
				UISupport.showLicenseError( messages.get( "LicenseTrialOfflinePanel.SouthPanel.InstallLicense.Empty" ) );
				return;
			}
			// Only the first license read decides whether the file is accepted as a trial.
			ModuleLicenseInfo licenseInfo = licenses.get( 0 );

			if( !licenseInfo.isTrial() )
			{
				UISupport.showLicenseError( messages.get( "LicenseTrialOfflinePanel.SouthPanel.InstallLicense.NotTrial" ) );
				return;
			}

			// Installs from the file itself, reusing the download key from the trial parameters.
			boolean success = startTrialAction.installLicensesFromFile( source, parameters.getDownloadKey() );
			onClose( success );
		} );
		southPanel.add( tryOnLine );
		southPanel.add( tryOnLineLink );
		southPanel.add( copyToClipboardButton );
		southPanel.add( selectLicenseFileLabel );
		southPanel.add( selectFileTextField, "grow" );
		southPanel.add( selectFileButton );
		return southPanel;
	}

	/**
	 * Chooses the reader by the lowercased file name. For example, "Trial.ZIP" is read as an
	 * archive that may yield several licenses. A ".key" name gives one license, but only when
	 * LicensedModule maps that name to a module. Any other name, or a failure while reading, gives
	 * an empty list.
	 */
	private List<ModuleLicenseInfo> readLicenseFromFile( File source )
	{
		try
		{
			String name = source.getName().toLowerCase();
			if( name.endsWith( ".zip" ) )
			{
				return LicenseFileUtil.readLicensesFromZip( source );
			}
			else if( name.endsWith( ".key" ) && LicensedModule.getLicensedModuleForLicenseFile( name ) != null )
			{
				// The module is looked up again here and, given the check above, is non-null.
				return Collections.singletonList( LicenseFileUtil.readLicense( LicensedModule.getLicensedModuleForLicenseFile( name ), source ) );
			}
		}
		catch( Exception e )
		{
			logger.error( e.getMessage(), e );
		}
		return Collections.emptyList();
	}

	private JTextArea createTextAreaLabel( String text )
	{
		JTextArea textArea = createTextArea( text );
		// Styled to read as a label: the background matches an enabled text field, there is no
		// border, and text wraps at word boundaries.
		textArea.setBackground( GlobalStyles.TextField.ENABLED_COLOR );
		textArea.setBorder( BorderFactory.createEmptyBorder() );
		textArea.setWrapStyleWord( true );
		return textArea;
	}

	private JTextArea createTextArea( String text )
	{
		JTextArea textArea = new JTextArea( text );
		textArea.setFont( GlobalStyles.regularFont() );
		textArea.setEditable( false );
		// Sixty columns set the preferred width, and line wrapping keeps long text, such as the
		// URL, within it.
		textArea.setColumns( 60 );
		textArea.setLineWrap( true );
		return textArea;
	}

	private JLabel createLabel( String text )
	{
		JLabel label = new JLabel( text );
		label.setFont( GlobalStyles.regularFont() );
		return label;
	}

	private void onClose( boolean installed )
	{
		if( installed )
		{
			// The download key is cleared only after a successful install, before the main dialog
			// is closed.
			LicenseBootstrap.clearDownloadKey();
			callbackHolder.closeMainDialog();
		}
	}


}
