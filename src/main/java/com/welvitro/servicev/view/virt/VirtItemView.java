/*
 * Builds the editor panel of one virt and keeps its start/stop button and status label in step
 * with whether the virt is running. The constructor assembles the toolbar, then the tabs. The view
 * factory makes each tab's view, and the panel records it so that release can free it. Which tabs
 * appear depends on the item's concrete class and on what it supports. The button toggles the virt
 * through the controller and refreshes at once, and status messages on the injected bus refresh
 * the panel again for changes made elsewhere.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.servicev.SvpModule.LocalTransactionLogFeed;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.editor.AfterRequestScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.editor.OnRequestScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.editor.StartScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.editor.StopScriptGroovyEditorModel;
import com.welvitro.servicev.core.virt.AbstractVirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;
import com.welvitro.servicev.event.VirtStatusChangedMessage;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The editor of one virt: a toolbar that starts and stops it through its controller (a start the
 * engine refuses is reported by the controller), and tabs for its setup, behaviour, data sources,
 * transaction log, assertion results and lifecycle scripts. Tabs that do not apply to the kind of
 * virt (a deployed one has no local setup, log or scripts) are left out.
 */
public class VirtItemView extends JPanel implements Releasable
{
	/**
	 * Labels of the start/stop button; updateRunningState picks one from the item's running state.
	 */
	public static final String START = "Start";
	public static final String STOP = "Stop";
	public static final String SETUP_TAB = "Setup";
	public static final String BEHAVIOR_TAB = "Behavior";
	public static final String DATA_SOURCES_TAB = "Data Sources";
	public static final String TRANSACTION_LOG_TAB = "Transaction Log";
	public static final String ASSERTIONS_TAB = "Assertions";
	public static final String SCRIPTS_TAB = "Scripts";
	/**
	 * Registry key of the deploy action; if the registry has nothing under it, the toolbar has no
	 * deploy button.
	 */
	static final String DEPLOY_ACTION_ID = "VirtDeployAction";

	private final SoapUIActionRegistry actionRegistry;
	private final SvpViewFactory viewFactory;
	private final AbstractVirtItem item;
	private final VirtController controller;
	private final BuyOrTrialAction buyOrTrialAction;
	private final Set<LocalVirtResourcesProvider> resourcesProviders;
	private final ReadyApiEventBus eventBus;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JButton startStopButton = new JButton( START );
	private final JLabel statusLabel = new JLabel();
	/**
	 * Every view handed to addTab, so that release can release those that are Releasable.
	 */
	private final List<Object> views = new ArrayList<>();
	/**
	 * Set only when a transaction log tab is built, and null otherwise; release unregisters it
	 * from the global bus.
	 */
	private LocalTransactionLogFeed transactionLogFeed;

	public VirtItemView( SoapUIActionRegistry actionRegistry, SvpViewFactory viewFactory, AbstractVirtItem item,
			VirtController controller, BuyOrTrialAction buyOrTrialAction, Set<LocalVirtResourcesProvider> resourcesProviders,
			ReadyApiEventBus eventBus )
	{
		super( new BorderLayout() );
		this.actionRegistry = actionRegistry;
		this.viewFactory = viewFactory;
		this.item = item;
		this.controller = controller;
		this.buyOrTrialAction = buyOrTrialAction;
		this.resourcesProviders = resourcesProviders;
		this.eventBus = eventBus;

		add( buildToolbar(), BorderLayout.NORTH );
		buildTabs();
		add( tabs, BorderLayout.CENTER );
		// Sets the first button text and status from the item, before any status message has
		// arrived.
		updateRunningState();
		// the bus holds its listeners weakly: the view lives as long as it is shown
		eventBus.register( this );
	}

