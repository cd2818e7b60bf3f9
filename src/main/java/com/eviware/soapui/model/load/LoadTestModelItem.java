package com.eviware.soapui.model.load;

import com.eviware.soapui.model.ModelItem;

/**
 * A load test of a project.
 */
public interface LoadTestModelItem extends ModelItem {
}
