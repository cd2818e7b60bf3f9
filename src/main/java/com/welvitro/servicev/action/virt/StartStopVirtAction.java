/*
 * Drives one toolbar button that starts or stops the selected virtual services and swaps its label
 * and icon between Start and Stop. Selection arrives as bus messages handled on the Swing thread.
 * It is either one SvpMockService picked in the model tree or a list of wrapped virt items from
 * the virt view, and setting one clears the other. Selection and run-state messages call
 * decideStartOrStop, which caches whether most of the selection is running. perform reads that
 * flag, stops or starts through SvpEngine or through each wrapper's controller, and then
 * recomputes it.
 */
package com.welvitro.servicev.action.virt;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.VirtServerChangedMessage;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.event.RemoteVirtStartMessage;
import com.welvitro.servicev.event.RemoteVirtStopMessage;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.VirtItemsSelectedMessage;
import com.welvitro.servicev.server.events.VirtServerDisconnectedMessage;
import com.welvitro.servicev.view.virt.model.VirtItemWrapper;

import java.util.ArrayList;
import java.util.List;

import net.engio.mbassy.listener.Handler;

public class StartStopVirtAction extends AbstractToolBarAction<ModelItem>
{
	private static final MessageSupport messages = MessageSupport.getMessages( StartStopVirtAction.class );

	private static String START_LABEL = "Start";
	private static String STOP_LABEL = "Stop";

	private final SvpEngine svpEngine;
	private final SoapUIVirtFactory virtFactory;

	/**
	 * Cached result of the last decideStartOrStop. perform treats true as "stop the selection", so
	 * the selection and run-state handlers keep it current before a click.
	 */
	private boolean majorityRunning;

	/**
	 * Replaced wholesale on each VirtItemsSelectedMessage and emptied whenever acceptMockService
	 * runs.
	 */
	private List<VirtItemWrapper> selectedMiniVirts;
	private Workspace workspace;

	/**
	 * Set only through acceptMockService. It stays null while the virt list drives the button.
	 */
	private SvpMockService selectedMockService;

	@Inject
	public StartStopVirtAction( Workspace workspace, SvpEngine svpEngine, SoapUIVirtFactory virtFactory )
	{
		super( "Start/Stop", messages.get( "StartStopVirtAction.Tooltip", "virtual service" ),
				ModelItem.class );

		this.svpEngine = svpEngine;
		this.virtFactory = virtFactory;

		// Starts disabled; enableDisableButton enables it once a selection message brings a
		// non-empty selection.
		super.setEnabled( false );
		selectedMiniVirts = new ArrayList<>();
		this.workspace = workspace;
	}

	@Override
	public void perform( ModelItem targetModelItem, Object actionParameter )
	{
		UISupport.setHourglassCursor();

		// Snapshot the flag before acting, because decideStartOrStop below overwrites the field
		// once run states change.
		boolean majorityRunning = this.majorityRunning;

		if( selectedMockService != null )
		{
			startStopMockService( majorityRunning );
		}
		else
		{
			startStopMiniVirts( majorityRunning );
		}

		// Refresh the label after toggling; the start and stop message handlers refresh it again
		// when those messages arrive.
		decideStartOrStop();

		UISupport.resetCursor();
	}

	@SwingInvoke
	@Handler
	public void handleRemoteVirtStarted( RemoteVirtStartMessage fcsRunStartedEvent )
	{
		decideStartOrStop();
	}

	@SwingInvoke
	@Handler
	public void handleRemoteVirtStopped( RemoteVirtStopMessage fcsRunStoppedEvent )
	{
		decideStartOrStop();
	}

	@SwingInvoke
	@Handler
	public void handleLocalVirtStarted( SvpOnVirtStartMessage svpRunStartedEvent )
	{
		decideStartOrStop();
	}

	@SwingInvoke
	@Handler
	public void handleLocalVirtStopped( SvpOnVirtStopMessage svpRunStoppedEvent )
	{
		decideStartOrStop();
	}

	@SwingInvoke
	@Handler
	public void handleLocalVirtRemoved( ModelItemDeletionMessage modelItemDeletionMessage )
	{
		final ModelItem itemDeleted = modelItemDeletionMessage.getItemDeleted();

		// Only a deleted mock service whose id matches the selection clears it. The enabled state
		// is not recomputed here.
		if( selectedMockService != null && itemDeleted instanceof GenericMockService )
		{
			if( selectedMockService.getId().equals( itemDeleted.getId() ) )
			{
				selectedMockService = null;
			}
		}
	}

