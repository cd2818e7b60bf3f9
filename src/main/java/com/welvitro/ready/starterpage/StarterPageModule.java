/*
 * Registers a module with id "starterpage" and title "Start", whose GUI class is built by
 * injection with the licence-manager callback and the module licence mapper. buildUI places a bold
 * title above a three-column grid. For each of three fixed products, the grid holds the product's
 * name, its licence state read through LicensedModuleInfo, and a button that opens the licence
 * manager with the product's enum name. The states are read while the UI is built, and the labels
 * are set once for that build.
 */
package com.welvitro.ready.starterpage;

import com.google.inject.Inject;
import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.LicensedModuleInfo;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.startpage.LicenseManagerCallbackImpl;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The start page of the desktop. It needs no licence: it shows the licence state of each licensed
 * product and opens the licence manager for it.
 */
public final class StarterPageModule extends PrivateReadyApiModule {
    public static final String STARTER_PAGE_MODULE_ID = "starterpage";

    public StarterPageModule() {
        super(STARTER_PAGE_MODULE_ID, "Start", 0, StarterPageGui.class);
    }

    public static class StarterPageGui extends SimpleModuleGui {
        /**
         * The array order is the row order on the page; each entry adds one row of three cells.
         */
        private static final LicensedModule[] PRODUCTS = {LicensedModule.SoapUIPro, LicensedModule.ServiceV, LicensedModule.LoadUI};

        private final LicenseManagerCallbackImpl licenseManagerCallback;
        private final ModuleLicenseMapper licenseMapper;

        @Inject
        public StarterPageGui(LicenseManagerCallbackImpl licenseManagerCallback, ModuleLicenseMapper licenseMapper) {
            super("Start page");
            this.licenseManagerCallback = licenseManagerCallback;
            this.licenseMapper = licenseMapper;
        }

        @Override
        protected JComponent buildUI() {
            JPanel panel = new JPanel(new BorderLayout(0, 16));
            panel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
            JLabel title = new JLabel("Welcome");
            title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
            panel.add(title, BorderLayout.NORTH);

            // With zero rows and three columns, GridLayout adds rows as needed, so each product
            // fills exactly one row.
            JPanel products = new JPanel(new GridLayout(0, 3, 12, 8));
            for (LicensedModule product : PRODUCTS) {
                LicensedModuleInfo info = new LicensedModuleInfo(product, licenseMapper);
                products.add(new JLabel(product.getModernName()));
                products.add(new JLabel(info.getLicenseState()));
                JButton manage = new JButton("Licence manager...");
                // The button's name is the product's enum name, the same string passed to
                // openLicenseManager.
                manage.setName(product.name());
                manage.addActionListener(e -> licenseManagerCallback.openLicenseManager(product.name()));
                products.add(manage);
            }
            // Putting the grid at the north of a BorderLayout panel keeps it at its preferred
            // height, instead of stretching the rows over the centre area.
            JPanel top = new JPanel(new BorderLayout());
            top.add(products, BorderLayout.NORTH);
            panel.add(top, BorderLayout.CENTER);
            return panel;
        }
    }
}
