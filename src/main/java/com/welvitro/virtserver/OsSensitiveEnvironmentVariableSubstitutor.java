/*
 * A StringSubstitutor whose variables are resolved through OsSensitiveEnvironmentVariableLookup.
 */
package com.welvitro.virtserver;

import org.apache.commons.text.StringSubstitutor;

public class OsSensitiveEnvironmentVariableSubstitutor extends StringSubstitutor {
    public OsSensitiveEnvironmentVariableSubstitutor() {
        super(new OsSensitiveEnvironmentVariableLookup());
    }
}