	@SwingInvoke
	@Handler
	public void handleVirtSelection( VirtItemsSelectedMessage itemsSelectedMessage )
	{
		final List<VirtItemWrapper> newSelection = itemsSelectedMessage.getVirtItemsList();

		// A virt-list selection replaces any model-tree selection, so perform takes the mini-virt
		// branch.
		selectedMockService = null;

		// Copy the items into the owned list instead of keeping the message's list reference.
		selectedMiniVirts.clear();
		selectedMiniVirts.addAll( newSelection );

		enableDisableButton();
		decideStartOrStop();
	}

	private void doProcessUpdateSelectionMessage( ModelItemSelectionMessage updateSelectionMessage )
	{
		ModelItem updatedModelItem = updateSelectionMessage.getItemSelected();

		// With no service selected, any GenericMockService is accepted. Otherwise an item is
		// accepted only if it is neither the selected service nor an operation or response found
		// inside it. Clicking an operation of the selected service keeps the selection. Clicking a
		// project goes through acceptMockService, which stores null, clears the mini virts and
		// disables the button.
		if( selectedMockService == null && ModelSupport
				.isOneOf( updatedModelItem, GenericMockService.class ) )
		{
			acceptMockService( updatedModelItem );
		}
		else if( isNotTheSelectedMockService( updatedModelItem ) && isNotChildOfSelectedMockService(
				updatedModelItem ) )
		{
			acceptMockService( updatedModelItem );
		}
	}

	@SwingInvoke
	@Handler
	public void handleModelItemSelection( ModelItemSelectionMessage modelItemSelectionMessage )
	{
		doProcessUpdateSelectionMessage( modelItemSelectionMessage );
	}

	@SwingInvoke
	@Handler
	public void onVirtServerDisconnected( VirtServerDisconnectedMessage virtServerDisconnectedMessage )
	{
		setStartButtonAndDisable();
	}

	@SwingInvoke
	@Handler
	public void onVirtServerSwitching( VirtServerChangedMessage virtServerSwitchedMessage )
	{
		setStartButtonAndDisable();
	}

	private void setStartButtonAndDisable()
	{
		setStartLabelAndIcon();
		setEnabled( false );
	}

	private void acceptMockService( ModelItem updatedModelItem )
	{
		// A generic mock service that is not an SvpMockService clears the selection.
		if( updatedModelItem instanceof SvpMockService )
		{
			selectedMockService = ( SvpMockService )updatedModelItem;
		}
		else
		{
			selectedMockService = null;
		}

		selectedMiniVirts.clear();

		decideStartOrStop();
		enableDisableButton();
	}

	private boolean isNotChildOfSelectedMockService( ModelItem updatedModelItem )
	{
		// True for anything that is not an operation or response, or for one whose id is not found
		// under the selected service.
		return !ModelSupport.isOneOf( updatedModelItem, GenericMockResponse.class, MockOperation.class )
				|| ModelSupport.findModelItemById( updatedModelItem.getId(), selectedMockService ) == null;
	}

	private boolean isNotTheSelectedMockService( ModelItem updatedModelItem )
	{
		// For non-service items this short-circuits before selectedMockService is read; for a
		// service, the id comparison decides.
		return !ModelSupport.isOneOf( updatedModelItem, GenericMockService.class ) || !selectedMockService.getId()
				.equals( updatedModelItem.getId() );
	}

	@Override
	public boolean shouldBeEnabledFor( ModelItem ref )
	{
		// Setting Stop and then Start leaves the Start label and icon showing.
		if( ref == null )
		{
			setStopLabelAndIcon();
			setStartLabelAndIcon();

			return false;
		}

		decideStartOrStop();
		return true;
	}

	@Override
	public ModelItem getTargetModelItem()
	{
		// With mini virts selected the workspace is used as the target; shouldBeEnabledFor then
		// refreshes the label as a side effect.
		ModelItem modelItemFromModelItemAction = selectedMiniVirts.isEmpty() ?
				super.getTargetModelItem() : workspace;

		return shouldBeEnabledFor( modelItemFromModelItemAction ) ? modelItemFromModelItemAction : null;
	}

