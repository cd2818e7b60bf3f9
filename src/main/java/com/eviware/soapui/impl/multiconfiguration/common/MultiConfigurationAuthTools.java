/*
 * Looks up an auth entry for a model item, climbing to the parent while a holder's profile is the
 * inherit marker. The walk yields null at a non-holder or a null profile; otherwise it returns the
 * repository entry for the given id.
 */
package com.eviware.soapui.impl.multiconfiguration.common;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.model.ModelItem;

public class MultiConfigurationAuthTools {

	public static AuthEntries.BaseAuthEntry getApplicableEntry(ModelItem modelItem, AuthRepository authRepository,
			String authEntryId) {
		if (modelItem instanceof AuthProfileHolder) {
			String authProfile = ((AuthProfileHolder) modelItem).getAuthProfile();

			if (authProfile == null || modelItem == null) {
				return null;
			}

			if (authProfile.equals(AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString())) {
				final ModelItem parent = modelItem.getParent();
				// The id passed up is unchanged at every level, so the climb only decides between
				// null and that one entry.
				return getApplicableEntry(parent, authRepository, authEntryId);
			}

			return authRepository.getEntry(authEntryId);
		}
		return null;
	}
}
