/*
 * Declares, through annotations, the fields of a license entry form: a radio group choosing a
 * license file or a floating license server, the file field, per-module checkboxes, a license-type
 * choice for one module, and a note. Each constant's value equals its field's annotated name, so
 * it can act as the key for that field.
 */
package com.welvitro.ready.license.ui;

import com.eviware.x.form.support.AField;
import com.eviware.x.form.support.AField.AFieldType;
import com.eviware.x.form.support.AForm;

@AForm( description = "Enter Ready! API license data as obtained at purchase", name = "Ready! API License", helpUrl = "http://help.example/licenses/install-new-license", icon = "/applications-system.png" )
public interface LicenseForm
{
	/**
	 * These two labels are the values of the radio group below, so a selected value can be
	 * compared with them.
	 */
	static final String ACQUIRE_FLOATING_RADIO_BUTTON = "Acquire floating license from server";
	static final String LICENSE_FILE_RADIO_BUTTON = "Browse for license file";

	/**
	 * Values of the module license-type radio group declared below.
	 */
	public static final String SOAP_UI_NG_LICENSE = "SoapUI NG License";
	public static final String SOAP_UI_PRO = "Old Style SoapUI Pro License (Valid in Ready! API)";
	public static final String LICENSE_INFO = "Licenses for all modules should be either file based or from floating license server. There can't be a mix";

	@AField( description = "Choose license type", name = "License", type = AFieldType.RADIOGROUP, values = { LICENSE_FILE_RADIO_BUTTON, //
			ACQUIRE_FLOATING_RADIO_BUTTON } )
	public final static String CHOOSE_LICENSE_TYPE = "License";

	@AField( description = "", name = "Separator", type = AFieldType.SEPARATOR )
	public final static String SEPARATOR = "Separator";
	@AField( description = "The license file", name = "License File", type = AFieldType.FILE )
	public final static String LICENSEFILE = "License File";

	@AField( description = "", name = "Acquire License For", type = AFieldType.LABEL )
	public final static String ACQUIRE_LICENSE_FOR = "Acquire License For";
	/**
	 * The ### prefix is part of both the annotated name and the constant, so any lookup must
	 * include it.
	 */
	@AField( description = "SoapUI NG", name = "###SoapUI NG", type = AFieldType.BOOLEAN )
	public final static String SOAP_UI_NG_CHECKBOX = "###SoapUI NG";

	@AField( description = "Choose SoapUI NG License Type", name = "License Type", type = AFieldType.RADIOGROUP, values = { SOAP_UI_NG_LICENSE, //
			SOAP_UI_PRO } )
	public final static String SOAP_UI_NG = "License Type";

	@AField( description = "ServiceV", name = "###ServiceV", type = AFieldType.BOOLEAN )
	public final static String SERVICE_V = "###ServiceV";

	/**
	 * Same text as LICENSE_INFO but written out literally, so changing one leaves the other
	 * unchanged.
	 */
	@AField( description = "Licenses for all modules should be either file based or from floating license server. There can't be a mix", name = "NOTE:", type = AFieldType.LABEL )
	public final static String LICENSE_INFO_LABEL = "NOTE:";
}
