package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Desktop panel of a model item with a header: the header toolbar (the item's name, room for
 * buttons in the cells after it), the toolbar below it, and the view container filling the rest.
 * Follows renames of the item.
 */
public abstract class ModelItemHeaderDesktopPanel<T extends ModelItem> extends JPanel implements DesktopPanel,
		PropertyChangeListener
{
	public static final Color TEST_STEP_TOOLBAR_BACKGROUND_COLOR = new Color( 0xF4F6F8 );

	private final T modelItem;
	private JLabel nameLabel;

	protected ModelItemHeaderDesktopPanel( T modelItem )
	{
		this.modelItem = modelItem;
		modelItem.addPropertyChangeListener( this );
	}

	/**
	 * Lays the header toolbar, the toolbar (when there is one) and the view container out in rows.
	 */
	protected void buildDesktopPanelUI()
	{
		setLayout( desktopPanelLayout() );
		add( buildHeaderToolbar(), "growx" );
		Component toolbar = buildToolbar();
		add( toolbar != null ? toolbar : new JPanel(), "growx" );
		add( buildViewContainer(), "grow" );
	}

	protected MigLayout desktopPanelLayout()
	{
		return new MigLayout( "wrap, ins 0", "0[grow,fill]0", "0[]0[]0[grow,fill]0" );
	}

	protected JPanel buildHeaderToolbar()
	{
		JPanel headerPanel = new JPanel( new MigLayout( "ins 5 10 5 10", "[][grow][][]", "[]" ) );
		headerPanel.setBorder( createLeftMatteBorder() );
		nameLabel = new JLabel( modelItem.getName() );
		nameLabel.setFont( GlobalStyles.Fonts.createRegular( 14 ) );
		headerPanel.add( nameLabel, "cell 0 0" );
		return headerPanel;
	}

	protected Component buildToolbar()
	{
		return null;
	}

	protected Component buildViewContainer()
	{
		return new JPanel();
	}

	protected Border createLeftMatteBorder()
	{
		return BorderFactory.createMatteBorder( 0, 1, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR );
	}

	@Override
	public void propertyChange( PropertyChangeEvent e )
	{
		if( AbstractWsdlModelItem.NAME_PROPERTY.equals( e.getPropertyName() ) && nameLabel != null )
			nameLabel.setText( String.valueOf( e.getNewValue() ) );
	}

	public T getModelItem()
	{
		return modelItem;
	}

	protected String getModelItemSimpleName()
	{
		return modelItem.getClass().getSimpleName();
	}

	/**
	 * True while this panel is the one the desktop shows.
	 */
	protected boolean isDesktopPanelVisible()
	{
		SoapUIDesktop desktop = ApplicationEnvironment.getDesktop();
		return desktop != null && desktop.isVisible( this );
	}

	@Override
	public String getTitle()
	{
		return modelItem.getName();
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public boolean onClose( boolean canCancel )
	{
		modelItem.removePropertyChangeListener( this );
		return true;
	}
}
