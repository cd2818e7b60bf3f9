/*
 * Builder for SBTextField; with nothing set it gives a 10-column SMALL field without validation,
 * and build() passes the size's column count and the validator to the constructor.
 */
package com.welvitro.ready.ui.components.designkit.textfield;

import java.util.function.Predicate;

/**
 * Creates the design kit's text fields through a small builder.
 */
public class SBTextFieldFactory {

    public static Builder createTextField() {
        return new Builder();
    }

    public static class Builder {
        private TextFieldSize size = TextFieldSize.SMALL;
        private Predicate<String> validator;

        public Builder textFieldSize(TextFieldSize size) {
            this.size = size;
            return this;
        }

        /**
         * A null validator leaves the field without any recolouring.
         */
        public Builder validator(Predicate<String> validator) {
            this.validator = validator;
            return this;
        }

        public SBTextField build() {
            return new SBTextField(size.getColumns(), validator);
        }
    }
}
