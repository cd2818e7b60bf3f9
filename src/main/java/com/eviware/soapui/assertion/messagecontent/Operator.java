package com.eviware.soapui.assertion.messagecontent;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * How the current value of a message element is checked against its expected value. The combo
 * boxes show the symbol; {@link #newInstance(String)} reads it back.
 */
public enum Operator {
    NO_OPERATOR("", ""),
    EQUALS("=", "is not equal to"),
    NOT_EQUALS("!=", "is equal to"),
    GREATER_THAN(">", "is not greater than"),
    LESS_THAN("<", "is not less than"),
    GREATER_OR_EQUALS_THAN(">=", "is not greater than or equal to"),
    LESS_OR_EQUALS_THAN("<=", "is not less than or equal to"),
    CONTAINS("contains", "does not contain"),
    NOT_CONTAINS("not contains", "contains"),
    EXISTS("exists", "does not exist"),
    NOT_EXISTS("not exists", "exists"),
    REG_EX("matches", "does not match");

    private final String symbol;
    private final String displayFailureMessage;

    Operator(String symbol, String displayFailureMessage) {
        this.symbol = symbol;
        this.displayFailureMessage = displayFailureMessage;
    }

    /**
     * The operator shown as this symbol, or by this name; null when there is none.
     */
    public static Operator newInstance(String value) {
        for (Operator operator : values()) {
            if (operator.symbol.equals(value) || operator.name().equals(value)) {
                return operator;
            }
        }
        return null;
    }

    public String getDisplayFailureMessage() {
        return displayFailureMessage;
    }

    /**
     * Whether the current value passes against the expected one. The ordering operators read
     * "expected op current" (GREATER_THAN passes when the current value is below the expected one),
     * the text operators "current op expected"; they compare numbers when both sides are numbers,
     * else the texts.
     */
    boolean matches(boolean exists, String value, String expected) {
        switch (this) {
            case NO_OPERATOR:
                return true;
            case EXISTS:
                return exists;
            case NOT_EXISTS:
                return !exists;
            default:
        }
        if (!exists || value == null) {
            return false;
        }
        String expectedValue = expected == null ? "" : expected;
        switch (this) {
            case EQUALS:
                return value.equals(expectedValue);
            case NOT_EQUALS:
                return !value.equals(expectedValue);
            case CONTAINS:
                return value.contains(expectedValue);
            case NOT_CONTAINS:
                return !value.contains(expectedValue);
            case REG_EX:
                return Pattern.compile(expectedValue).matcher(value).matches();
            default:
        }
        int order = compareValues(expectedValue, value);
        switch (this) {
            case GREATER_THAN:
                return order > 0;
            case LESS_THAN:
                return order < 0;
            case GREATER_OR_EQUALS_THAN:
                return order >= 0;
            default:
                return order <= 0;
        }
    }

    private static int compareValues(String left, String right) {
        try {
            return new BigDecimal(left.trim()).compareTo(new BigDecimal(right.trim()));
        } catch (NumberFormatException e) {
            return left.compareTo(right);
        }
    }

    @Override
    public String toString() {
        return symbol;
    }
}
