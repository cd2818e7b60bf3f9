/*
 * Keeps a bounded window of the most recent transactions of one virt run, each a non-empty list of
 * messages, while giving every transaction ever added a stable absolute index. When the window
 * overflows, the oldest entries are dropped and counted in removed, so getResultCount and
 * getResultAt keep using absolute positions. onStart and onStop register and unregister the log on
 * the event bus.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtRunner;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.list.TreeList;

public class VirtTransactionLog<MessageType extends MessageContainer> implements TransactionLog<MessageType> {

	private final List<List<MessageType>> allResults = Collections.synchronizedList( new TreeList() );
	private final ReadyApiEventBus eventBus;

	/**
	 * The limit is read from the settings once per log, with 25 as the default.
	 */
	private long maxResults = ApplicationEnvironment.getSettings().getLong( VirtTransactionLogPrefs.LIMIT, 25);
	private int removed = 0;
	private boolean enabled = true;

	private final VirtRunner virtRunner;

	public VirtTransactionLog( VirtRunner virtRunner, ReadyApiEventBus eventBus )
	{
		this.eventBus = eventBus;
		this.virtRunner = virtRunner;
	}

	public synchronized void addTransaction(List<MessageType> me) {

		if(me == null || me.isEmpty())
			return;

		// Nothing is stored when the log is disabled or the limit is zero or negative. The
		// trimming loop still runs in either case.
		if(maxResults > 0 && enabled) {
			allResults.add(me);
		}

		// For example, with a limit of 2 and a third transaction added, the first one is dropped
		// and removed becomes 1. The result count stays 3.
		while (allResults.size() > maxResults) {
			allResults.remove(0);
			removed++;
		}
	}

	@Override
	public synchronized void clearResults() {
		allResults.clear();
	}

	public long getMaxResults() {
		return maxResults;
	}

	public synchronized void setMaxResults(long maxNumberOfResults) {
		this.maxResults = maxNumberOfResults;

		// Lowering the limit trims the oldest entries at once and adds them to removed.
		while (allResults.size() > maxNumberOfResults) {
			allResults.remove(0);
			removed++;
		}
	}

	@Override
	public int getResultCount()
	{
		return allResults.size() + removed;
	}

	@Override
	public List<MessageType> getResultAt(int index)
	{
		// This converts an absolute index to a stored position. With removed at 1, index 2 maps to
		// stored position 1. A position at or beyond the stored size returns null.
		index -= removed;
		return index >= allResults.size() ? null : allResults.get(index);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public List<List<MessageType>> getTransactions() {
		synchronized (allResults) {
			// The view is created under the list's lock, but it reads the live list, so it
			// reflects later additions and removals.
			return Collections.unmodifiableList(allResults);
		}
	}

	@Override
	public VirtRunner getVirtRunner()
	{
		return virtRunner;
	}

	@Override
	public MessageType findMessageByTimestamp(long timeStamp)
	{
		// Iterating a synchronizedList requires locking the list by hand, or concurrent adds could
		// break the iteration.
		synchronized (allResults)
		{
		for (List<MessageType> meList : allResults)
		{
			for (MessageType me : meList)
			{
				if (me.getTimestamp() == timeStamp)
				{
					return me;
				}
			}
		}
		}
		return null;
	}

	@Override
	public void onStop()
	{
		eventBus.unregister(this);
	}

	@Override
	public void onStart()
	{
		eventBus.register(this);
	}
}
