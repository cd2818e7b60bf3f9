/*
 * Keeps a bounded, in-memory history of the message exchanges produced by one HttpVirtRunner. Once
 * onStart registers it on the event bus, each response event from that runner adds its exchange,
 * and onStop unregisters it. The oldest entries are evicted when the size limit is exceeded, and a
 * count of evicted entries keeps result indexes absolute across evictions.
 */
package com.welvitro.servicev.model.http.impl;

import com.eviware.soapui.model.iface.MessageExchange;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.VirtTransactionLog;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.collections.list.TreeList;

/**
 * Implementation of VirtTransactionLog for HttpVirts. Handles all HTTP-specific functionality like
 * listening for response events from HttpVirtRunner.
 * 
 *
 */
@ReadyApiEventHandler
public class HttpVirtTransactionLog implements VirtTransactionLog
{
	private final List<MessageExchange> transactions;
	private final HttpVirtRunner httpVirtRunner;
	private final ReadyApiEventBus eventBus;
	private long maxResults = 100;
	/**
	 * Number of entries evicted from the front so far; never reset, not even by clearResults.
	 */
	private int removed = 0;
	private boolean enabled = true;

	public HttpVirtTransactionLog( HttpVirtRunner httpVirtRunner, ReadyApiEventBus eventBus )
	{
		this.transactions = Collections.synchronizedList( new TreeList() );
		this.httpVirtRunner = httpVirtRunner;
		this.eventBus = eventBus;
	}

	private synchronized void addTransaction( @Nullable MessageExchange exchange )
	{
		if( exchange == null )
		{
			return;
		}

		// With a limit of 0 or logging disabled nothing is stored, but the trimming below still
		// runs.
		if( maxResults > 0 && enabled )
		{
			transactions.add( exchange );
		}

		while( transactions.size() > maxResults )
		{
			transactions.remove( 0 );
			removed++ ;
		}
	}

	@Override
	public synchronized void clearResults()
	{
		transactions.clear();
	}

	@Override
	public long getMaxResults()
	{
		return maxResults;
	}

	@Override
	public synchronized void setMaxResults( long maxResults )
	{
		this.maxResults = maxResults;

		while( transactions.size() > maxResults )
		{
			transactions.remove( 0 );
			removed++ ;
		}
	}

	@Override
	public int getResultCount()
	{
		return transactions.size() + removed;
	}

	@Override
	public MessageExchange getResultAt( int index )
	{
		// Turns an absolute index into a list position: with 5 removed, index 7 maps to position
		// 2, and index 3 returns null because that entry was evicted.
		int trIx = index - removed;
		return ( trIx < 0 || trIx >= transactions.size() ) ? null : transactions.get( trIx );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public List<MessageExchange> getTransactions()
	{
		synchronized( transactions )
		{
			// The returned list is a read-only view, so it still reflects later additions and
			// evictions.
			return Collections.unmodifiableList( transactions );
		}
	}

	@Handler
	public void handleVirtResponse( SvpOnHttpResponseMessage rxMessage )
	{
		// The identity comparison keeps events from other runners out of this log.
		if( rxMessage.getVirtRunner() == httpVirtRunner )
			addTransaction( rxMessage.getMessageExchange() );
	}

	@Override
	public void onStop()
	{
		eventBus.unregister( this );
	}

	@Override
	public void onStart()
	{
		eventBus.register( this );
	}
}
