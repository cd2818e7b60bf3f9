/*
 * Supplies a license manager view handler with its collaborators: the proxy handler, view factory,
 * parent dialog, buy action, close handler, and a future telling whether the license server is
 * available.
 */
package com.welvitro.ready.license.ui.callback;

import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.LicenseViewFactory;

import java.awt.Dialog;
import java.util.concurrent.Future;

public interface LicenseManagerViewData {
	ProtectionProxyHandler getProtectionProxyHandler();
	LicenseViewFactory getViewFactory();
	Dialog getParentDialog();
	BuyLicenseAction getBuyLicenseAction();
	Runnable getCloseHandler();
	Future<Boolean> getServerAvailableFuture();
}