	private JToolBar buildToolbar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable( false );
		startStopButton.addActionListener( e -> toggleRunning() );
		toolbar.add( startStopButton );
		// Only a local virt has a mock service to act on. For any other item the target is null,
		// so no deploy action is looked up and the purchase button gets a null target.
		ModelItem target = item instanceof LocalVirtItem ? ( ( LocalVirtItem<?> )item ).getMockService() : null;
		SoapUIAction<?> deployAction = target == null ? null : actionRegistry.getAction( DEPLOY_ACTION_ID );
		if( deployAction != null )
			toolbar.add( actionButton( deployAction, target ) );
		toolbar.add( actionButton( buyOrTrialAction, target ) );
		toolbar.addSeparator();
		toolbar.add( statusLabel );
		return toolbar;
	}

	private static JButton actionButton( SoapUIAction<?> action, ModelItem target )
	{
		// The delegate runs the SoapUI action against the target when the button is pressed;
		// putting NAME gives the button the action's name as its label.
		SwingActionDelegate delegate = new SwingActionDelegate( action, null, target );
		delegate.putValue( Action.NAME, action.getName() );
		return new JButton( delegate );
	}

	private void buildTabs()
	{
		// Null for any item that is none of the four local kinds, which then gets no Setup tab.
		Object setupView = buildSetupView();
		if( setupView != null )
			addTab( SETUP_TAB, setupView );
		Virt<?, ?> virt = item.getVirt();
		// Behavior is built from the virt's constraints; a JMS virt gets its own behaviour view
		// and every other kind gets the general one.
		if( virt != null )
			addTab( BEHAVIOR_TAB, item instanceof LocalJmsVirtItem ? viewFactory.createJmsVirtBehaviorView( virt.getConstraints() )
					: viewFactory.createVirtBehaviorView( virt.getConstraints() ) );
		if( item.supportsDataSources() )
			addTab( DATA_SOURCES_TAB, viewFactory.createVirtDataSourceCollectionView( item ) );
		// The log tab needs a local item and a resources provider that recognises it; without
		// either, no log tab and no feed are made.
		VirtTransactionLogAdaptor logAdaptor = item instanceof LocalVirtItem ? findTransactionLogAdaptor( virt ) : null;
		if( logAdaptor != null )
		{
			// The same log view goes to the feed and to the tab, so rows the feed adds show up in
			// this tab.
			VirtTransactionLogTableView log = viewFactory.createVirtTransactionLogTableView( item, logAdaptor );
			// live rows: each exchange the virt answers, whichever runner answered it
			transactionLogFeed = new LocalTransactionLogFeed( ( LocalVirtItem<?> )item, log );
			addTab( TRANSACTION_LOG_TAB, log );
		}
		addTab( ASSERTIONS_TAB, viewFactory.createVirtAssertionResultSummaryView( item.getVirtAssertionsSummary(), item ) );
		// Edits the start, stop, on-request and after-request Groovy scripts of the local virt's
		// mock service.
		if( item instanceof LocalVirtItem )
			addTab( SCRIPTS_TAB, buildScriptsView( ( ( LocalVirtItem<?> )item ).getMockService() ) );
	}

	private Object buildSetupView()
	{
		if( item instanceof LocalHttpVirtItem )
			return viewFactory.createHttpVirtSetupView( ( LocalHttpVirtItem )item, controller );
		if( item instanceof LocalJmsVirtItem )
			return viewFactory.createJmsVirtSetupView( ( LocalJmsVirtItem )item, controller );
		if( item instanceof LocalJdbcVirtItem )
			return viewFactory.createJdbcVirtSetupView( ( LocalJdbcVirtItem )item, controller );
		if( item instanceof LocalTcpVirtItem )
			return viewFactory.createTcpVirtSetupView( ( LocalTcpVirtItem )item, controller );
		return null;
	}

	/**
	 * The adaptor of the first provider that handles this kind of virt, known by the state the
	 * virt would publish; null when none does.
	 */
	private VirtTransactionLogAdaptor findTransactionLogAdaptor( Virt<?, ?> virt )
	{
		// A fresh state for this virt's ID is filled from the virt, and the providers are asked
		// about that state. Because they are held in a Set, which one counts as first follows the
		// set's iteration order.
		RemoteVirtState state = new RemoteVirtState( item.getVirtID() );
		virt.synchTo( state );
		for( LocalVirtResourcesProvider provider : resourcesProviders )
		{
			if( provider.canHandle( state ) )
				return provider.getTransactionLogAdaptor();
		}
		return null;
	}

	@SuppressWarnings( "rawtypes" )
	private static JTabbedPane buildScriptsView( SvpMockService mockService )
	{
		JTabbedPane scripts = new JTabbedPane();
		scripts.addTab( "Start Script", new GroovyEditorComponent( new StartScriptGroovyEditorModel( mockService ), null, true ) );
		scripts.addTab( "Stop Script", new GroovyEditorComponent( new StopScriptGroovyEditorModel( mockService ), null, true ) );
		scripts.addTab( "OnRequest Script", new GroovyEditorComponent( new OnRequestScriptGroovyEditorModel( mockService ), null, true ) );
		scripts.addTab( "AfterRequest Script",
				new GroovyEditorComponent( new AfterRequestScriptGroovyEditorModel( mockService ), null, true ) );
		return scripts;
	}

	private void addTab( String title, Object view )
	{
		// A view must be a Component or an InspectorPanel, whose component is the one shown; the
		// view itself is recorded either way so release can reach it.
		views.add( view );
		tabs.addTab( title, view instanceof Component ? ( Component )view
				: ( ( com.welvitro.ready.ui.inspector.InspectorPanel )view ).getComponent() );
	}

	/**
	 * Stops a running virt, starts a stopped one.
	 */
	void toggleRunning()
	{
		if( item.isRunning() )
			controller.stop();
		else
			controller.start();
		// Refreshes at once rather than waiting for the status message; if the controller left the
		// state unchanged, the button keeps its label.
		updateRunningState();
	}

	private void updateRunningState()
	{
		boolean running = item.isRunning();
		startStopButton.setText( running ? STOP : START );
		statusLabel.setText( running ? "Running on " + item.getUrl() : "Stopped" );
	}

	/**
	 * Follows starts and stops made anywhere (toolbar, navigator, mini virts).
	 */
	@Handler
	public void handleVirtStatusChanged( VirtStatusChangedMessage message )
	{
		// Messages for other virts are ignored. The update is queued on the Swing event thread
		// because the bus may deliver on the thread that posted.
		if( item.getVirtID().equals( message.id() ) )
			SwingUtilities.invokeLater( this::updateRunningState );
	}

	/**
	 * Stops following the bus and releases the tabs' views; the virt itself keeps running.
	 */
	@Override
	public void release()
	{
		// This view is registered on the injected bus, while the feed is unregistered from the
		// global EventBus, so each is released from its own bus.
		eventBus.unregister( this );
		if( transactionLogFeed != null )
			EventBus.getEventBus().unregister( transactionLogFeed );
		for( Object view : views )
		{
			if( view instanceof Releasable )
				( ( Releasable )view ).release();
		}
	}
}
