package com.eviware.soapui.support.onboarding;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The welcome window of a module: what the module is for, a button that runs its quick-create
 * action and, when there is one, a link to its tutorial. On the first start of the program the
 * tutorial comes first. "Do not show again" is stored per screen in the settings.
 */
public abstract class IntroScreen
{
	private static final String HIDDEN_SETTING_PREFIX = IntroScreen.class.getSimpleName() + "@hidden-";

	private final boolean readyApiWasStarted;
	private final Action quickCreateAction;
	private final String tutorial;

	protected IntroScreen( boolean readyApiWasStarted, Action quickCreateAction, String tutorial )
	{
		this.readyApiWasStarted = readyApiWasStarted;
		this.quickCreateAction = quickCreateAction;
		this.tutorial = tutorial;
	}

	protected abstract String getTitle();

	protected abstract String getDescription();

	private String hiddenSetting()
	{
		return HIDDEN_SETTING_PREFIX + getClass().getSimpleName();
	}

	public boolean isHidden()
	{
		return ApplicationEnvironment.getSettings().getBoolean( hiddenSetting(), false );
	}

	/**
	 * Opens the screen over the owner, unless the user asked not to see it again.
	 */
	public void show( Window owner )
	{
		if( isHidden() )
			return;

		JDialog dialog = new JDialog( owner, getTitle() );
		JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
		content.setBorder( BorderFactory.createEmptyBorder( 16, 16, 16, 16 ) );
		content.add( new JLabel( "<html>" + getDescription() + "</html>" ), BorderLayout.NORTH );

		JPanel actions = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		if( tutorial != null && !readyApiWasStarted )
			actions.add( UISupport.createLabelLink( tutorial, "Start the tutorial" ) );
		JButton createButton = new JButton( quickCreateAction );
		createButton.addActionListener( e -> dialog.dispose() );
		actions.add( createButton );
		if( tutorial != null && readyApiWasStarted )
			actions.add( UISupport.createLabelLink( tutorial, "Tutorial" ) );
		content.add( actions, BorderLayout.CENTER );

		JCheckBox doNotShowAgain = new JCheckBox( "Do not show again" );
		doNotShowAgain.addActionListener( e -> ApplicationEnvironment.getSettings().setBoolean( hiddenSetting(),
				doNotShowAgain.isSelected() ) );
		content.add( doNotShowAgain, BorderLayout.SOUTH );

		dialog.setContentPane( content );
		dialog.pack();
		dialog.setLocationRelativeTo( owner );
		dialog.setVisible( true );
	}
}
