package com.eviware.soapui.impl.AuthRepository.DataEntry;

import com.eviware.soapui.config.OAuth2FlowConfig;

import org.apache.xmlbeans.StringEnumAbstractBase;

/**
 * The texts the auth profile forms show for the values of the config enumerations.
 */
public class ConfigEnumDisplayStrings {
    private static final ConfigEnumDisplayStrings instance = new ConfigEnumDisplayStrings();

    public final EnumDisplayStrings<OAuth2FlowConfig.Enum> oAuth2Flow = new EnumDisplayStrings<>(OAuth2FlowConfig.Enum.table);

    public static ConfigEnumDisplayStrings getInstance() {
        return instance;
    }

    /**
     * The display texts of one enumeration: the value's own text.
     */
    public static class EnumDisplayStrings<T extends StringEnumAbstractBase> {
        private final StringEnumAbstractBase.Table table;

        EnumDisplayStrings(StringEnumAbstractBase.Table table) {
            this.table = table;
        }

        public String toDisplayString(T value) {
            return value.toString();
        }

        /**
         * The value shown with the text; null for a text no value has.
         */
        @SuppressWarnings("unchecked")
        public T fromDisplayString(String text) {
            return text == null ? null : (T) table.forString(text);
        }

        public String[] getDisplayStrings() {
            String[] texts = new String[table.lastInt()];
            for (int i = 1; i <= table.lastInt(); i++) {
                texts[i - 1] = table.forInt(i).toString();
            }
            return texts;
        }
    }
}
