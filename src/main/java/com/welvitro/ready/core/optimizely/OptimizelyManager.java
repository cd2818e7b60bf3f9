/*
 * Decides feature flags by querying an Optimizely client with a per-user id and a shared map of
 * user attributes. The lazily created singleton first fills the attributes, then picks the dev or
 * prod SDK key and reads the OptimizelyDisabled property. It then builds the client, loading the
 * datafile from the Web and falling back to a bundled resource. License-based attributes keep
 * defaults until completeLicenseDataInitialization is called, and each feature query refreshes the
 * trial, license and last-seen attributes first.
 */
package com.welvitro.ready.core.optimizely;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.tools.WorkspaceUtils;
import com.optimizely.ab.OptimizelyFactory;
import com.welvitro.analytics.AnalyticsUtils;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseProperties;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.ReadyTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

public class OptimizelyManager implements Optimizely, OptimizelyManagerInternal {
	private static final String devSdkKey = "DEV_SDK_KEY_PLACEHOLDER";

	private static final String prodSdkKey = "PROD_SDK_KEY_PLACEHOLDER";

	/**
	 * Stored when a timestamp or the version can't be read; the version is stored as the string
	 * "-1".
	 */
	private static final int unsetValue = -1;
	private static final String separator = "-";
	private static final String listSeparator = ",";

	/**
	 * Static map passed with every feature query; the record methods overwrite its keys in place,
	 * so it holds the latest recorded values.
	 */
	private final static Map<String, Object> attributes = new HashMap<>();

	private final static String testLabel = "TEST";
	private final static String performanceLabel = "PERFORMANCE";
	private final static String virtualizationLabel = "VIRTUALIZATION";
	private final static String bundleLabel = "BUNDLE";

	private final static String windowsName = "Windows";
	private final static String macName = "macOS";
	private final static String linuxName = "Linux/Unix";
	private final static String otherName = "Other";

	private final static String resourcePrefix = "/com/optimizely/";

	private static final String configWebFailMessage = "Optimizely can't load config from the Web and will try to load local config.";
	private static final String localConfigErrorMessage = "Failed to load local Optimizely config.";

	/**
	 * volatile so that the double-checked locking in getInstance does not hand another thread a
	 * partly built instance.
	 */
	private volatile static OptimizelyManager instance;
	private static com.optimizely.ab.Optimizely optimizelyClient;

	private static String sdkKey;
	private static boolean optimizelyEnabled;

	/**
	 * Until completeLicenseDataInitialization sets this, the trial, employee and license
	 * attributes keep their defaults of true, false and empty and no license manager is read.
	 */
	private boolean licenseDataCompleted = false;

	/**
	 * chooseSdkKey must run before initOptimizelyClient, because both the Web load and the local
	 * file name use sdkKey.
	 */
	private OptimizelyManager() {
		populateAttributes();
		chooseSdkKey();
		readDisabledFlag();
		initOptimizelyClient();
	}

