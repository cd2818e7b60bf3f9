package com.eviware.soapui.reporting;

import com.eviware.soapui.model.ModelItem;

/**
 * The results of a run of a project, test suite or test case, gathered for reports.
 */
public interface ModelItemReport
{
	ModelItem getModelItem();
}