	private void decideStartOrStop()
	{
		if( moreThanHalfRunning() )
		{
			setStopLabelAndIcon();
			majorityRunning = true;
		}
		else
		{
			setStartLabelAndIcon();
			majorityRunning = false;
		}
	}

	private boolean moreThanHalfRunning()
	{
		// A single service counts as majority running only when the engine has a runner for it and
		// that runner reports running. The runner is looked up twice.
		if( selectedMockService != null )
		{
			if( getVirtRunner( selectedMockService ) != null && getVirtRunner(
					selectedMockService ).isRunning() )
			{
				return true;
			}

			return false;
		}

		int size = selectedMiniVirts.size();

		int runningMiniVirts = runningMiniVirts();
		// size / 2 is integer division before ceil. With 3 selected the threshold is 1, so 2
		// running show Stop. With 4 selected it is 2, so 3 are needed and 2 of 4 show Start. An
		// empty selection never shows Stop.
		if( runningMiniVirts > 0 && Math.ceil( size / 2 ) < runningMiniVirts )
		{
			return true;
		}
		return false;
	}

	private int runningMiniVirts()
	{
		int i = 0;

		for( VirtItemWrapper wrapper : selectedMiniVirts )
		{
			VirtItem virtItem = wrapper.getVirtItem();

			// Wrappers without a virt item never count as running but still count toward size.
			if( virtItem != null && virtItem.isRunning() )
			{
				i++;
			}
		}

		return i;
	}

	private void enableDisableButton()
	{
		if( selectedMiniVirts.isEmpty() && selectedMockService == null )
		{
			setEnabled( false );
		}
		else
		{
			setEnabled( true );
		}
	}

	private void setStartLabelAndIcon()
	{
		setName( START_LABEL );
		setIconPath( "/run.png" );
	}

	private void setStopLabelAndIcon()
	{
		setName( STOP_LABEL );
		setIconPath( "/stop_toolbar_icon.png" );
	}

	private void startStopMiniVirts( boolean shouldStop )
	{
		for( VirtItemWrapper wrapper : selectedMiniVirts )
		{
			// Wrappers without a virt item are skipped. Only items not already in the target state
			// are toggled and tracked, so a mixed selection ends all stopped or all started.
			if( wrapper.getVirtItem() == null )
			{
				continue;
			}

			if( shouldStop )
			{
				if( wrapper.getVirtItem().isRunning() )
				{
					wrapper.getVirtController().stop();
					Analytics.trackAction( ReadyApiActions.STOP_VIRT_FROM_TOOLBAR,
							wrapper.getVirtItem().getCompleteAnalyticsStrings() );
				}
			}
			else
			{
				if( !wrapper.getVirtItem().isRunning() )
				{
					wrapper.getVirtController().start();
					Analytics.trackAction( ReadyApiActions.START_VIRT_FROM_TOOLBAR,
							wrapper.getVirtItem().getCompleteAnalyticsStrings() );
				}
			}
		}
	}

	private void startStopMockService( boolean shouldStop )
	{
		if( shouldStop )
		{
			// The stop is tracked even if stopVirt reported an error. A failed start is shown and
			// not tracked, because the exception skips trackAction.
			stopVirt( selectedMockService );
			Analytics.trackAction( ReadyApiActions.STOP_VIRT_FROM_TOOLBAR,
					selectedMockService.getCompleteAnalyticsStrings() );
		}
		else
		{
			try
			{
				startVirt( selectedMockService );
				Analytics.trackAction( ReadyApiActions.START_VIRT_FROM_TOOLBAR,
						selectedMockService.getCompleteAnalyticsStrings() );
			}
			catch( SvpException e )
			{
				UISupport.showErrorMessage( e );
			}
		}
	}

	private void startVirt( SvpMockService service ) throws SvpException
	{
		// The factory maps the model-tree service to its virt before the engine starts it.
		svpEngine.start( virtFactory.getVirt( service ) );
	}

	private void stopVirt( SvpMockService service )
	{
		try
		{
			VirtRunner virtRunner = getVirtRunner( service );

			// With no runner from the engine, nothing is stopped.
			if( virtRunner != null )
			{
				svpEngine.stop( virtRunner );
			}
		}
		catch( Exception e )
		{
			UISupport.showErrorMessage( e );
		}
	}

	private VirtRunner getVirtRunner( SvpMockService service )
	{
		return svpEngine.getVirtRunner( virtFactory.getVirt( service ) );
	}
}
