/*
 * Holds two conditional-matching switches that Jackson reads from keys defined in
 * ConfigurationParserConstants; a key missing from the input leaves its field false, the Java
 * default for boolean.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import static com.welvitro.virtserver.config.ConfigurationParserConstants.CM_DEFAULT_RESPONSE_PER_SIGNATURE;
import static com.welvitro.virtserver.config.ConfigurationParserConstants.CM_MAGIC_STRING_TYPE_CASTING;

public class ConditionalMatchConfiguration {

    /**
     * The annotation fixes the key as "defaultResponsePerSignature", so renaming the field leaves
     * the configuration format unchanged.
     */
    @JsonProperty(CM_DEFAULT_RESPONSE_PER_SIGNATURE)
    private boolean defaultResponsePerSignature;

    @JsonProperty(CM_MAGIC_STRING_TYPE_CASTING)
    private boolean magicStringsTypeCasting;

    public boolean isDefaultResponsePerSignature() {
        return defaultResponsePerSignature;
    }

    public boolean isMagicStringsTypeCasting() {
        return magicStringsTypeCasting;
    }

    public void setDefaultResponsePerSignature(boolean defaultResponsePerSignature) {
        this.defaultResponsePerSignature = defaultResponsePerSignature;
    }

    public void setMagicStringsTypeCasting(boolean magicStringsTypeCasting) {
        this.magicStringsTypeCasting = magicStringsTypeCasting;
    }
}
