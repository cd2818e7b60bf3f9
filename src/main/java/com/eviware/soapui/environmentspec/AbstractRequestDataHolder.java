package com.eviware.soapui.environmentspec;

/**
 * The data a request keeps per environment (its auth profile), which each kind of request reads
 * from and writes to its own config.
 */
public abstract class AbstractRequestDataHolder implements BaseEnvironmentSpecConfigAdapter {
}
