/*
 * Callbacks that license views invoke for user actions and view switching; as a Releasable, the
 * handler can be released by its owner when the window goes away.
 */
package com.welvitro.ready.license.ui.callback;

import com.eviware.soapui.model.Releasable;

import java.util.concurrent.Future;

public interface LicenseManagerViewHandler extends Releasable
{
	Future<Boolean> isServerAvailable();
	void showExport();
	void onCheckin();
	void showAddNewLicense();
	void releaseSlmLicense();
	void showCurrentLicense();
	void onBuyLicense();
	void closeMainDialog();
}
