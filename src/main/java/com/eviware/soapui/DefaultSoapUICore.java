package com.eviware.soapui;

import java.io.File;
import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.eviware.soapui.config.SettingsConfig;
import com.eviware.soapui.impl.settings.XmlBeansSettingsImpl;
import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.optimizely.Optimizely;
import com.welvitro.ready.core.optimizely.StubOptimizelyManager;

/**
 * A core whose global settings are kept in a settings file (a <code>soapui-settings</code> element
 * holding <code>setting</code> elements). Without a file, or when the file does not exist yet, the
 * settings start empty; {@link #saveSettings()} writes them to the file.
 */
public class DefaultSoapUICore implements SoapUICore
{
	private static final Logger log = LoggerFactory.getLogger( DefaultSoapUICore.class );
	private static final QName SETTINGS_ELEMENT = new QName( "http://eviware.com/soapui/config", "soapui-settings" );

	private static final String EXTENSION_DIR = "ext";

	private final String settingsFile;
	private final SettingsConfig settingsConfig;
	private final Settings settings;
	private SoapUIExtensionClassLoader extensionClassLoader;

	public DefaultSoapUICore( String settingsFile )
	{
		this.settingsFile = settingsFile;
		this.settingsConfig = loadSettings( settingsFile );
		this.settings = new XmlBeansSettingsImpl( null, null, settingsConfig );
	}

	private static SettingsConfig loadSettings( String settingsFile )
	{
		if( settingsFile != null )
		{
			File file = new File( settingsFile );
			if( file.exists() )
			{
				try
				{
					// the soapui-settings element is dropped, its setting elements are the content
					return SettingsConfig.Factory.parse( file, new XmlOptions().setLoadReplaceDocumentElement( null ) );
				}
				catch( XmlException | IOException e )
				{
					log.error( "Could not read settings from {}; starting with empty settings", file, e );
				}
			}
		}
		return SettingsConfig.Factory.newInstance();
	}

	public Settings getSettings()
	{
		return settings;
	}

	/**
	 * Made on first use from the jars in the <code>ext</code> folder of the installation.
	 */
	public synchronized SoapUIExtensionClassLoader getExtensionClassLoader()
	{
		if( extensionClassLoader == null )
		{
			File extensionDir = ReadyApiPaths.readyApiHomeDir().resolve( EXTENSION_DIR ).toFile();
			extensionClassLoader = new SoapUIExtensionClassLoader( extensionDir, DefaultSoapUICore.class.getClassLoader() );
		}
		return extensionClassLoader;
	}

	/**
	 * This core has no feature-flag service, so the stub flags apply (the cores that connect to
	 * the flag service override this).
	 */
	public Optimizely getOptimizelyManager()
	{
		return StubOptimizelyManager.getInstance();
	}

	/**
	 * Writes the settings to the settings file; without a file there is nothing to write.
	 */
	public void saveSettings() throws IOException
	{
		if( settingsFile == null )
			return;
		File file = new File( settingsFile );
		if( file.getParentFile() != null )
			file.getParentFile().mkdirs();
		settingsConfig.save( file, new XmlOptions().setSaveSyntheticDocumentElement( SETTINGS_ELEMENT ).setSavePrettyPrint() );
	}
}
