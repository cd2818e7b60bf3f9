package com.eviware.soapui.export;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.xmlbeans.XmlException;

/**
 * Writes a project into a zip archive holding its project file, and reads the project file back
 * out of such an archive.
 */
public class ProjectExporter
{
	public static final String DEFAULT_PROJECT_FILE_NAME = "ready-api-project.xml";

	/**
	 * Changes the copy of the project that goes into the archive; false when the project cannot be
	 * exported this way.
	 */
	public interface ProjectFilter<T>
	{
		boolean filterProject( T project );
	}

	private final WsdlProjectPro project;
	private String projectFileName = DEFAULT_PROJECT_FILE_NAME;

	public ProjectExporter( WsdlProjectPro project )
	{
		this.project = project;
	}

	public void setProjectFileName( String projectFileName )
	{
		this.projectFileName = projectFileName;
	}

	public void exportProject( String zipPath, ProjectFilter<WsdlProjectPro> filter ) throws IOException, XmlException
	{
		exportProject( zipPath, filter, null );
	}

	/**
	 * A copy of the project (opened with the password, if any) is filtered and written into the zip
	 * as the only entry; the project itself stays as it is.
	 */
	public void exportProject( String zipPath, ProjectFilter<WsdlProjectPro> filter, String password ) throws IOException, XmlException
	{
		File copyFile = File.createTempFile( "project-export-", ".xml" );
		try
		{
			project.getProjectDocumentToSave( true, true ).save( copyFile );
			WsdlProjectPro copy = new WsdlProjectPro( copyFile.getAbsolutePath(), password );
			try
			{
				if( filter != null && !filter.filterProject( copy ) )
				{
					throw new IOException( "Project [" + project.getName() + "] could not be filtered for export" );
				}
				try( OutputStream out = new FileOutputStream( zipPath ); ZipOutputStream zip = new ZipOutputStream( out ) )
				{
					zip.putNextEntry( new ZipEntry( projectFileName ) );
					copy.writeTo( zip );
					zip.closeEntry();
				}
			}
			finally
			{
				copy.release();
			}
		}
		finally
		{
			Files.deleteIfExists( copyFile.toPath() );
		}
	}

	/**
	 * The project file of an exported archive, written to a temporary file: the entry named like
	 * the default project file, else the first XML entry.
	 */
	public static File extractReadyApiProjectFromProjectZip( InputStream input ) throws IOException
	{
		File projectFile = null;
		try( ZipInputStream zip = new ZipInputStream( input ) )
		{
			ZipEntry entry;
			while( ( entry = zip.getNextEntry() ) != null )
			{
				String name = entry.getName();
				if( entry.isDirectory() || !name.toLowerCase().endsWith( ".xml" ) )
				{
					continue;
				}
				boolean defaultName = name.equals( DEFAULT_PROJECT_FILE_NAME );
				if( projectFile == null || defaultName )
				{
					if( projectFile == null )
					{
						projectFile = File.createTempFile( "ready-api-project-", ".xml" );
						projectFile.deleteOnExit();
					}
					Files.copy( zip, projectFile.toPath(), StandardCopyOption.REPLACE_EXISTING );
					if( defaultName )
					{
						break;
					}
				}
			}
		}
		if( projectFile == null )
		{
			throw new IOException( "The archive holds no project file" );
		}
		return projectFile;
	}
}
