/*
 * Keeps the list of projects the desktop knows and stores it in a workspace XML file. The
 * constructor reads that file if it exists. A parse failure marks it unreadable; a project that
 * fails to open is skipped. createProject and importProject both go through addProject, which
 * writes the whole file again and only then tells the workspace listeners. The name and the
 * project list are the state shared by load, save and the model methods.
 */
package com.eviware.soapui.impl;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceListener;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The projects the desktop knows, kept in a workspace file: a workspace element with its name and
 * one project element per project file. The file is written whenever a project is added or removed.
 * A project whose file cannot be read when the workspace opens is left out (and logged).
 */
public class WorkspaceImpl implements Workspace
{
	private static final Logger log = LoggerFactory.getLogger( WorkspaceImpl.class );
	private static final String DEFAULT_NAME = "Projects";

	/**
	 * The workspace file; its absolute path is both getPath and getId.
	 */
	private final File file;
	/**
	 * Set only when the file existed but could not be parsed; save reads it once to back up the
	 * old file and then clears it.
	 */
	private boolean unreadable;
	private String name = DEFAULT_NAME;
	private final List<WsdlProject> projects = new ArrayList<>();
	/**
	 * Copy-on-write, so a listener may add or remove listeners while projectAdded is being sent
	 * without disturbing that loop.
	 */
	private final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<>();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );

	public WorkspaceImpl( String path )
	{
		this.file = new File( path );
		// With no file yet, the workspace starts empty under the default name, and the first save
		// creates the file.
		if( file.exists() )
			load();
	}

	/**
	 * Keeps the name attribute if present. Opens one project for each project element, whose text
	 * is the project path. A project that throws is logged and left out, so the others still load.
	 * If parsing fails, the name stays the default, no projects are loaded and the file is marked
	 * unreadable.
	 */
	private void load()
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file );
			Element root = document.getDocumentElement();
			if( root.hasAttribute( "name" ) )
				name = root.getAttribute( "name" );
			// getElementsByTagName matches at any depth under the root, not only direct children.
			NodeList projectElements = root.getElementsByTagName( "project" );
			for( int i = 0; i < projectElements.getLength(); i++ )
			{
				String projectPath = ( ( Element )projectElements.item( i ) ).getTextContent();
				try
				{
					WsdlProject project = new WsdlProjectPro( projectPath );
					project.setWorkspace( this );
					projects.add( project );
				}
				catch( Exception e )
				{
					log.warn( "Could not open project [{}] of the workspace", projectPath, e );
				}
			}
		}
		catch( Exception e )
		{
			unreadable = true;
			log.error( "Could not read workspace file [{}]", file, e );
		}
	}

	/**
	 * Writes the workspace file: its name and the paths of the projects that have a file.
	 */
	public void save() throws IOException
	{
		// A workspace file that could not be read is kept beside the new one, not overwritten.
		if( unreadable && file.exists() )
			Files.copy( file.toPath(), new File( file.getPath() + ".bak" ).toPath(), StandardCopyOption.REPLACE_EXISTING );
		// Cleared after the backup, so a later save in the same session does not copy the newly
		// written file over the .bak.
		unreadable = false;
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement( "workspace" );
			root.setAttribute( "name", name );
			document.appendChild( root );
			for( WsdlProject project : projects )
			{
				// Projects without a path are left out of the file, so they are not reopened next
				// time.
				if( project.getPath() != null )
				{
					Element projectElement = document.createElement( "project" );
					projectElement.setTextContent( project.getPath() );
					root.appendChild( projectElement );
				}
			}
			// A bare file name has no parent, hence the null check; otherwise missing folders are
			// created before writing.
			if( file.getParentFile() != null )
				file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
			transformer.transform( new DOMSource( document ), new StreamResult( file ) );
		}
		catch( Exception e )
		{
			// Parser and transformer errors alike reach callers as one IOException naming the
			// file.
			throw new IOException( "Could not write workspace file [" + file + "]", e );
		}
	}

	/**
	 * A new empty project with the given name, saved to the given file and added to the workspace.
	 */
	public WsdlProject createProject( String projectName, File projectFile ) throws IOException
	{
		WsdlProject project = new WsdlProjectPro();
		project.setName( projectName );
		// Saved first, then added; addProject writes the workspace file, which lists only projects
		// whose getPath is not null.
		project.saveIn( projectFile );
		addProject( project );
		return project;
	}

	/**
	 * Opens the project file and adds the project to the workspace.
	 */
	public WsdlProject importProject( String path ) throws IOException
	{
		WsdlProject project;
		try
		{
			project = new WsdlProjectPro( path );
		}
		catch( org.apache.xmlbeans.XmlException e )
		{
			// Only an XmlException is turned into an IOException naming the path; nothing is added
			// in that case.
			throw new IOException( "Not a project file: " + path, e );
		}
		addProject( project );
		return project;
	}

	/**
	 * Order matters. The project is linked to this workspace and listed, then the file is saved,
	 * and only then are listeners told. If save throws, the project stays in the list and no
	 * listener hears of it.
	 */
	private void addProject( WsdlProject project ) throws IOException
	{
		project.setWorkspace( this );
		projects.add( project );
		save();
		for( WorkspaceListener listener : listeners )
			listener.projectAdded( project );
	}

	@Override
	public List<WsdlProject> getProjectList()
	{
		// A copy, so callers cannot change the workspace's own list.
		return new ArrayList<>( projects );
	}

	public String getPath()
	{
		return file.getAbsolutePath();
	}

	public void addWorkspaceListener( WorkspaceListener listener )
	{
		listeners.add( listener );
	}

	public void removeWorkspaceListener( WorkspaceListener listener )
	{
		listeners.remove( listener );
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getId()
	{
		return file.getAbsolutePath();
	}

	@Override
	public Icon getIcon()
	{
		return UISupport.createImageIcon( "/workspace.png" );
	}

	@Override
	public String getDescription()
	{
		return name;
	}

	/**
	 * The workspace has no settings of its own: they are the program's.
	 */
	@Override
	public Settings getSettings()
	{
		return ApplicationEnvironment.getSettings();
	}

	@Override
	public List<? extends ModelItem> getChildren()
	{
		return getProjectList();
	}

	@Override
	public ModelItem getParent()
	{
		// The workspace is the root of the model tree, so it has no parent.
		return null;
	}

	@Override
	public void addPropertyChangeListener( String propertyName, PropertyChangeListener listener )
	{
		propertyChangeSupport.addPropertyChangeListener( propertyName, listener );
	}

	@Override
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.addPropertyChangeListener( listener );
	}

	@Override
	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.removePropertyChangeListener( listener );
	}

	@Override
	public void removePropertyChangeListener( String propertyName, PropertyChangeListener listener )
	{
		propertyChangeSupport.removePropertyChangeListener( propertyName, listener );
	}
}
