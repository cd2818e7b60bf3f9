/*
 * Acts as a workspace action that starts trials. It keeps only the selected modules that map to an
 * SLM product, and asks the shared token manager to activate their trial licenses. It then
 * re-initializes license support module by module, logging each failure and showing any license
 * error that has text. While it runs, the token manager ignores acquire-license error
 * notifications. That rule is removed in finally, even when activation throws.
 */
package com.welvitro.ready.slm;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SlmStartTrialAction extends AbstractSoapUIAction<Workspace> {
	private static final Logger logger = LogManager.getLogger(SlmStartTrialAction.class);

	public SlmStartTrialAction() {
		super(SlmMessages.START_TRIAL_ACTION_NAME, SlmMessages.START_TRIAL_ACTION_DESCRIPTION);
	}

	@Override
	public void perform(Workspace workspace, Object selectedParameterObject) {
		List<LicensedModule> modulesList = ((StartTrialAction.Parameters) selectedParameterObject).getSelectedModules();
		// Walks backwards so that a removal does not shift elements that have not been visited
		// yet. Going forward over [A(None), B(None)], removing A would move B to index 0 and skip
		// it. The list that getSelectedModules returns must be modifiable.
		for (int i = modulesList.size() - 1; i >= 0; i--) {
			if (modulesList.get(i).getSlmProduct() == SlmProduct.None) {
				modulesList.remove(i);
			}
		}

		TokenManager tokenManager = DefaultTokenManager.getInstance();
		tokenManager.addNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS);
		try {
			// If this call throws, the per-module loop is skipped and the exception propagates
			// after finally runs. An empty list reaches this call and then loops zero times.
			tokenManager.activateTrialLicenses(modulesList);
			LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
			for (LicensedModule module : modulesList) {
				LicenseManagerService licenseManager = licenseService.getLicenseManager(module);
				try {
					// Each module's failure is caught here, so one failing module does not stop
					// initialization of the rest.
					licenseManager.initLicenseSupport(true);
				} catch (IOException e) {
					logger.error(String.format(SlmMessages.ERROR_ACTIVATE_TRIAL_FOR_MODULE_S_REASON_S,
							module.getModernName(), e.getMessage()), e);
				} catch (InvalidLicenseException e) {
					// The dialog appears only for a non-empty message. The log line below is
					// written in every case, so a null message is logged as "null.".
					if (StringUtils.hasContent(e.getMessage())) {
						UISupport.showLicenseError(e.getMessage());
					}
					logger.error(String.format(SlmMessages.ERROR_ACTIVATE_TRIAL_FOR_MODULE_S_REASON_S,
							module.getModernName(), e.getMessage()), e);
				}
			}
		} finally {
			tokenManager.removeNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS);
		}
	}
}
