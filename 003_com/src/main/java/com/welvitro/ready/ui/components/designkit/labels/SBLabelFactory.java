package com.welvitro.ready.ui.components.designkit.labels;

/**
 * Creates the design kit's labels through a small builder.
 */
public class SBLabelFactory {

    public static Builder createDefaultLabel(String text) {
        return new Builder(text);
    }

    public static class Builder {
        private final String text;

        private Builder(String text) {
            this.text = text;
        }

        public SBLabel build() {
            return new SBLabel(text);
        }
    }
}
