package com.eviware.soapui.impl.AuthRepository;

import java.util.List;

/**
 * The auth profiles that can be chosen in a place (a step's connection settings, for example).
 */
public interface AuthOptionsProvider {
    List<String> getAuthProfileNames();
}
