package com.welvitro.ready.util.search;

/**
 * Told by a {@link SearchField} what to filter by: the typed text, or nothing once the field is
 * emptied.
 */
public interface SearchStateListener {
    void setFilterText(String filterText);

    void clearFilterText();
}
