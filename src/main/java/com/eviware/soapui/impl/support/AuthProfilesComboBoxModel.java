package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.AuthRepository.AuthOptionsProvider;

import javax.swing.DefaultComboBoxModel;

/**
 * The auth profiles offered by a provider, then No Authorization.
 */
public class AuthProfilesComboBoxModel extends DefaultComboBoxModel<String> {
    public AuthProfilesComboBoxModel(AuthOptionsProvider authOptionsProvider) {
        authOptionsProvider.getAuthProfileNames().forEach(this::addElement);
        addElement(TestStepAuthProfilesComboBoxModel.NO_AUTHORIZATION);
    }
}
