package com.eviware.soapui.reporting;

import com.eviware.soapui.model.settings.Settings;

/**
 * A report that can be written from the results of a run, in one or more formats.
 */
public interface GeneratableReport
{
	String getName();

	/**
	 * Writes the report once per format into the folder and returns the paths written.
	 */
	String[] generate( Settings settings, String[] formats, String folder ) throws Exception;
}
