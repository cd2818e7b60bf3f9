package com.eviware.soapui.impl.wsdl.teststeps.assertions.support;

import com.eviware.soapui.assertion.messagecontent.Operator;

/**
 * The tree table of a message content assertion. A row reads "current value [operator] valid
 * value", while an element keeps its operator as "valid value [operator] current value", so the
 * ordering operators are shown and taken inverted.
 */
public class MessageContentTreeModel {

    private static final boolean CURRENT_VALUE_READ_FIRST = true;

    public static boolean needsToInvertOperator() {
        return CURRENT_VALUE_READ_FIRST;
    }

    /**
     * The operator as the other side reads it: greater and less (and their or-equal forms) swap,
     * the others stay.
     */
    public static Operator invertAccordingToColumns(Operator operator) {
        if (!needsToInvertOperator()) {
            return operator;
        }
        switch (operator) {
            case GREATER_THAN:
                return Operator.LESS_THAN;
            case LESS_THAN:
                return Operator.GREATER_THAN;
            case GREATER_OR_EQUALS_THAN:
                return Operator.LESS_OR_EQUALS_THAN;
            case LESS_OR_EQUALS_THAN:
                return Operator.GREATER_OR_EQUALS_THAN;
            default:
                return operator;
        }
    }
}
