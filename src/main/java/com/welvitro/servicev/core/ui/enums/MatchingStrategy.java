package com.welvitro.servicev.core.ui.enums;

/**
 * How a TCP operation matches a request: byte for byte, or by its routing script.
 * The name is what the operation settings store.
 */
public enum MatchingStrategy {
    EXACT,
    SCRIPT
}
