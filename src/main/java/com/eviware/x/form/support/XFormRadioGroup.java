package com.eviware.x.form.support;

import com.eviware.x.impl.swing.AbstractSwingXFormField;

import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A row of radio buttons, one per option; its value is the text of the chosen option.
 */
public class XFormRadioGroup extends AbstractSwingXFormField<JPanel>
{
	private final String[] values;
	private final JRadioButton[] buttons;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private String selected;

	public XFormRadioGroup( String[] values )
	{
		super( new JPanel() );
		getComponent().setLayout( new BoxLayout( getComponent(), BoxLayout.X_AXIS ) );
		this.values = values.clone();
		buttons = new JRadioButton[values.length];
		for( int i = 0; i < values.length; i++ )
		{
			JRadioButton button = new JRadioButton( values[i] );
			String value = values[i];
			button.addItemListener( e -> {
				if( e.getStateChange() == ItemEvent.SELECTED )
				{
					String oldValue = selected;
					selected = value;
					fireValueChanged( value, oldValue );
				}
			} );
			buttonGroup.add( button );
			getComponent().add( button );
			buttons[i] = button;
		}
	}

	@Override
	public String getValue()
	{
		return selected;
	}

	/**
	 * A value that is none of the options leaves no option chosen.
	 */
	@Override
	public void setValue( String value )
	{
		int index = Arrays.asList( values ).indexOf( value );
		if( index >= 0 )
			buttons[index].setSelected( true );
		else
		{
			buttonGroup.clearSelection();
			selected = null;
		}
	}

	/**
	 * @return the position of the chosen option, or -1 when none is chosen
	 */
	public int getSelectedIndex()
	{
		return Arrays.asList( values ).indexOf( selected );
	}

	/**
	 * Enables or disables the buttons of the options named; the others stay as they are.
	 */
	public void setEnabledOptions( String[] options, boolean enabled )
	{
		List<String> optionList = Arrays.asList( options );
		for( JRadioButton button : buttons )
			if( optionList.contains( button.getText() ) )
				button.setEnabled( enabled );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		for( JRadioButton button : buttons )
			button.setEnabled( enabled );
	}
}
