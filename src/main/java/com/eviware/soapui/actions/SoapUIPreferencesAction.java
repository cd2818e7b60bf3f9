/*
 * Builds the preferences dialog anew on each show from the current global settings: a proxy page,
 * a virtualization page, and an integrations page hosting every registered Prefs. Each Page keeps
 * savers that write its fields back; OK runs them all and then reapplies the proxy, while Cancel
 * only disposes, so nothing typed in that opening reaches the settings. The single shared instance
 * holds the registered Prefs list, which callers of getPrefs may extend before the next opening.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.actions.git.GitPrefs;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The preferences dialog: one tab per settings page, each field bound to a key of the global
 * settings. show(page) opens it on that page; OK writes every page back, Cancel writes nothing.
 */
public class SoapUIPreferencesAction extends AbstractAction
{
	public static final String PROXY_SETTINGS = "Proxy Settings";
	public static final String VIRT_TRANSACTION_LOG_SETTINGS = "Virtualization";

	public static final String INTEGRATIONS = "Integrations";

	private static final SoapUIPreferencesAction instance = new SoapUIPreferencesAction();

	/**
	 * A mutable copy, since a List.of list cannot be added to; each opening builds its pages from
	 * the list as it stands then.
	 */
	private final List<Prefs> prefs = new ArrayList<>( List.of( new GitPrefs(), new ZephyrPrefs() ) );

	private SoapUIPreferencesAction()
	{
		super( "Preferences" );
		putValue( SHORT_DESCRIPTION, "Sets global preferences" );
	}

	public static SoapUIPreferencesAction getInstance()
	{
		return instance;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		show( PROXY_SETTINGS );
	}

