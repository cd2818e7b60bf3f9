package com.welvitro.ready.license;

import java.util.Date;

/**
 * A licence that is valid only from a later date.
 */
public class StartDateInFutureException extends Exception {

    private final Date startDate;

    public StartDateInFutureException(String message, Date startDate) {
        super(message);
        this.startDate = startDate;
    }

    public Date getStartDate() {
        return startDate;
    }
}
