/*
 * Ties one deployed Virt to its runtime state. The builder supplies a DeploymentSummary and
 * subscribes the instance to the engine, so the handlers here keep the summary's running flag,
 * request log, assertion results and a bounded exchange history current. startVirt asks the engine
 * to run the Virt and keeps the returned runner for stop. release removes the instance from the
 * engine through its builder. Every handler first drops events whose Virt is not this summary's
 * Virt object.
 */
package com.welvitro.servicev.resources.deployment;

import com.eviware.soapui.model.iface.MessageExchange;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.http.SvpOnHttpRequestMessage;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;
import com.welvitro.servicev.model.http.HttpVirt;
import com.welvitro.servicev.model.http.HttpVirtResponse;
import com.welvitro.servicev.model.http.impl.HttpVirtRunner;
import com.welvitro.servicev.model.http.impl.SerializableMessageExchange;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.annotation.Nullable;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Deployment
{
	private        static final Logger               log          = LoggerFactory.getLogger(Deployment.class);
	/**
	 * Cap on the exchange history; once a 101st exchange is stored, the oldest one is dropped.
	 */
	private static final int MAX_TRANSACTIONS = 100;

	private final DeploymentSummary deploymentSummary;

	private final DeploymentBuilder builder;

	private VirtRunner virtRunner;

	/**
	 * Holds the oldest exchange at the head and the newest at the tail. Iteration over this deque
	 * is weakly consistent, so a lookup scan does not throw while a handler appends.
	 */
	@Nullable
	private final ConcurrentLinkedDeque<SerializableMessageExchange> transactions = new ConcurrentLinkedDeque<>();

	Deployment(DeploymentBuilder builder, DeploymentSummary deploymentSummary)
	{
		this.builder = builder;
		this.deploymentSummary = deploymentSummary;
	}

	public void release()
	{
		builder.unsubscribe();
	}

	public Virt getVirt()
	{
		return deploymentSummary.getVirt();
	}

	public DeploymentSummary getDeploymentSummary()
	{
		return deploymentSummary;
	}

	public String getDeploymentID()
	{
		return deploymentSummary.getDeploymentID();
	}

	public String getDescription()
	{
		return deploymentSummary.getDescription();
	}

	/**
	 * Keeps the runner returned by the engine, because stop passes exactly that object back.
	 */
	public VirtRunner startVirt() throws Exception
	{
		return virtRunner = builder.svpEngine.start(getVirt());
	}

	public void stop()
	{
		// The finally block clears the runner even when the engine fails to stop, so a failed stop
		// is logged and then treated as stopped.
		try
		{
			builder.svpEngine.stop(virtRunner);
		}
		catch( SvpException e )
		{
			log.error("Failed to stop Virt [" + virtRunner.getVirt().getName() + "] - ignoring; " + e.getMessage() );
		}
		finally
		{
			virtRunner = null;
		}
	}

	/**
	 * Only HTTP Virts have a port, and for any other kind the call does nothing. Both the Virt and
	 * its item are set, so the summary reports the port the Virt uses.
	 */
	public void updatePort( int port )
	{
		Virt virt = deploymentSummary.getVirt();
		if( virt instanceof HttpVirt )
		{
			((HttpVirt) virt).setPort(port);
			deploymentSummary.getVirtItem().setPort(port);
		}
	}

	@Nullable
	public VirtRunner getVirtRunner()
	{
		return virtRunner;
	}

	@Nullable
	public MessageExchange getMessageExchangeByTimestamp( long timestamp )
	{
		// Scans from oldest to newest and returns the first match, so with duplicate timestamps
		// the oldest exchange wins. Returns null when nothing matches or after a start has cleared
		// the history.
		for( SerializableMessageExchange exchange : transactions )
		{
			if( exchange.getTimestamp() == timestamp )
			{
				return exchange;
			}
		}
		return null;
	}


	@Handler
	public void handleOnStartMessage( SvpOnVirtStartMessage message )
	{
		if( !isThisMessageForMe( message.getVirtRunner().getVirt() ) ) return;

		deploymentSummary.getVirtItem().setRunning(true);
		// Each start begins a fresh history, so exchanges and assertion results describe only the
		// current run.
		transactions.clear();
		deploymentSummary.clearAssertionResults();
	}

	@Handler
	public void handleOnStopMessage( SvpOnVirtStopMessage message )
	{
		if( !isThisMessageForMe( message.getVirtRunner().getVirt() ) ) return;

		deploymentSummary.getVirtItem().setRunning(false);
	}

	@Handler
	public void handleOnRequestMessage( SvpOnHttpRequestMessage message )
	{
		if( !isThisMessageForMe( message.getVirtRunner().getVirt() ) ) return;
		deploymentSummary.logRequest();
	}

	@Handler
	public void handleOnResponseMessage( SvpOnHttpResponseMessage message )
	{
		if( !isThisMessageForMe(((HttpVirtRunner)message.getVirtRunner()).getVirt()) ) return;

		// store last assertion results
		deploymentSummary.addAssertionResults(((HttpVirtResponse) (message.getVirtResponse())).getAssertionResults());

		// store transaction history
		MessageExchange messageExchange = message.getMessageExchange();
		// Appends at the tail, then polls from the head until at most 100 remain. For example,
		// with 100 stored, adding one makes 101 and a single poll removes the oldest.
		transactions.add(new SerializableMessageExchange(messageExchange));
		while (transactions.size() > MAX_TRANSACTIONS)
		{
			transactions.poll();
		}
	}

	private boolean isThisMessageForMe(Virt virt)
	{
		// Compares by reference, not equals, so only the exact Virt instance built for this
		// deployment matches.
		if( deploymentSummary.getVirt() != virt ) return false;
		return true;
	}

}
