/*
 * Builds a header bar with a title on the left and, on the right, a message type combo box, a
 * "View as:" label and a message view combo box. The constructor only stores the request flag;
 * initialize builds the UI through buildUI, whose builder methods subclasses may extend.
 * initialize must run before setTitle, setProperty or getMessageType, because it creates the
 * labels and combo boxes. Every selection in the type model, including the initial one, becomes a
 * property change event for the one listener set with setPropertyChangeListener. setProperty lets
 * other code select a type, even from off the event thread, or enable the type box.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.content.header;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ContentHeaderPanel extends JPanel
{
	private static final String VIEW_AS_TEXT = "View as:";
	public static final String MESSAGE_TYPE_SELECTED_PROPERTY_NAME = "selected_message_type";
	public static final String MESSAGE_TYPE_ENABLE_PROPERTY_NAME = "enable_message_type";

	private JLabel titleLabel;
	private ComboBox messageTypeComboBox;
	private JLabel viewAsLabel;
	private ComboBox messageViewComboBox;

	/**
	 * Only one listener is kept, and setting another replaces it; with none set, events are
	 * dropped.
	 */
	private PropertyChangeListener propertyChangeListener;
	private boolean request;

	protected JPanel buildLeftToolbar()
	{
		// Zero gaps keep the title, and anything a subclass adds after it, flush left.
		JPanel leftToolbar = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		titleLabel = LabelFactory.createTitle( "" );
		titleLabel.setForeground( GlobalStyles.KafkaMessagePanel.HEADER_TITLE_COLOR );
		leftToolbar.add( titleLabel );
		return leftToolbar;
	}

	protected JPanel buildComboboxPanel( ComboBox comboBox )
	{
		// A one-cell GridLayout makes the combo box fill all the space the panel gets.
		JPanel comboboxPanel = new JPanel( new GridLayout() );
		comboboxPanel.add( comboBox );
		return comboboxPanel;
	}

	private ComboBox createMessageComboBox( String name, DefaultComboBoxModel model, int size )
	{
		ComboBox comboBox = ComboBoxFactory.createComboBox( name, model );
		int count = model.getSize();
		// For the type model this selection goes through the overriding setSelectedItem, so a
		// listener set before initialize already gets an event here; for example, types ["A", "B"]
		// fire one event with "A".
		if( count > 0 )
		{
			model.setSelectedItem( model.getElementAt( 0 ) );
		}

		Dimension comboBoxPreferredSize = comboBox.getPreferredSize();
		// The width is forced to the given size, while the height stays as the combo box computed
		// it.
		comboBox.setPreferredSize( new Dimension( size, comboBoxPreferredSize.height ) );

		comboBox.withXSSize();
		comboBox.setEditable( false );
		comboBox.setFont( FontFactory.createBold() );
		// Enabled only when there is a choice to make: zero or one entry leaves it disabled, two
		// or more enable it. MESSAGE_TYPE_ENABLE_PROPERTY_NAME can later change this for the type
		// box.
		comboBox.setEnabled( count > 1 );

		UISupport.addTooltipListener( comboBox, null );
		return comboBox;
	}

	protected void propertyChange( PropertyChangeEvent event )
	{
		if( propertyChangeListener != null )
		{
			propertyChangeListener.propertyChange( event );
		}
	}

	protected JPanel buildRightToolbar( Vector<String> messageTypes, Vector<String> messageViews )
	{
		viewAsLabel = LabelFactory.createSubTitle( VIEW_AS_TEXT );
		viewAsLabel.setOpaque( true );
		viewAsLabel.setForeground( GlobalStyles.Fonts.DISABLE_TEXT_COLOR );
		viewAsLabel.setVerticalAlignment( JLabel.CENTER );

		DefaultComboBoxModel<String> typesModel = new DefaultComboBoxModel<String>( messageTypes )
		{
			@Override
			public void setSelectedItem( Object anObject )
			{
				// The event fires on every call, even when the item is already selected; a null or
				// non-String item fires nothing.
				super.setSelectedItem( anObject );
				if( anObject instanceof String )
				{
					PropertyChangeEvent event = new PropertyChangeEvent( this, MESSAGE_TYPE_SELECTED_PROPERTY_NAME,
							null, ( String )anObject );
					propertyChange( event );
				}
			}
		};
		messageTypeComboBox = createMessageComboBox( "message type", typesModel,
				ScreenHelper.getScaledValue( 178 ) );
		messageViewComboBox = createMessageComboBox( "message view", new DefaultComboBoxModel( messageViews ),
				ScreenHelper.getScaledValue( 97 ) );

		JPanel rightPart = new JPanel();
		rightPart.setLayout( new BoxLayout( rightPart, BoxLayout.LINE_AXIS ) );
		rightPart.add( buildComboboxPanel( messageTypeComboBox ) );
		rightPart.add( Box.createHorizontalStrut( GlobalStyles.Gap.BASE_AND_HALF ) );
		rightPart.add( viewAsLabel );
		rightPart.add( Box.createHorizontalStrut( GlobalStyles.Gap.BASE ) );
		rightPart.add( buildComboboxPanel( messageViewComboBox ) );

		return rightPart;
	}

	protected JPanel buildRightPanel( Vector<String> messageTypes, Vector<String> messageViews )
	{
		JPanel rightPart = buildRightToolbar( messageTypes, messageViews );

		GridBagConstraintsHelper labelHelper = new GridBagConstraintsHelper();
		labelHelper.setAnchor( GridBagConstraints.LINE_END );
		// Weight 1 with horizontal fill gives the toolbar any extra width of the wrapper's single
		// cell.
		labelHelper.setWeights( 1.0F, 0.0F );
		labelHelper.fillHorizontally();

		JPanel rightPanelHelper = new JPanel( new GridBagLayout() );
		rightPanelHelper.add( rightPart, labelHelper );
		return rightPanelHelper;
	}

	protected void buildUI( Vector<String> messageTypes, Vector<String> messageViews )
	{
		setLayout( new BorderLayout() );
		// The left toolbar goes WEST and the right panel EAST, so extra width opens up between
		// them.
		add( buildLeftToolbar(), BorderLayout.WEST );
		add( buildRightPanel( messageTypes, messageViews ), BorderLayout.EAST );
	}

	public ContentHeaderPanel( boolean request )
	{
		this.request = request;
	}

	public void initialize( Vector<String> messageTypes, Vector<String> messageViews )
	{
		buildUI( messageTypes, messageViews );
	}

	public boolean isRequest()
	{
		return request;
	}

	public void setProperty( String name, Object value )
	{
		if( MESSAGE_TYPE_SELECTED_PROPERTY_NAME.equals( name ) )
		{
			// The type box is changed only on the event dispatch thread. From any other thread the
			// change is queued with invokeLater, so getMessageType can still return the old type
			// right after this call.
			if( SwingUtilities.isEventDispatchThread() )
			{
				setSelectedMessageType( ( String )value );
			}
			else
			{
				SwingUtilities.invokeLater( new Runnable()
				{
					@Override
					public void run()
					{
						setSelectedMessageType( ( String )value );
					}
				} );
			}
		}
		else if( MESSAGE_TYPE_ENABLE_PROPERTY_NAME.equals( name ) )
		{
			Boolean value1 = ( Boolean )value;
			// Unlike selection, enabling runs on the caller's thread without being queued.
			messageTypeComboBox.setEnabled( value1 );
		}
	}

	public void setTitle( String text )
	{
		titleLabel.setText( text );
	}

	public String getMessageType()
	{
		return ( String )messageTypeComboBox.getSelectedItem();
	}

	private void setSelectedMessageType( String value )
	{
		messageTypeComboBox.setSelectedItem( value );
		messageTypeComboBox.repaint();
	}

	public void setPropertyChangeListener( PropertyChangeListener listener )
	{
		this.propertyChangeListener = listener;
	}
}
