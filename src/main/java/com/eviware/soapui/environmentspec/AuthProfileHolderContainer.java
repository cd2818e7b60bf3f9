package com.eviware.soapui.environmentspec;

import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;

/**
 * An item holding an auth profile that accepts only some kinds of profile.
 */
public interface AuthProfileHolderContainer extends AuthProfileHolder {
    boolean isAuthProfileSupported(String authProfile);
}
