package com.welvitro.ready.ui.components.designkit.labels;

import com.welvitro.soapui.ui.components.FontFactory;

import java.util.Locale;

/**
 * Creates the design kit's labels through a small builder. Default labels show their text in upper
 * case; the NoUppercase variant keeps it as given. A heading size makes the label semibold at that
 * size.
 */
public class SBLabelFactory {

    public static Builder createDefaultLabel(String text) {
        return new Builder(text, true);
    }

    public static Builder createDefaultLabelNoUppercase(String text) {
        return new Builder(text, false);
    }

    public static class Builder {
        private final String text;
        private final boolean uppercase;
        private LabelSize labelSize;

        private Builder(String text, boolean uppercase) {
            this.text = text;
            this.uppercase = uppercase;
        }

        public Builder labelSize(LabelSize labelSize) {
            this.labelSize = labelSize;
            return this;
        }

        public SBLabel build() {
            SBLabel label = new SBLabel(uppercase && text != null ? text.toUpperCase(Locale.ROOT) : text);
            if (labelSize != null) {
                label.setFont(FontFactory.createSemibold(labelSize.getFontSize()));
            }
            return label;
        }
    }
}