	/**
	 * The second null check inside the lock stops two racing threads from both running the
	 * constructor, which does network and file work.
	 */
	public static OptimizelyManager getInstance() {
		if( instance == null ) {
			synchronized( OptimizelyManager.class ) {
				if( instance == null ) {
					instance = new OptimizelyManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Each record method stores a fallback value when reading fails, so one failing source leaves
	 * the other attributes filled.
	 */
	private void recordApplicationVersion() {
		String version = String.valueOf( unsetValue );
		try {
			version = readyApiVersion();
		} catch( Exception e ) {
			Logging.logError( e );
		}
		attributes.put( "application-version", version );
	}

	private void recordFirstSeen() {
		long firstSeenTs = unsetValue;
		try {
			firstSeenTs = dataDirCreationTime();
		} catch( Exception e ) {
			Logging.logError( e );
		}
		attributes.put( "first-seen-ts", firstSeenTs );
	}

	private void recordEmployeeFlag() {
		boolean isEmployee = false;
		if( licenseDataCompleted ) {
			try {
				isEmployee = hasSmartBearEmailLicense();
			} catch( Exception e ) {
				Logging.logError( e );
			}
		}
		attributes.put( "smartbear-employee", isEmployee );
	}

	/**
	 * Defaults to true, so before license data is complete, and after an error, the user counts as
	 * a trial user.
	 */
	private void recordTrialFlag() {
		boolean isFreemium = true;
		if( licenseDataCompleted ) {
			try {
				isFreemium = hasNoProLicense();
			} catch( Exception e ) {
				Logging.logError( e );
			}
		}
		attributes.put( "trial-user", isFreemium );
	}

	private void recordLastSeen() {
		long lastSeenTs = unsetValue;
		try {
			lastSeenTs = currentTimestamp();
		} catch( Exception e ) {
			Logging.logError( e );
		}
		attributes.put( "last-seen-ts", lastSeenTs );
	}

	private void recordOperatingSystem() {
		String operatingSystemName = "";
		try {
			operatingSystemName = operatingSystemName();
		} catch( Exception e ) {
			Logging.logError( e );
		}
		attributes.put( "operating-system", operatingSystemName );
	}

	private void recordUserLicenses() {
		String userLicense = "";
		if( licenseDataCompleted ) {
			try {
				userLicense = describeUserLicenses();
			} catch( Exception e ) {
				Logging.logError( e );
			}
		}
		attributes.put( "user-licenses", userLicense );
	}

	/**
	 * Runs before license data is complete, so the trial, license and employee attributes get
	 * their defaults here.
	 */
	private void populateAttributes() {
		recordTrialFlag();
		recordUserLicenses();
		recordApplicationVersion();
		recordEmployeeFlag();
		recordOperatingSystem();
		recordFirstSeen();
		recordLastSeen();
	}

	@Nonnull
	private String readyApiVersion() {
		return ReadyApiCoreModule.READY_API_VERSION;
	}

	/**
	 * Reads /com/optimizely/<sdkKey>.json from the classpath and joins its lines without
	 * separators. Only UncheckedIOException is caught, and in that case whatever was read so far,
	 * possibly nothing, is returned.
	 */
	private String loadLocalConfig() {
		StringBuilder datafileBuilder = new StringBuilder();
		try {
			StringBuilder resourcePathBuilder = new StringBuilder( resourcePrefix );
			String path = resourcePathBuilder.append( configFileName() ).toString();
			InputStream datafileStream = this.getClass().getResourceAsStream( path );
			try {
				for( String line : IOUtils.readLines( datafileStream, StandardCharsets.UTF_8 ) ) {
					datafileBuilder.append( line );
				}
			} finally {
				IOUtils.closeQuietly( datafileStream );
			}
		} catch( java.io.UncheckedIOException e ) {
			Logging.log( localConfigErrorMessage );
			Logging.logError( e );
		}
		return datafileBuilder.toString();
	}

	private String configFileName() {
		return sdkKey.concat( ".json" );
	}

	/**
	 * Uses the data directory's creation time as the first-seen time; an IOException yields -1.
	 */
	private long dataDirCreationTime() {
		try {
			Path dataDir = ReadyApiPaths.readyApiDataDir();
			BasicFileAttributes attr = Files.readAttributes( dataDir, BasicFileAttributes.class );
			return attr.creationTime().toMillis();

		} catch( IOException e ) {
			Logging.logError( e );
		}
		return unsetValue;
	}

	private long currentTimestamp() {
		return System.currentTimeMillis();
	}

	private String describeFixedOrFloating( LicenseManagerService licenseManagerService ) {
		return LicenseUtil.fixedOrFloating( licenseManagerService );
	}

	private String operatingSystemName() {
		if( ReadyTools.isWindows() ) {
			return windowsName;
		}
		if( ReadyTools.isMac() ) {
			return macName;
		}
		if( ReadyTools.isLinux() ) {
			return linuxName;
		}
		return otherName;
	}

	private String licenseTypeLabel( LicenseManagerService licenseManagerService ) {
		String licenseType = LicenseUtil.getModuleLicenseType( licenseManagerService ).toString();
		return licenseType.concat( separator );
	}

	/**
	 * SoapUIPro and SoapUING both map to TEST. Any other module yields an empty label with no
	 * separator, so that entry starts with the license type.
	 */
	private String moduleLabel( LicenseManagerService licenseManagerService ) {
		String result;
		switch( licenseManagerService.getLicensedModule() ) {
			case SoapUIPro:
			case SoapUING:
				result = testLabel;
				break;
			case LoadUI:
				result = performanceLabel;
				break;
			case ServiceV:
				result = virtualizationLabel;
				break;
			case ReadyAPIBundle:
				result = bundleLabel;
				break;
			default:
				result = "";
		}

		return StringUtils.isNullOrEmpty( result ) ? "" : result.concat( separator );
	}

	/**
	 * Only LoadUI licenses that have license info get a suffix; for example, 250 virtual users
	 * give "-250".
	 */
	private String virtualUserSuffix( LicenseManagerService licenseManagerService ) {
		if( LicensedModule.LoadUI.equals( licenseManagerService.getLicensedModule() ) ) {
			ModuleLicenseInfo moduleLicenseInfo = licenseManagerService.getLicenseInfo();
			if( moduleLicenseInfo != null ) {
				int maxVirtualUserCount = LicenseProperties.getLoadUIMaxVirtualUserCount( moduleLicenseInfo );
				return separator.concat( String.valueOf( maxVirtualUserCount ) );
			}
		}
		return "";
	}

	private String uniqueUserId() {
		return AnalyticsUtils.getOrCreateUniqueUserId();
	}

	/**
	 * Each non-trial license becomes its module label, type label, fixed-or-floating text and
	 * suffix, followed by a comma. The final comma is then cut, so entries "A," and "B," give
	 * "A,B", and no entries leave an empty string.
	 */
	private String describeUserLicenses() {
		StringBuilder licenseLinesBuilder = new StringBuilder();
		for( LicenseManagerService licenseManagerService : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers() ) {
			//exclude Trial licenses
			if( ModuleLicenseType.TRIAL.equals( LicenseUtil.getModuleLicenseType( licenseManagerService ) ) ) {
				continue;
			}

			//TEST-PRO-FLOATING
			//PERFORMANCE-PREMIUM-FIXED-250
			licenseLinesBuilder.append( moduleLabel( licenseManagerService ) )
					.append( licenseTypeLabel( licenseManagerService ) )
					.append( describeFixedOrFloating( licenseManagerService ) )
					.append( virtualUserSuffix( licenseManagerService ) )
					.append( listSeparator );
		}

		// Stays -1 only when no license was appended.
		int index = licenseLinesBuilder.lastIndexOf( listSeparator );
		if( -1 != index ) {
			licenseLinesBuilder.delete( index, licenseLinesBuilder.length() );
		}

		return licenseLinesBuilder.toString().toUpperCase();
	}

	/**
	 * An absent or empty property keeps Optimizely enabled. Only a case-insensitive "true"
	 * disables it, so a value like "yes" leaves it enabled.
	 */
	private void readDisabledFlag() {
		String property = System.getProperty( "OptimizelyDisabled" );
		if( StringUtils.isNullOrEmpty( property ) ) {
			optimizelyEnabled = true;
			return;
		}
		optimizelyEnabled = !Boolean.parseBoolean( property );
	}

	/**
	 * The Web load counts as failed on an exception, a null client or a client without config. Any
	 * half-built client is closed before the replacement is built from the bundled datafile.
	 */
	private void initOptimizelyClient() {
		boolean loadFromWebFailed = false;
		try {
			optimizelyClient = OptimizelyFactory.newDefaultInstance( sdkKey );
			loadFromWebFailed = (null == optimizelyClient || null == optimizelyClient.getOptimizelyConfig());
		} catch( Exception e ) {
			Logging.logError( e );
			loadFromWebFailed = true;
		}

		if( loadFromWebFailed ) {
			Logging.log( configWebFailMessage );
			if( optimizelyClient != null ) {
				optimizelyClient.close();
			}
			optimizelyClient = com.optimizely.ab.Optimizely.builder()
					.withDatafile( loadLocalConfig() )
					.build();
		}
	}

	private void chooseSdkKey() {
		if( isDevMode() ) {
			sdkKey = devSdkKey;
		} else {
			sdkKey = prodSdkKey;
		}
	}

	/**
	 * As in readDisabledFlag, only a case-insensitive "true" selects the dev key.
	 */
	private boolean isDevMode() {
		String property = System.getProperty( "OptimizelyDevMode" );
		if( StringUtils.isNullOrEmpty( property ) ) {
			return false;
		}
		return Boolean.parseBoolean( property );
	}

	private boolean isFeatureEnabled( String featureKey ) {
		return this.isFeatureEnabledForUser( featureKey, uniqueUserId() );
	}

	/**
	 * Refreshes the trial, license and last-seen attributes before each query so targeting sees
	 * the current license state; the employee flag is not refreshed here.
	 */
	private boolean isFeatureEnabledForUser( String featureKey, String userId ) {
		refreshLicenseAttributes();
		return optimizelyClient.isFeatureEnabled( featureKey, userId, attributes );
	}

	/**
	 * Returns true once some manager has license info and LicenseUtil.hasLicenseWithSBemail is
	 * true; with no managers it returns false.
	 */
	private boolean hasSmartBearEmailLicense() {
		for( LicenseManagerService licenseManagerService : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers() ) {
			if( licenseManagerService.getLicenseInfo() != null ) {
				if( LicenseUtil.hasLicenseWithSBemail() ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True unless some manager reports the PRO type; an empty manager list gives true.
	 */
	private Boolean hasNoProLicense() {
		for( LicenseManagerService licenseManagerService : LicenseManagerServiceFactory.getInstance().getReadyApiLicenseManagers() ) {
			if( ModuleLicenseType.PRO.equals( LicenseUtil.getModuleLicenseType( licenseManagerService ) ) ) {
				return false;
			}
		}
		return true;
	}

	private void refreshLicenseAttributes() {
		recordTrialFlag();
		recordUserLicenses();
		recordLastSeen();
	}

	@Override
	public void completeLicenseDataInitialization() {
		this.licenseDataCompleted = true;
		recordTrialFlag();
		recordUserLicenses();
		recordEmployeeFlag();
	}

	@Override
	public boolean isAmfEnabled() {
		if( !isEnabled() ) {
			return true;
		} else if( isFeatureEnabled( OptimizelyFeatures.PROTOCOL_AMF ) ) {
			return true;
		} else {
			return WorkspaceUtils.getInstance().isContainsAmfTestSteps();
		}
	}

	public boolean isImportAsyncApiEnabled() {
		if( !isEnabled() ) {
			return true;
		}
		return isFeatureEnabled( OptimizelyFeatures.IMPORT_ASYNC_API );
	}

	@Override
	public boolean isMultiConfigurationRestEnabled() {
		// Asks the client even when the disabled property is set, unlike the checks that test
		// isEnabled first.
		return isFeatureEnabled( OptimizelyFeatures.MULTI_CONFIGURATION_REST_SUPPORT );
	}

	public boolean isThemeEnabled() {
		if( !isEnabled() ) {
			return true;
		}
		return isFeatureEnabled( OptimizelyFeatures.USE_THEME );
	}

	public boolean isGrpcSupportEnabled() {
		if( !isEnabled() ) {
			return true;
		}
		return isFeatureEnabled( OptimizelyFeatures.GRPC_SUPPORT );
	}

	public boolean isDataAssertionEnabled() {
		if( !isEnabled() ) {
			return true;
		}
		return isFeatureEnabled( OptimizelyFeatures.DATA_ASSERTION );
	}

	public boolean isEnabled() {
		return optimizelyEnabled;
	}

	public boolean isLegacyPageEndpoints() {
		// Also queries the client whether or not the disabled property is set.
		return isFeatureEnabled( OptimizelyFeatures.PAGE_ENDPOINTS_LEGACY );
	}

}
