/*
 * Table model behind the transaction log view: four columns (a status icon, incoming, outgoing,
 * and a hidden concatenation used for filtering) over TransactionLogItem rows capped at a
 * configurable limit. Rows arrive through addLine; while the shared pause flag is set they go to a
 * pending queue instead. enqueue starts a pool task that blocks on that flag's monitor and replays
 * the queue through addLine once the flag clears. The model lock guards the queue, its count and
 * the task handle; the listeners' lock guards trimming and event firing; clear empties both the
 * rows and the queue.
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
     * Items held back while paused, oldest at the head; enqueue keeps it at the log limit, the
     * queue itself is unbounded.
     */
    private final Queue<TransactionLogItem> pending = new ConcurrentLinkedQueue<>();

    private final List<TableModelListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Row store; TreeList keeps both appending at the end and removing index 0 cheap, and addLine
     * does both on every insert once the limit is reached. The synchronized wrapper lets
     * getValueAt lock it for its size check and read.
     */
    private List<TransactionLogItem> lines = Collections.synchronizedList(new TreeList());
    /**
     * Shared with the view and its pause button, and also the monitor the replay task waits on.
     */
    private final AtomicBoolean transactionLogPaused;


    public VirtTransactionLogTableModel(AtomicBoolean transactionLogPaused) {
        this.transactionLogPaused = transactionLogPaused;
    }

    public void clear() {
        // The size is taken before clearing so the DELETE event can cover rows 0 to count minus 1;
        // when nothing was removed, no event is sent.
        int count = lines.size();
        lines.clear();
        // Done under the model lock so no enqueue runs between emptying the queue and zeroing its
        // count.
        synchronized (this) {
            pending.clear();
            pendingCount = 0L;
        }
        if (count == 0)
            return;
        synchronized (listeners) {
            for (TableModelListener listener : listeners) {
                listener.tableChanged(new TableModelEvent(this, 0, count - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
            }
        }
    }

    /**
     * Handle of the replay task; null or done means none is running and the next enqueue starts
     * one.
     */
    private Future monitorPause = null;
    /**
     * Number of items in pending; changed only under the model lock, by enqueue, pollPending and
     * clear.
     */
    private long pendingCount = 0L;

    /**
     * With a limit of 25 and 25 items queued, the count goes to 26, the oldest item is dropped and
     * the count returns to 25 before the new item is offered, so the queue stays at the limit.
     */
    synchronized void enqueue(TransactionLogItem item) {
        pendingCount++;
        if(pendingCount > getLogLimit()) {
            pending.poll();
            pendingCount--;
        }

        // The model lock is held here and in the task's final empty check, so an item offered now
        // is either seen by the running task or finds the handle cleared and starts a new task.
        if(monitorPause == null || monitorPause.isDone())
        {
            monitorPause = ThreadPools.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    // Blocks a pool thread until the shared pause flag is cleared. It then replays
                    // the queue through addLine, and waits again if the flag is set again.
                    while (true) {
                        synchronized (transactionLogPaused) {
                            try {
                                while (transactionLogPaused.get()) {
                                    transactionLogPaused.wait();
                                }
                            }
                            catch (InterruptedException ex) {
                                log.error(ex.getMessage());
                                return;
                            }
                        }
                        TransactionLogItem next;
                        // The flag is checked before each item, so pausing in the middle of a
                        // replay stops the drain and leaves the rest queued.
                        while(!transactionLogPaused.get() && (next = pollPending()) != null)
                        {
                            addLine(next);
                        }
                        // If items remain, for example because the flag was set again during the
                        // drain, the loop goes back to waiting.
                        synchronized (VirtTransactionLogTableModel.this) {
                            if (pending.isEmpty()) {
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

    /**
     * Polls and decrements under the model lock so pendingCount keeps matching the queue.
     */
    private synchronized TransactionLogItem pollPending() {
        TransactionLogItem item = pending.poll();
        if (item != null)
            pendingCount--;
        return item;
    }

    /**
     * Called by the view and by the replay task. With a limit of 25 and 25 rows, the add makes 26,
     * one row is removed from index 0, and listeners get DELETE 0..0 and then INSERT 24..24; a
     * lowered limit removes several oldest rows in one DELETE.
     */
    void addLine(TransactionLogItem item) {
        if (transactionLogPaused.get()) {
            enqueue(item);
            return;
        }

        lines.add(item);
        synchronized (listeners) {

            long logLimit = getLogLimit();
            int removed = 0;
            while (lines.size() > logLimit) {
                lines.remove(0);
                removed++;
            }
            if (removed > 0) {
                for (TableModelListener listener : listeners) {
                    listener.tableChanged(new TableModelEvent(this, 0, removed - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
                }
            }

            for (TableModelListener listener : listeners) {
                listener.tableChanged(new TableModelEvent(this, lines.size() - 1, lines.size() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
            }
        }
    }

    /**
     * Read on every call, so a changed preference applies at the next add or enqueue; 25 when the
     * setting is absent.
     */
    private static long getLogLimit() {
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
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "";
            case 1:
                return INCOMING_COLUMN_NAME;
            case 2:
                return OUTGOING_COLUMN_NAME;
            case 3:
                return HIDDEN_COLUMN_NAME;
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return ImageIcon.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TransactionLogItem item = null;
        // The index check and the read happen under the list's own lock, so a row trimmed
        // meanwhile yields null instead of an index error.
        synchronized (lines) {
            if (rowIndex >= 0 && rowIndex < lines.size()) {
                item = lines.get(rowIndex);
            }
        }

        if (item == null) {
            return null;
        }

        switch (columnIndex) {
            case 0:
                return item.isError() ? SVGCollectionManager.getOrCreateImage("/assertion_failed.svg", SVGIconState.FAILED) :
                        SVGCollectionManager
                                .getOrCreateImage("/assertion_valid.svg", SVGIconState.PASSED);
            case 1:
                return item.getIncoming();
            case 2:
                return item.getOutgoing();
            case 3:
                // Incoming and outgoing joined by a backtick, so the view's filter on this hidden
                // column matches text from either side.
                return new StringBuilder().append(item.getIncoming()).append('`').append(item.getOutgoing()).toString();
            default:
                return null;
        }
    }

    /**
     * Same bounds rule as getValueAt, but returns the whole item; the view calls it after
     * converting a view row to a model row.
     */
    public TransactionLogItem getValueAt(int rowIndex) {
        synchronized (lines) {
            if (rowIndex >= 0 && rowIndex < lines.size()) {
                return lines.get(rowIndex);
            } else
                return null;
        }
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

    /**
     * Returns the live synchronized list, not a copy; the JSON export streams it.
     */
    public List<TransactionLogItem> getLines() {
        return lines;
    }

    /**
     * The view uses this to enable the export button after each model event.
     */
    public boolean hasLines() {
        return !lines.isEmpty();
    }
}
