package com.welvitro.har.creator;

import com.welvitro.har.model.HarEntry;

import java.io.IOException;

/**
 * Writes a HAR log entry by entry, so the file holds every entry added so far.
 */
public interface HarStreamWriter {

    void addEntry(HarEntry entry) throws IOException;

    /**
     * Ends the log and closes the file; no entry can be added afterwards.
     */
    void closeHar() throws IOException;
}