	public void show( String page )
	{
		Settings settings = ApplicationEnvironment.getSettings();
		// Insertion order is the tab order: proxy, virtualization, integrations.
		Map<String, Page> pages = new LinkedHashMap<>();
		pages.put( PROXY_SETTINGS, buildProxyPage( settings ) );
		pages.put( VIRT_TRANSACTION_LOG_SETTINGS, buildVirtPage( settings ) );
		GroupedPrefsList prefsList = new GroupedPrefsList( prefs );
		pages.put( INTEGRATIONS, buildPrefsPage( prefsList, settings ) );

		// Modal, so setVisible at the end blocks until OK or Cancel disposes the dialog.
		final JDialog dialog = new JDialog( UISupport.getMainFrame(), "Preferences", true );
		JTabbedPane tabs = new JTabbedPane();
		for( Map.Entry<String, Page> entry : pages.entrySet() )
			tabs.addTab( entry.getKey(), entry.getValue().panel );
		// page may name a tab or the title of one Prefs; a Prefs title opens the integrations tab
		// with that entry selected in the list, and any other name leaves the first tab showing.
		if( pages.containsKey( page ) )
			tabs.setSelectedComponent( pages.get( page ).panel );
		else if( prefs.stream().anyMatch( p -> p.getTitle().equals( page ) ) )
		{
			tabs.setSelectedComponent( pages.get( INTEGRATIONS ).panel );
			prefsList.setSelectedValue( page, true );
		}

		JButton ok = new JButton( new AbstractAction( "OK" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Pages save in tab order; a bad transaction log limit shows an error, but the
				// other values are still saved and the dialog still closes.
				for( Page p : pages.values() )
					p.save();
				// the proxy settings take effect at once, and the toolbar button shows them
				ProxyUtils.updateProxyFromSettings();
				ApplyProxyToolbarButton.updateProxyButtonAndTooltip();
				dialog.dispose();
			}
		} );
		JButton cancel = new JButton( new AbstractAction( "Cancel" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				dialog.dispose();
			}
		} );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( ok );
		buttons.add( cancel );

		dialog.getContentPane().add( tabs, BorderLayout.CENTER );
		dialog.getContentPane().add( buttons, BorderLayout.SOUTH );
		dialog.getRootPane().setDefaultButton( ok );
		dialog.pack();
		dialog.setLocationRelativeTo( UISupport.getMainFrame() );
		dialog.setVisible( true );
	}

	public List<Prefs> getPrefs()
	{
		return prefs;
	}

	/**
	 * The pages of the {@link Prefs} kind: their list at the left, the form of the selected one at
	 * the right. Each form is filled from the settings when the dialog opens and written back on OK.
	 */
	private Page buildPrefsPage( GroupedPrefsList prefsList, Settings settings )
	{
		Page page = new Page();
		CardLayout cards = new CardLayout();
		JPanel forms = new JPanel( cards );
		// Each form is filled now and read back by its saver on OK; its card is named by the
		// title, which is how the selection listener finds it.
		for( Prefs pref : prefs )
		{
			forms.add( pref.getForm().getPanel(), pref.getTitle() );
			pref.setFormValues( settings );
			page.savers.add( pref::getFormValues );
		}
		prefsList.addListSelectionListener( e -> {
			if( prefsList.getSelected() != null )
				cards.show( forms, prefsList.getSelected().getTitle() );
		} );
		// Shows the form of an entry already selected when the page is built; later selections go
		// through the listener.
		if( prefsList.getSelected() != null )
			cards.show( forms, prefsList.getSelected().getTitle() );
		page.panel.setLayout( new BorderLayout( 8, 0 ) );
		page.panel.add( prefsList, BorderLayout.WEST );
		page.panel.add( forms, BorderLayout.CENTER );
		return page;
	}

	private static Page buildProxyPage( Settings settings )
	{
		Page page = new Page();
		page.checkBox( "Use a proxy", ProxySettings.ENABLE_PROXY, settings );
		page.text( "Host", ProxySettings.HOST, settings, new JTextField( 25 ) );
		page.text( "Port", ProxySettings.PORT, settings, new JTextField( 6 ) );
		page.text( "Username", ProxySettings.USERNAME, settings, new JTextField( 25 ) );
		page.text( "Password", ProxySettings.PASSWORD, settings, new JPasswordField( 25 ) );
		page.text( "Excludes", ProxySettings.EXCLUDES, settings, new JTextField( 25 ) );
		return page;
	}

	private static Page buildVirtPage( Settings settings )
	{
		Page page = new Page();
		// Shows the stored limit, or 25 when none is set; the saver trims and parses it, so " 50 "
		// stores 50, while "abc" keeps the old value and shows an error.
		final JTextField limit = new JTextField( String.valueOf( settings.getLong( VirtTransactionLogPrefs.LIMIT, 25 ) ), 8 );
		page.row( "Transaction log limit", limit );
		page.savers.add( s -> {
			try
			{
				settings.setLong( VirtTransactionLogPrefs.LIMIT, Long.parseLong( limit.getText().trim() ) );
			}
			catch( NumberFormatException e )
			{
				UISupport.showErrorMessage( "Transaction log limit must be a whole number" );
			}
		} );
		page.checkBox( "Type casting of magic strings in conditional matches", VirtTransactionLogPrefs.CONDITIONAL_MATCH_MAGIC_STRINGS_TYPE_CASTING, settings );
		page.checkBox( "Default response per signature", VirtTransactionLogPrefs.DEFAULT_RESPONSE_PER_SIGNATURE, settings );
		return page;
	}

	private static class Page
	{
		private final JPanel panel = new JPanel( new GridBagLayout() );
		/**
		 * Each saver writes one field back; save runs them with the settings read when the page
		 * was made.
		 */
		private final List<Consumer<Settings>> savers = new ArrayList<>();
		private final Settings settings = ApplicationEnvironment.getSettings();
		private int rows;

		Page()
		{
			panel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
		}

		void row( String label, JComponent field )
		{
			GridBagConstraints c = new GridBagConstraints();
			// rows++ gives each call its own grid row, with the label at its start and the field
			// in column 1, left-aligned.
			c.gridy = rows++;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets( 4, 4, 4, 8 );
			panel.add( new JLabel( label ), c );
			c.gridx = 1;
			panel.add( field, c );
		}

		void text( String label, final String key, Settings settings, final JTextField field )
		{
			// Empty when the key is unset; the text is saved as typed, untrimmed, so the port is
			// stored as a string too.
			field.setText( settings.getString( key, "" ) );
			row( label, field );
			savers.add( s -> s.setString( key, field.getText() ) );
		}

		void checkBox( String label, final String key, Settings settings )
		{
			final JCheckBox box = new JCheckBox();
			// Unchecked when the key is unset.
			box.setSelected( settings.getBoolean( key, false ) );
			row( label, box );
			savers.add( s -> s.setBoolean( key, box.isSelected() ) );
		}

		void save()
		{
			for( Consumer<Settings> saver : savers )
				saver.accept( settings );
		}
	}
}
