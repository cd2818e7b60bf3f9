package com.welvitro.servicev.jdbc.driver;

/**
 * What a recorder answers for a query the database returned no result set for.
 */
public enum NoResultPolicy {
    RETURN_EMPTY_RESULT_SET,
    RETURN_NULL,
    THROW_EXCEPTION
}
