/*
 * Builds the licence manager view through a Guice-made DefaultLicenseViewFactory with no licence
 * installed, and checks the texts it shows. collect walks the component tree depth-first and
 * gathers the text of every label and button, which is joined into one string for the assertions.
 * user.home and the licence server URL are overridden for the class and restored afterwards, and
 * the view is released in finally.
 */
package com.welvitro.ready.license.ui;

import com.google.inject.Guice;
import com.welvitro.ready.license.protection.LicensedModule;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The licence manager's content with no licence installed: one entry per module, each showing the
 * no-licence view with its install and buy offers.
 */
class LicenseManagerViewTest {

    @TempDir
    static Path home;
    private static String userHome;

    @BeforeAll
    static void useTemporaryHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // Port 1 on the loopback interface has no listener, so server calls from the view fail at
        // once.
        System.setProperty("licenseServerUrl", "http://127.0.0.1:1/");
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
        System.clearProperty("licenseServerUrl");
    }

    /**
     * JLabel and AbstractButton are Swing Containers too, so the recursion also enters them after
     * their text is taken; a null text is added as is.
     */
    private static void collect(Component component, List<String> texts) {
        if (component instanceof JLabel) {
            texts.add(((JLabel) component).getText());
        } else if (component instanceof AbstractButton) {
            texts.add(((AbstractButton) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, texts);
            }
        }
    }

    @Test
    void everyModuleShowsItHasNoLicense() {
        // An injector with no modules: Guice builds the factory and its dependencies by
        // just-in-time binding.
        LicenseViewFactory factory = Guice.createInjector().getInstance(DefaultLicenseViewFactory.class);
        // No parent is passed, ServiceV is the module asked for, and the callback does nothing.
        LicenseManagerView view = factory.createLicenseManagerView(null, LicensedModule.ServiceV, () -> { });
        try {
            List<String> texts = new ArrayList<>();
            collect(view, texts);
            String all = String.join("\n", texts);
            for (LicensedModule module : LicensedModule.getReadyApiLicensedModules()) {
                // Each module's modern name appears after "No valid", even though the view was
                // asked for ServiceV only.
                assertTrue(all.contains("No valid " + module.getModernName()), all);
            }
            // Exactly three components read "Install license...", counted across the whole tree.
            assertEquals(3, texts.stream().filter("Install license..."::equals).count(), all);
        } finally {
            view.release();
        }
    }
}
