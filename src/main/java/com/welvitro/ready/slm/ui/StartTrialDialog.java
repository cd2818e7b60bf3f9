package com.welvitro.ready.slm.ui;

import com.welvitro.ready.slm.SlmProduct;

/**
 * Logs in to the licence account a trial of a product is started for.
 */
public class StartTrialDialog extends LoginDialog {

    public StartTrialDialog(int productId) {
        super("Start a " + SlmProduct.getById(productId).name() + " trial", "Start Trial");
    }

    public static class DialogRunner extends LoginDialog.DialogRunner {
        private final int productId;

        public DialogRunner(int productId) {
            this.productId = productId;
        }

        @Override
        protected LoginDialog createDialog() {
            return new StartTrialDialog(productId);
        }
    }
}
