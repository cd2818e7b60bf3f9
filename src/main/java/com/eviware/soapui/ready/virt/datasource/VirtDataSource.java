package com.eviware.soapui.ready.virt.datasource;

import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceUpdatedMessage;
import com.eviware.soapui.ready.virt.datasource.impl.FileDataSource;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.EventBus;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A named data source of a virt. While the virt runs, each request takes the next row; after the
 * last row it starts over at the first and counts one more loop, which is posted on the event bus.
 */
public class VirtDataSource {

    private final String name;
    private final FileDataSource dataSource;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private List<StringToStringMap> rows = Collections.emptyList();
    private int nextRow;
    private int loopCount;

    public VirtDataSource(String name, FileDataSource dataSource) {
        this.name = name;
        this.dataSource = dataSource;
    }

    public String getName() {
        return name;
    }

    public FileDataSource getDataSource() {
        return dataSource;
    }

    public synchronized int getLoopCount() {
        return loopCount;
    }

    public List<String> getColumnNames() throws IOException {
        return dataSource.readColumnNames();
    }

    /**
     * Reads the rows afresh and starts at the first one, with no loops counted.
     */
    public synchronized void open() throws IOException {
        rows = dataSource.readRows();
        nextRow = 0;
        loopCount = 0;
    }

    public synchronized void close() {
        rows = Collections.emptyList();
        nextRow = 0;
    }

    /**
     * The next row by column name; an empty map when the data source has no rows (or is not open).
     */
    public StringToStringMap nextRow() {
        StringToStringMap row;
        boolean looped = false;
        synchronized (this) {
            if (rows.isEmpty()) {
                return new StringToStringMap();
            }
            row = new StringToStringMap(rows.get(nextRow));
            nextRow++;
            if (nextRow == rows.size()) {
                nextRow = 0;
                loopCount++;
                looped = true;
            }
        }
        if (looped) {
            EventBus.getEventBus().post(new DataSourceUpdatedMessage(this, new DataSourceStatus(name, dataSource.getType(), getLoopCount())));
        }
        return row;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
