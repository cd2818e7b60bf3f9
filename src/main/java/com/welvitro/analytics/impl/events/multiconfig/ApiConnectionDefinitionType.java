package com.welvitro.analytics.impl.events.multiconfig;

/**
 * Whether an API Connection's API was made from a definition (DEFINITION) or has none (NONE).
 */
public enum ApiConnectionDefinitionType {
    NONE, DEFINITION
}
