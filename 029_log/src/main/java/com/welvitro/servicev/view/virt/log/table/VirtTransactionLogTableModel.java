/*
 * Keeps the rows of a transaction log table, capped by a limit from settings that defaults to 25,
 * and reports each change to Swing table listeners. addLine does its work on the event dispatch
 * thread. When the shared pause flag is set, addLine hands items to queueItem, which stores them
 * in a bounded pending queue. queueItem starts at most one background task at a time; that task
 * waits out the pause and feeds the items back through addLine. clear empties both the rows and
 * the pending items, and four columns are exposed: a pass or fail icon, incoming text, outgoing
 * text, and a hidden column joining both for filtering.
 */
package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.collections.list.TreeList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VirtTransactionLogTableModel implements TableModel {

	private static final Logger log = LogManager.getLogger(VirtTransactionLogTableModel.class);

	public static final String INCOMING_COLUMN_NAME = "Incoming";
	public static final String OUTGOING_COLUMN_NAME = "Outgoing";
	public static final String HIDDEN_COLUMN_NAME = "Hidden, just for filtering";

	/**
	 * Items received while paused, oldest first; its size is tracked by pendingCount, which only
	 * changes while this model's lock is held.
	 */
	private final Queue<TransactionLogItem> pending;
	private final List<TableModelListener> listeners;
	/**
	 * Rows in display order; the oldest row sits at index 0 and is the first to be evicted.
	 */
	private List<TransactionLogItem> lines;
	/**
	 * Pause flag shared with the owning view; it is also the monitor the flush task waits on.
	 */
	private final AtomicBoolean transactionLogPaused;

	public VirtTransactionLogTableModel(AtomicBoolean transactionLogPaused) {
		pending = new ConcurrentLinkedQueue<>();
		listeners = Collections.synchronizedList(new ArrayList<TableModelListener>());
		lines = Collections.synchronizedList(new TreeList());
		this.transactionLogPaused = transactionLogPaused;
	}


	public void clear() {
		// The size is read before clearing so the DELETE event covers every removed row; for
		// example, 10 rows give one event for rows 0 to 9.
		int origSize = lines.size();
		lines.clear();
		// Uses the same lock as queueItem, so an enqueue cannot leave pendingCount out of step
		// with the queue.
		synchronized (this) {
			pending.clear();
			pendingCount = 0;
		}
		if (origSize == 0)
			return;
		synchronized (listeners) {
			for (TableModelListener listener : listeners) {
				listener.tableChanged(new TableModelEvent(this, 0, origSize - 1,
						TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
			}
		}
	}

	/**
	 * Handle of the running flush task, or null when there is none; it is checked and cleared
	 * under this model's lock.
	 */
	private Future monitorPause = null;
	private long pendingCount = 0;

	// Holds items while the log is paused; a background task flushes them once the pause lock is notified
	synchronized void queueItem(TransactionLogItem item) {

		pendingCount++;

		// Drops the oldest pending item before the new one is offered, so the queue stays within
		// the limit: with a limit of 25 and 25 waiting, the 26th raises the count to 26, one item
		// is polled, and the count returns to 25.
		if (pendingCount > getLogLimit()) {
			pending.poll();
			pendingCount--;
		}

		// Starts a flush task only when none is running, so a single task drains the queue.
		if (monitorPause == null || monitorPause.isDone()) {
			monitorPause = ThreadPools.getThreadPool()
					.submit(new Runnable() {
						@Override
						public void run() {
							while (true) {
								synchronized (transactionLogPaused) {
									try {
										// Blocks while the flag is set, until another thread calls
										// notify or notifyAll on this same flag object.
										while (transactionLogPaused.get()) {
											transactionLogPaused.wait();
										}
									} catch (InterruptedException e) {
										log.error(e.getMessage());
									}
								}
								// Stops draining as soon as the log is paused again; the remaining
								// items stay queued and the outer loop waits once more.
								while (!transactionLogPaused.get() && !pending.isEmpty()) {
									TransactionLogItem queued = pending.poll();
									// This runs off the event dispatch thread, so addLine reposts
									// each item there; if the log is paused by then, the item goes
									// back through queueItem.
									addLine(queued);
								}
								// Emptiness is checked under the model lock, which queueItem holds
								// while offering, so an item offered after this check starts a new
								// task instead of staying in the queue.
								synchronized (VirtTransactionLogTableModel.this) {
									if (pending.isEmpty()) {
										pendingCount = 0;
										monitorPause = null;
										return;
									}
								}
							}
						}
					});

		}

		pending.offer(item);

	}

	void addLine(TransactionLogItem item) {
		// Rows are changed and listeners notified on the event dispatch thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			final TransactionLogItem row = item;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					addLine(row);
				}
			});
			return;
		}
		if (transactionLogPaused.get()) {
			queueItem(item);
			return;
		}

		lines.add(item);
		int evictedCont = 0;
		synchronized (listeners) {
			long limit = getLogLimit();
			// Removes rows from the front until the limit holds; for example, with a limit of 25
			// and 26 rows it removes one row, sends a DELETE for row 0, then an INSERT for the new
			// last row at index 24.
			while (lines.size() > limit) {
				lines.remove(0);
				evictedCont++;
			}
			TableModelEvent event;
			if (evictedCont > 0) {
				for (TableModelListener listener : listeners) {
					event = new TableModelEvent(this, 0, evictedCont - 1,
							TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
					listener.tableChanged(event);
				}
			}
			for (TableModelListener listener : listeners) {
				event = new TableModelEvent(this, lines.size() - 1,
						lines.size() - 1, TableModelEvent.ALL_COLUMNS,
						TableModelEvent.INSERT);
				listener.tableChanged(event);
			}
		}
	}

	private static long getLogLimit() {
		// The setting is read on every call, so a changed limit applies to the next item added or
		// queued.
		return ApplicationEnvironment.getSettings().getLong(VirtTransactionLogPrefs.LIMIT, 25);
	}

	@Override
	public int getRowCount() {
		return lines.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return "";
		case 1:
			return INCOMING_COLUMN_NAME;
		case 2:
			return OUTGOING_COLUMN_NAME;
		case 3:
			return HIDDEN_COLUMN_NAME;
		}
		return "";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return ImageIcon.class;
		}
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TransactionLogItem item = null;
		// Returns null for a row index outside the current range or for a null item.
		if (rowIndex >= 0 && rowIndex < lines.size()) {
			item = lines.get(rowIndex);
		}
		if (item == null)
			return null;
		switch (columnIndex) {
		case 0:
			// Error items show the failed icon and all others show the passed icon.
			return item.isError() ? SVGCollectionManager.getOrCreateImage("/assertion_failed.svg", SVGIconState.FAILED) :
					SVGCollectionManager.getOrCreateImage("/assertion_valid.svg", SVGIconState.PASSED);
		case 1:
			return item.getIncoming();
		case 2:
			return item.getOutgoing();
		case 3:
			StringBuilder str = new StringBuilder();
			// Joins incoming and outgoing text with a backtick so one pattern filter on this
			// hidden column can match text in either.
			str.append(item.getIncoming()).append('`').append(item.getOutgoing());
			return str.toString();
		}
		return null;
	}

	/**
	 * Returns the whole item for a model row index, or null when the index is out of range; view
	 * indexes must be converted first.
	 */
	public TransactionLogItem getValueAt(int rowIndex) {
		if (rowIndex >= 0 && rowIndex < lines.size()) {
			return lines.get(rowIndex);
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}

}
