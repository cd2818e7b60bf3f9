/*
 * Declares a single-field form, built from its annotations, that asks for the file path of an
 * existing non-trial license; the constant equals the field's name.
 */
package com.welvitro.ready.license.ui;

import com.eviware.x.form.support.AField;
import com.eviware.x.form.support.AField.AFieldType;
import com.eviware.x.form.support.AForm;

@AForm( description = "Please specify path to your existing (non trial) Pro License to install the Renewal", name = "License", icon = "/applications-system.png" )
public interface LastNonTrialLicenseForm
{
	@AField( description = "The license file", name = "License File", type = AFieldType.FILE )
	public final static String LICENSEFILE = "License File";
}
