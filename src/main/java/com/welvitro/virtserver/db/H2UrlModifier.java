/*
 * Rewrites H2 JDBC URLs so that DB_CLOSE_ON_EXIT and DB_CLOSE_DELAY carry the values the caller
 * asks for, and removes any MV_STORE setting. URLs that do not start with "jdbc:h2:" pass through
 * unchanged. The URL is split on semicolons, and modifyVariables walks the parts with a single
 * iterator. That pass drops mismatching and MV_STORE entries and records which settings must be
 * appended before the parts are joined again.
 */
package com.welvitro.virtserver.db;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class H2UrlModifier {
    private static final String DB_CLOSE_DELAY = "DB_CLOSE_DELAY";
    private static final String DB_CLOSE_ON_EXIT = "DB_CLOSE_ON_EXIT";
    private static final String MV_STORE = "MV_STORE";
    private static final String JDBC_H2_PREFIX = "jdbc:h2:";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PARAMETER_SPECIFIED_MESSAGE = "User specified jdbc parameter {} " +
            "is going to be reconfigured by VirtServer. Setting it to {}.";

    private static final Logger log = LoggerFactory.getLogger(H2UrlModifier.class);

    @SuppressWarnings("SpellCheckingInspection")
    public String reconfigure(String url, boolean closeOnExit, int closeDelay) {
        if (!url.toLowerCase(Locale.ROOT).startsWith(JDBC_H2_PREFIX)) {
            return url;
        }

        // The first element is the base URL; it is normally left alone because it contains no "=".
        List<String> variables = Lists.newArrayList(url.split(";"));

        modifyVariables(variables, closeOnExit, closeDelay);

        return String.join(";", variables);
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void modifyVariables(List<String> variables, boolean closeOnExit, int closeDelay) {
        boolean shouldAddDbCloseOnExit = true;
        boolean shouldAddDbCloseDelay = true;
        // The boolean becomes "TRUE" or "FALSE" and is compared ignoring case, so "false" in the
        // URL counts as a match. The delay is compared as exact text, so "05" does not match 5 and
        // is replaced.
        String desiredCloseOnExitValue = Boolean.toString(closeOnExit).toUpperCase(Locale.ROOT);
        String desiredCloseDelayValue = Integer.toString(closeDelay);

        Iterator<String> variablesIterator = variables.iterator();
        while (variablesIterator.hasNext()) {
            String parameter = variablesIterator.next();
            if (parameter.contains("=")) {
                // A part with more than one "=", or with an empty value such as "DB_CLOSE_DELAY=",
                // does not split into exactly two pieces and is left untouched, while the setting
                // is still appended.
                String[] variableAndValue = parameter.split("=");
                if (variableAndValue.length == 2) {
                    String variable = variableAndValue[0];
                    String value = variableAndValue[1];

                    if (variable.equalsIgnoreCase(DB_CLOSE_DELAY)) {
                        shouldAddDbCloseDelay = shouldAddDbCloseDelay(desiredCloseDelayValue, variablesIterator, value);
                    } else if (variable.equalsIgnoreCase(DB_CLOSE_ON_EXIT)) {
                        shouldAddDbCloseOnExit = shouldAddDbCloseOnExit(desiredCloseOnExitValue, variablesIterator, value);
                    } else if (variable.equalsIgnoreCase(MV_STORE)) {
                        // MV_STORE is removed whatever its value and without a warning.
                        variablesIterator.remove();
                    }
                }
            }
        }

        // Close-on-exit is appended before close-delay, which fixes the order of the added
        // settings in the result.
        setVariableIfNeeded(variables, shouldAddDbCloseOnExit, DB_CLOSE_ON_EXIT, desiredCloseOnExitValue);
        setVariableIfNeeded(variables, shouldAddDbCloseDelay, DB_CLOSE_DELAY, desiredCloseDelayValue);
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void setVariableIfNeeded(List<String> variables, boolean condition, String key, String value) {
        if (condition) {
            variables.add(key + "=" + value);
        }
    }

    /**
     * A matching value keeps the existing entry and suppresses the append. A mismatch removes the
     * current entry through the iterator, the only way to delete here without a
     * ConcurrentModificationException.
     */
    private boolean shouldAddDbCloseOnExit(String desiredCloseOnExitValue, Iterator<String> variablesIterator, String value) {
        if (value.equalsIgnoreCase(desiredCloseOnExitValue)) {
            return false;
        } else {
            log.warn(PARAMETER_SPECIFIED_MESSAGE, DB_CLOSE_ON_EXIT, desiredCloseOnExitValue);
            variablesIterator.remove();
            return true;
        }
    }

    /**
     * Same rule as for close-on-exit, but the comparison is case-sensitive text equality.
     */
    private boolean shouldAddDbCloseDelay(String desiredCloseDelayValue, Iterator<String> variablesIterator, String value) {
        if (value.equals(desiredCloseDelayValue)) {
            return false;
        } else {
            log.warn(PARAMETER_SPECIFIED_MESSAGE, DB_CLOSE_DELAY, desiredCloseDelayValue);
            variablesIterator.remove();
            return true;
        }
    }
}
