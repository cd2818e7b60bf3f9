/*
 * Carries out the actions of a license-install wizard against one shared InstallLicenseWizardData.
 * It reads a chosen license file or zip and installs it through LicenseFileUtil. It then activates
 * fixed licenses online, through a proxy or offline, or checks out floating licenses from a
 * license server. Wizard steps call the public methods: tryToInstallLicenseFromSelectedFile and
 * updateInferredLicensedModules inspect the file, updateOfflineActivationMessage installs it and
 * builds the offline request, and installAndActivateLicense routes by license source and
 * activation method. Progress is passed between calls through wizardData fields such as
 * isLicenseFileInstalled, pendingOfflineActivationLicenseFile and licensedModule. The
 * backupLicense field puts back the prior license of any module that ends without a new
 * activation.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.ProgressDialogWithResult;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;
import com.welvitro.ready.license.JProdLicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.StartDateInFutureException;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseServerAddressMessage;
import com.welvitro.ready.license.events.ReserveLicenseInstalledMessage;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.ActivationMethod;
import com.welvitro.ready.license.ui.wizard.sdk.WizardController;
import com.welvitro.ready.license.util.InstallationResult;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.util.LicenseRestoreResults;

import dev.entities.Customer;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

public class JProdLicenseLogic
{
	/**
	 * Shared wizard state that every method reads and several write; licensedModule and
	 * licensedModules can be retargeted by handleLicenseForWrongModule and
	 * updateInferredLicensedModules.
	 */
	private final InstallLicenseWizardData wizardData;
	private final Logger log;
	/**
	 * Pattern of four-digit year, month and day joined by hyphens, used only to show license dates
	 * in messages.
	 */
	private final SimpleDateFormat dateFormatter;
	private final WizardController wizardController;
	/**
	 * Source of the per-module license managers; every install, activation and check-in goes
	 * through the manager it returns.
	 */
	private final LicenseService licenseService = LicenseManagerServiceFactory.getInstance();

	public JProdLicenseLogic( InstallLicenseWizardData wizardData )
	{
		this.wizardData = wizardData;
		dateFormatter = new SimpleDateFormat( "yyyy-MM-dd" );
		log = wizardData.getLog();
		wizardController = wizardData.getWizardController();
	}

	private String formatDate( Date date )
	{
		return dateFormatter.format( date );
	}

	/**
	 * A case-insensitive ".zip" ending (for example "LIC.ZIP") reads every license in the archive.
	 * Any other path is parsed as one license for the given module and wrapped in a one-element
	 * list.
	 */
	private List<ModuleLicenseInfo> readLicenseFromFile( LicensedModule licensedModule ) throws InvalidLicenseException, IOException
	{
		File file = new File( wizardData.licenseFilePath );
		if( wizardData.licenseFilePath.toLowerCase().endsWith( ".zip" ) )
			return LicenseFileUtil.readLicensesFromZip( file );
		else
			return Collections.singletonList( LicenseFileUtil.readLicense( licensedModule, file ) );
	}

	private List<ModuleLicenseInfo> readLicensesFromFile() throws InvalidLicenseException, IOException
	{
		// SoapUING licenses are read as SoapUIPro first. If that read throws anything, the read is
		// retried as SoapUING, and that second failure propagates. Other modules rethrow the first
		// error.
		LicensedModule licensedModuleForLicense = wizardData.licensedModule == LicensedModule.SoapUING ? LicensedModule.SoapUIPro : wizardData.licensedModule;
		try
		{
			return readLicenseFromFile( licensedModuleForLicense );
		}
		catch( Exception e )
		{
			if( wizardData.licensedModule == LicensedModule.SoapUING )
			{
				return readLicenseFromFile( LicensedModule.SoapUING );
			}
			else
				throw e;
		}
	}

	/**
	 * Produces the offline activation request text. If the file is not yet installed, it is
	 * installed with a backup and the license file to activate is recorded. An empty string is
	 * returned when the install brought nothing for the current module.
	 */
	private String extractOfflineActivationMessage() throws Exception
	{
		if( !wizardData.isLicenseFileInstalled )
		{
			final InstallationResult result = installLicenseFile( true );
			// Set when any module got a license, even one other than the current module, so a
			// later call does not install the file a second time.
			wizardData.isLicenseFileInstalled = !result.nothingInstalled();
			// The bundle license takes precedence over the current module's own license when both
			// were installed.
			if( result.getModulesWithNewLicenses().contains( LicensedModule.ReadyAPIBundle ) )
			{
				wizardData.pendingOfflineActivationLicenseFile = new File( LicensedModule.ReadyAPIBundle.getLicenseFilePath() );
			}
			else if( isCurrentModuleIn( result.getModulesWithNewLicenses() ) )
			{
				wizardData.pendingOfflineActivationLicenseFile = new File( wizardData.licensedModule.getLicenseFilePath() );
			}
			else
			{
				return "";
			}
		}
		String offlineActivationMessage;
		LicenseManagerService licenseManager = licenseService.getLicenseManager( wizardData.licensedModule );
		// The stored pending file decides which module's request is generated, including on calls
		// where the file was installed by an earlier call.
		if( wizardData.pendingOfflineActivationLicenseFile != null && StringUtils
				.sameString( wizardData.pendingOfflineActivationLicenseFile.getName(), LicensedModule.ReadyAPIBundle.getLicenseFileName() ) )
		{
			offlineActivationMessage = licenseManager.getOfflineActivationMessage( LicensedModule.ReadyAPIBundle );
		}
		else
		{
			offlineActivationMessage = licenseManager.getOfflineActivationMessage( wizardData.licensedModule );
		}
		return offlineActivationMessage;
	}

	/**
	 * Reads the installed license for the current module to remember its id. For SoapUING it falls
	 * back to the SoapUIPro license file. If both reads fail, the previous id is left unchanged.
	 */
	private void initPendingOfflineActivationLicenseId()
	{
		try
		{
			ModuleLicenseInfo licenseInfo = LicenseFileUtil.readLicense( wizardData.licensedModule,
					new File( wizardData.licensedModule.getLicenseFilePath() ) );
			wizardData.pendingOfflineActivationLicenseId = licenseInfo.getLicenseId();
		}
		catch( Exception e )
		{
			if( wizardData.licensedModule == LicensedModule.SoapUING )
			{
				try
				{
					ModuleLicenseInfo licenseInfo = LicenseFileUtil.readLicense( LicensedModule.SoapUIPro,
							new File( LicensedModule.SoapUIPro.getLicenseFilePath() ) );
					wizardData.pendingOfflineActivationLicenseId = licenseInfo.getLicenseId();
				}
				catch( Exception ignored )
				{
				}
			}
		}
	}

	/**
	 * An empty id stands for no pending offline activation.
	 */
	private void resetPendingOfflineActivationLicenseId()
	{
		wizardData.pendingOfflineActivationLicenseId = "";
	}

	/**
	 * Matches the current module, the bundle, or the SoapUING/SoapUIPro pair in either direction.
	 * For example, with SoapUIPro current and the list [SoapUING], the result is true. A null list
	 * gives false.
	 */
	private boolean isCurrentModuleIn( List<LicensedModule> modules )
	{
		if( modules == null )
			return false;
		return modules.contains( wizardData.licensedModule ) || modules.contains( LicensedModule.ReadyAPIBundle ) || ( wizardData.licensedModule == LicensedModule.SoapUING && modules
				.contains( LicensedModule.SoapUIPro ) ) ||
				( wizardData.licensedModule == LicensedModule.SoapUIPro && modules.contains( LicensedModule.SoapUING ) );
	}

	private InstallationResult installLicenseFile() throws InvalidLicenseException, IOException
	{
		return installLicenseFile( false );
	}

	/**
	 * A valid floating license held by the current module is checked back in before the file's
	 * licenses are installed. The createBackup flag is passed through so the previous license
	 * files can be restored.
	 */
	private InstallationResult installLicenseFile( boolean createBackup ) throws InvalidLicenseException, IOException
	{
		LicenseManagerService licenseManager = licenseService.getLicenseManager( wizardData.licensedModule );
		boolean isReleaseNewFloatingLicense = licenseManager.isLicenseValid() && licenseManager.isFloatingLicense();
		if( isReleaseNewFloatingLicense )
			licenseManager.checkInFloatingLicense();

		return LicenseFileUtil.validateAndInstallLicensesFromFile( new File( wizardData.licenseFilePath ), createBackup, wizardData.licensedModule );
	}

	/**
	 * OFFLINE goes to the activation-file path; every other method, including PROXY, activates
	 * online.
	 */
	private boolean installAndActivateFixedLicense()
	{
		if( wizardData.activationMethod == ActivationMethod.OFFLINE )
			return installAndActivateFixedLicenseOffline();
		else
			return installAndActivateFixedLicensesOnline();
	}

	/**
	 * The manager is always requested for the JPROD provider, keyed by the module named inside the
	 * license rather than the wizard's module.
	 */
	private LicenseManagerService getLicenseManagerFromLicenseInfo( ModuleLicenseInfo licenseInfo )
	{
		LicensedModule licensedModule = licenseInfo.getLicensedModule();
		return licenseService.getLicenseManager( licensedModule, LicenseProvider.JPROD );
	}

	private boolean installAndActivateFixedLicenseOffline()
	{
		UISupport.setHourglassCursor();
		try
		{
			// A path containing "activate" and ending in ".key" (for example
			// "/tmp/activate-2.key") skips the prompt; any other name needs confirmation.
			// Declining falls through to return false.
			if( ( wizardData.activationFilePath.contains( "activate" ) && wizardData.activationFilePath.endsWith( ".key" ) ) || UISupport.confirm(
					"The filename provided doesn't match the default filename (activate.key).\nDo you want to continue?", "Confirmation" ) )
			{
				File activationFile = new File( wizardData.activationFilePath );
				// The raw bytes go to completeOfflineActivation, while the same file is also
				// parsed as a license to read its embedded activation key.
				byte[] activationKey = FileUtils.readFileToByteArray( activationFile );
				LicensedModule moduleToInstall;
				// The pending file recorded by extractOfflineActivationMessage chooses the module,
				// so a bundle install is completed as the bundle. Without it, the wizard's module
				// is used.
				if( wizardData.pendingOfflineActivationLicenseFile != null )
				{
					moduleToInstall = LicensedModule.getLicensedModuleForLicenseFile( wizardData.pendingOfflineActivationLicenseFile.getName() );
				}
				else
				{
					moduleToInstall = wizardData.licensedModule;
				}
				ModuleLicenseInfo licenseInfo = LicenseFileUtil.readLicense( moduleToInstall, activationFile );
				String licenseActivationKey = ( ( JProdLicenseInfo )licenseInfo ).getActivationKey();
				LicenseManagerService licenseManager = getLicenseManagerFromLicenseInfo( licenseInfo );
				// The key inside the activation file must equal this installation's host key; on a
				// mismatch, the method stops before any activation attempt.
				String expectedActivationKey = licenseManager.getProtectionHelper().getProtectionLauncher().getLicenseHost().getActivationKey();
				if( !expectedActivationKey.equals( licenseActivationKey ) )
				{
					UISupport.showErrorMessage(
							"The activation key is not valid for this license.\nEnsure that you are using the activate.key file received from ExampleSoft in the previous step." );
					return false;
				}
				LicenseActivationResult completionResult = licenseManager.completeOfflineActivation( activationKey );
				if( completionResult.isActivationSuccessful() )
				{
					// Clears the pending registration by license id so the activation is no longer
					// treated as outstanding.
					wizardData.userPreferences.unregisterPendingOfflineActivation( licenseInfo.getLicenseId() );
					UISupport.showInfoMessage(
							String.format( "The license for %s has been successfully installed and activated", wizardData.licensedModule.getModernName() ) );
				}
				else if( !completionResult.isCancelled() )
				{
					UISupport.showErrorMessage( String
							.format( "Failed to activate the %s license.\n%s", wizardData.licensedModule.getModernName(), completionResult.getMessage() ) +
							"\n" + "If the problem persists, please contact ExampleSoft support." );
				}

				// A cancelled completion shows no message and returns false.
				return completionResult.isActivationSuccessful();
			}
		}
		catch( Exception ex )
		{
			// Any failure, including a read or cast error, is logged and shown. The finally block
			// still restores the cursor.
			log.warn( "Offline activation not completed due to error", ex );
			UISupport.showErrorMessage( String.format( "Couldn't complete offline activation due to error: %s", ex.getMessage() ) );
		}
		finally
		{
			UISupport.resetCursor();
		}

		return false;
	}

	/**
	 * Copies every user-data field into the Customer sent to the activation server. As a side
	 * effect, it also saves the user data to preferences.
	 */
	private Customer createCustomer()
	{
		Customer customer = new Customer();
		customer.setFirstName( wizardData.userData.getFirstName() );
		customer.setLastName( wizardData.userData.getLastName() );
		customer.setTitle( wizardData.userData.getTitle() );
		customer.setEmail( wizardData.userData.getEmail() );
		customer.setCompany( wizardData.userData.getCompany() );
		customer.setAddress( wizardData.userData.getAddress() );
		customer.setPhone( wizardData.userData.getPhone() );
		customer.setCity( wizardData.userData.getCity() );
		customer.setZip( wizardData.userData.getZipCode() );
		customer.setCountry( wizardData.userData.getCountry() );
		customer.setState( wizardData.userData.getState() );
		wizardData.userPreferences.saveUserData( wizardData.userData );
		return customer;
	}

	private boolean installAndActivateFixedLicensesOnline()
	{
		// Counts only failures that were not cancelled; the count decides the method's result in
		// the finally block.
		int activationErrorsSize = 0;
		boolean result;
		List<LicensedModule> activatedModules = new ArrayList<>();
		List<LicensedModule> unactivatedModules = new ArrayList<>();
		try
		{
			UISupport.setHourglassCursor();
			if( wizardData.activationMethod == ActivationMethod.PROXY )
				wizardData.protectionProxyHandler.setUpProxy( wizardData.proxyInformation );

			// A file not yet installed is installed here, and every module that got a new license
			// is activated. Otherwise only the current module is activated.
			if( !wizardData.isLicenseFileInstalled )
			{
				final InstallationResult licenseFileInstallationResult = installLicenseFile();
				unactivatedModules.addAll( licenseFileInstallationResult.getModulesWithNewLicenses() );
			}
			else
			{
				unactivatedModules.add( wizardData.licensedModule );
			}

			Customer customer = createCustomer();

			// Each module is activated separately; modules that succeed are kept out of the revert
			// and get their activation email stored.
			for( LicensedModule licensedModule : unactivatedModules )
			{
				LicenseManagerService licenseManager = licenseService.getLicenseManager( licensedModule );
				LicenseActivationResult activationResult = licenseManager.activateLicenseOnline( customer, licensedModule );
				String licensedModuleName = licensedModule.getModernName();
				if( activationResult.isActivationSuccessful() )
				{
					wizardData.userPreferences.setActivationEmail( licensedModuleName, customer.getEmail() );
					UISupport.showInfoMessage( String.format( "The license for %s has been successfully installed and activated", licensedModuleName ) );
					activatedModules.add( licensedModule );
				}
				else if( !activationResult.isCancelled() )
				{
					String reason;
					// result code 2: the server answered, so its message explains the failure
					if( activationResult.getLicenseFacadeResult() == 2 )
					{
						reason = activationResult.getMessage() + ".";
					}
					else
					{
						reason =
								"It looks like you don't have an active Internet connection, or your firewall blocks the connection to the ExampleSoft license server (https://activation.examplesoft.example) at port 443.\n" +
										"Please check your local network connection, Web connection and proxy settings.\n" +
										"Try to activate your license offline, or contact your network administrator to resolve the connection issues.";
					}
					UISupport.showErrorMessage( String.format( "Failed to activate the %s license.\n%s", licensedModuleName, reason ) );
					activationErrorsSize++;
				}
			}
		}
		catch( Exception ex )
		{
			// Any exception, from the install or any activation, stops the remaining modules. The
			// finally block still reverts and restores, and this false is the value returned.
			String licenseModuleName = wizardData.licensedModule.getModernName();
			UISupport.showErrorMessage( String.format( "Failed to install %s license.\n%s", licenseModuleName, ex.getMessage() ) );
			log.warn( String.format( "The license could not be installed for %s", licenseModuleName ), ex );
			return false;
		}
		finally
		{
			// Every module not in activatedModules is reverted, including cancelled ones. For
			// example, with modules [A, B] where A succeeds and B is cancelled, the result is true
			// and B's previous license is put back.
			result = activationErrorsSize == 0;
			wizardData.backupLicense.revertAllModulesExcept( activatedModules );
			if( wizardData.activationMethod == ActivationMethod.PROXY )
				wizardData.protectionProxyHandler.restore();
			UISupport.resetCursor();
		}
		return result;
	}

	private boolean tryCheckingOutFloatingLicense( final String licenseServerUrl )
	{
		// Collects modules that received a floating license; it both decides the return value and
		// marks which modules keep their new license.
		List<LicensedModule> successfullyActivatedLicenses = new ArrayList<>();
		try
		{
			for( final LicensedModule licensedModule : wizardData.licensedModules )
			{
				String licensedModuleName = licensedModule.getModernName();
				ProgressDialogWithResult dlg = new ProgressDialogWithResult( "Install license", "", 0,
						String.format( "   Please wait while installing %s license...   ", licensedModuleName ) );
				dlg.setSize( new Dimension( 250, 80 ) );
				dlg.setResizable( false );

				dlg.run( new Worker.WorkerAdapter()
				{
					@Override
					public Object construct( XProgressMonitor xProgressMonitor )
					{
						LicenseManagerService licenseManager = licenseService.getLicenseManager( licensedModule );
						boolean hasValidLicense = licenseManager.isLicenseValid();
						// A module already holding a valid floating license is skipped and not
						// added to the success list. Whether the user sees a message or it is only
						// logged depends on the install mode.
						if( hasValidLicense && licenseManager.isFloatingLicense() )
						{
							if( wizardData.installLicenseMode != InstallLicenseMode.ANY_MODULES_LICENSE )
								UISupport.showInfoMessage( String.format(
										"A valid floating license already exists for %s. No license will be checked out for it.",
										licensedModuleName ) );
							else
								log.info( String.format( "A valid floating license already exists for %s. No license will be checked out for it.",
										licensedModuleName ) );

							return true;
						}

						// A valid non-floating license is backed up before it is replaced. If the
						// backup fails, the error is logged and the install still goes ahead.
						if( hasValidLicense )
						{
							try
							{
								wizardData.backupLicense.createLicenseBackupForModule( licensedModule );
							}
							catch( IOException e )
							{
								log.error(
										String.format( "Unable to create %s license backup.", licensedModuleName ),
										e );
							}
						}

						if( wizardData.useFloatingServerProxy )
							wizardData.protectionProxyHandler.setUpProxy( wizardData.proxyInformation );

						// Announces the server URL for this module on the event bus before
						// installFloatingLicense runs.
						wizardData.eventBus.post( new LicenseServerAddressMessage( licenseServerUrl, licensedModule.name() ) );

						try
						{
							// Only a true result saves version and installation type and counts as
							// success; false shows a generic failure.
							if( licenseManager.installFloatingLicense() )
							{
								licenseManager.saveVersionAndInstallationType();
								UISupport.showInfoMessage( String.format( "%s license installed successfully!", licensedModuleName ) );
								successfullyActivatedLicenses.add( licensedModule );
							}
							else
								UISupport.showErrorMessage( String.format( "Failed to install %s license.", licensedModuleName ) );
						}
						catch( StartDateInFutureException ex )
						{
							UISupport.showErrorMessage( String.format(
									"Failed to install %s license because the license start date is in the future: %s",
									licensedModuleName, DateUtil.formatFull( ex.getStartDate() ) ) );
						}
						catch( Exception ex )
						{
							// In ANY_MODULES_LICENSE mode, failures are only logged so that one
							// module's error does not interrupt the user; in other modes, they are
							// shown.
							if( wizardData.installLicenseMode != InstallLicenseMode.ANY_MODULES_LICENSE )
							{
								UISupport.showErrorMessage(
										String.format( "Failed to install %s license.\n%s", licensedModuleName, ex.getMessage() ) );
							}
							else
							{
								log.warn( String.format( "Failed to install %s license.\n%s", licensedModuleName, ex.getMessage() ) );
							}
						}

						// If a valid license existed before the attempt and none is valid after
						// it, a LicenseLostMessage naming the origin module is posted
						// asynchronously.
						if( hasValidLicense && !licenseManager.isLicenseValid() )
						{
							LicenseLostMessage licenseLostMessage = new LicenseLostMessage( licenseManager.getOriginLicensedModule().name(),
									LicenseLostMessage.Reason.LICENSE_REMOVED );
							wizardData.eventBus.postAsync( licenseLostMessage );
						}

						return true;
					}
				} );
			}
		}
		finally
		{
			// Modules without a new floating license get their backup restored, then all backups
			// are discarded and any floating-server proxy is undone.
			wizardData.backupLicense.revertAllModulesExcept( successfullyActivatedLicenses );
			wizardData.backupLicense.clearBackUp();
			if( wizardData.useFloatingServerProxy )
				wizardData.protectionProxyHandler.restore();
		}

		// True only if at least one module got a new license; if every module already held a
		// floating license, the result is false.
		return successfullyActivatedLicenses.size() > 0;
	}

	/*
	 * Returns true if we should install the provided license anyway
	 */
	private boolean handleLicenseForWrongModule( String message, LicensedModule licensedModuleForLicense )
	{
		// On confirmation, the wizard is retargeted to the license's module, and licensedModules
		// is replaced by that single module.
		if( UISupport.confirm( String.format( "%s\nDo you want to install it?", message ), "Invalid License" ) )
		{
			wizardData.licensedModule = licensedModuleForLicense;
			wizardData.licensedModules.clear();
			wizardData.licensedModules.add( licensedModuleForLicense );
			return true;
		}

		return false;
	}

	/**
	 * The text area is filled only when a non-empty request was produced. Success stores the
	 * pending license id, while an empty result or any error clears it.
	 */
	public boolean updateOfflineActivationMessage( JTextArea offlineActivationMessagePanel )
	{
		boolean result = false;
		try
		{
			String message = extractOfflineActivationMessage();
			if( StringUtils.hasContent( message ) )
			{
				offlineActivationMessagePanel.setText( message );
				result = true;
			}
		}
		catch( Exception ex )
		{
			log.error( "Failed to install license and extract offline activation message", ex );
			UISupport.showErrorMessage( String.format( "Failed to install %s license.\n%s", wizardData.licensedModule.getModernName(), ex.getMessage() ) );
		}
		if( result )
		{
			initPendingOfflineActivationLicenseId();
		}
		else
		{
			resetPendingOfflineActivationLicenseId();
		}
		return result;
	}

	/**
	 * Null or empty paths, missing files and directories all give false.
	 */
	public boolean isSelectedLicenseFileExists()
	{
		if( StringUtils.isNullOrEmpty( wizardData.licenseFilePath ) )
			return false;
		File file = new File( wizardData.licenseFilePath );
		if( !file.exists() || file.isDirectory() )
			return false;
		return true;
	}

	/**
	 * SERVER checks out floating licenses from the wizard's server URL; every other source takes
	 * the fixed-license route.
	 */
	public boolean installAndActivateLicense()
	{
		if( wizardData.licenseSource == LicenseSource.SERVER )
		{
			return tryCheckingOutFloatingLicense( wizardData.floatingLicenseServerUrl );
		}
		return installAndActivateFixedLicense();
	}

	/**
	 * Applies only in ANY_MODULES_LICENSE mode, where the module is inferred from the file itself.
	 * A read failure shows an error and returns false; other modes return true at once.
	 */
	public boolean updateInferredLicensedModules()
	{
		if( wizardData.installLicenseMode != InstallLicenseMode.ANY_MODULES_LICENSE )
			return true;

		List<ModuleLicenseInfo> licenseInfos;
		File file = new File( wizardData.licenseFilePath );
		if( wizardData.licenseFilePath.toLowerCase().endsWith( ".zip" ) )
		{
			try
			{
				licenseInfos = LicenseFileUtil.readLicensesFromZip( file );
			}
			catch( Exception ex )
			{
				UISupport.showErrorMessage( "No license could be read from the file." );
				return false;
			}
		}
		else
		{
			try
			{
				// The file is read without a module hint; for non-zip files, only
				// InvalidLicenseException is handled here.
				licenseInfos = Collections.singletonList( LicenseFileUtil.readLicense( file, wizardData.licenseFilePath ) );
			}
			catch( InvalidLicenseException ex )
			{
				UISupport.showErrorMessage( ex.getMessage() );
				return false;
			}
		}


		// The first license read decides the wizard's module, so for a zip the archive's entry
		// order matters.
		List<LicensedModule> modules = licenseInfos.stream().map( ModuleLicenseInfo::getLicensedModule ).collect( Collectors.toList() );
		wizardData.licensedModule = modules.get( 0 );
		return true;
	}

	/**
	 * Checks the first license in the file in order: trial, future start, expired, then floating.
	 * A fixed license then triggers an attempt to restore earlier activations. True means continue
	 * the wizard; finishing paths close it.
	 */
	public boolean tryToInstallLicenseFromSelectedFile()
	{
		try
		{
			List<ModuleLicenseInfo> licenseInfos = readLicensesFromFile();
			if( licenseInfos.isEmpty() )
			{
				UISupport.showErrorMessage( "No license could be read from the file." );
				return false;
			}
			List<LicensedModule> licensedModules = licenseInfos.stream().map( ModuleLicenseInfo::getLicensedModule ).collect( Collectors.toList() );
			if( !isCurrentModuleIn( licensedModules ) )
			{
				UISupport.showErrorMessage( String.format( "No license present for %s in the selected file.", wizardData.licensedModule ) );
				return false;
			}
			// Only the first license's trial, date and fixed flags are checked, even when a zip
			// holds several.
			ModuleLicenseInfo licenseInfo = licenseInfos.get( 0 );
			if( licenseInfo.isTrial() )
			{
				InstallationResult result = installLicenseFile();
				if( result.nothingInstalled() )
				{
					UISupport.showErrorMessage( "No licenses installed." );
					return false;
				}
				// Trial licenses need no activation step: each module that got a new license
				// installs its trial, and the wizard is closed.
				for( LicensedModule licensedModule : result.getModulesWithNewLicenses() )
				{
					LicenseManagerService licenseManager = licenseService.getLicenseManager( licensedModule );
					licenseManager.installTrialLicense();
				}
				wizardController.cancel();
				return true;
			}
			else if( licenseInfo.getLicenseStartDate().after( new Date() ) )
			{
				// A license whose start date is in the future is installed, with a backup, as a
				// reserve license. It succeeds only if the current module, its bundle or its
				// SoapUI pair got one. The activation date shown comes from the manager's reserved
				// start date.
				InstallationResult installationResult = installLicenseFile( true );
				List<LicensedModule> licensedModulesWithReserveLicense = installationResult.getModulesWithReserveLicense();
				if( isCurrentModuleIn( licensedModulesWithReserveLicense ) )
				{
					wizardData.eventBus.postAsync( new ReserveLicenseInstalledMessage( wizardData.licensedModule.name() ) );
					LicenseManagerService licenseManager = licenseService.getLicenseManager( wizardData.licensedModule );
					String activatedDate = formatDate( licenseManager.getReservedLicenseStartDate() );
					UISupport.showInfoMessage(
							String.format( "Renewal license has been installed successfully and will be activated on %s.", activatedDate ) );
					wizardController.cancel();
					return true;
				}
				else
				{
					UISupport.showErrorMessage(
							String.format( "The license could not be installed for %s", wizardData.licensedModule.getModernName() ) );
					return false;
				}
			}
			else if( licenseInfo.getExpirationDate().before( new Date() ) )
			{
				// Reached only for licenses already started, because the future-start branch is
				// tested first.
				UISupport.showErrorMessage(
						String.format( "The license file contains an expired license.\nThe license was issued on %s and expired on %s.",
								formatDate( licenseInfo.getLicenseStartDate() ),
								formatDate( licenseInfo.getExpirationDate() ) ) );
				return false;
			}
			else if( !licenseInfo.isFixed() )
			{
				UISupport.showErrorMessage(
						String.format( "Unable to apply floating license to %s.\nFloating license should be installed on License Server.",
								wizardData.licensedModule.getModernName() ) );
				return false;
			}
			// An IOException while restoring is ignored and treated the same as nothing restored.
			LicenseRestoreResults restoreResults = null;
			List<LicensedModule> licensesRestored = null;
			try
			{
				restoreResults = LicenseFileUtil.tryToRestoreLicenses( licenseInfos );
				licensesRestored = restoreResults.getLicensesRestored();
			}
			catch( IOException ignored )
			{
			}

			if( restoreResults == null || licensesRestored.isEmpty() )
			{
				// Nothing restored means the license still needs activation, so true moves the
				// wizard on to the activation step.
				return true;
			}
			else
			{
				if( restoreResults.isAllLicensesRestored() )
				{
					String infoMessage;
					if( licensesRestored.size() == 1 )
					{
						infoMessage =
								String.format( "The license for %s has been successfully installed and activated", wizardData.licensedModule.getModernName() );
					}
					else
					{
						String moduleNames = licensesRestored.stream().map( LicensedModule::getModernName ).collect( Collectors.joining( ", " ) );
						infoMessage =
								String.format( "The licenses for the modules [%s] have been successfully installed and activated.", moduleNames );
					}
					UISupport.showInfoMessage( infoMessage );
				}
				else
				{
					String restoredModules = licensesRestored.stream().map( LicensedModule::getModernName ).collect( Collectors.joining( ", " ) );
					String notRestoredModules = restoreResults.getLicensesNotRestored().stream().map( LicensedModule::getModernName ).collect( Collectors.joining( ", " ) );
					UISupport.showInfoMessage(
							String.format( "The licenses for the modules [%s] have been successfully installed and activated.\n" +
											"The licenses for the modules [%s] could not be activated. Please contact ExampleSoft Customer Care.",
									restoredModules, notRestoredModules ) );
				}
				// Once any license has been restored, the wizard is closed and false is returned
				// so no further step runs.
				wizardController.cancel();
				return false;
			}
		}
		catch( LicenseFileUtil.WrongModuleException e )
		{
			// A license for a different module is installed only if the user confirms; true then
			// continues with the retargeted module.
			return handleLicenseForWrongModule( e.getMessage(), e.getLicensedModule() );
		}
		catch( Exception ex )
		{
			wizardData.getLog().error( "Unexpected error while reading license", ex );
			UISupport.showErrorMessage( String.format( "License not activated.\n%s", ex.getMessage() ) );
			return false;
		}
	}
}
