/*
 * Drives the licence UI without a display: the older licence table is built through reflection,
 * the desktop injector is checked for the validators it binds to licence installation, and the
 * Update License action runs against a form whose show() is answered at once. Errors meant for the
 * user are caught by attaching a Logback list appender to the UISupport logger rather than by
 * looking at dialogs. As in the other licence tests, user.home points at a class-wide temp
 * directory, so any licence file the action might write can be checked for there.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.XFormField;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.ready.license.action.ShowLicenseAction;
import com.welvitro.ready.license.action.UpdateLicenseAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.LicenseForm;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.license.validation.RenewalLicenseValidator;
import com.welvitro.ready.ui.ReadyApiUiModule;

import java.awt.HeadlessException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The licence form as the Update License action reads it, and the older licence table (built, not
 * shown, so no display is needed).
 */
class LicenseFormDialogTest {

    /**
     * One directory for the whole class, injected before useTemporaryHome reads it.
     */
    @TempDir
    static Path home;
    /**
     * Kept so the real home can be restored after the last test.
     */
    private static String userHome;

    @BeforeAll
    static void useTemporaryHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    @Test
    void olderLicenceTableListsEveryModuleWithoutALicence() throws Exception {
        ShowLicenseAction action = new ShowLicenseAction();
        action.setLicenseManagerServiceFactory(LicenseManagerServiceFactory.getInstance());
        // The rows are collected first; only the dialog around the table needs a display.
        assertThrows(HeadlessException.class, () -> action.perform(null, null));
        // buildLicensePanel is private; calling it through reflection gets the panel without
        // opening the dialog that needs a display.
        Method build = ShowLicenseAction.class.getDeclaredMethod("buildLicensePanel");
        build.setAccessible(true);
        JPanel panel = (JPanel) build.invoke(action);
        // The test takes the panel's second child to be the table.
        TableModel table = ((JTable) panel.getComponent(1)).getModel();

        LicensedModule[] modules = LicensedModule.getReadyApiLicensedModules();
        // One row per module, in the order getReadyApiLicensedModules returns them.
        assertEquals(modules.length, table.getRowCount());
        assertEquals("Expiration Date", table.getColumnName(5));
        // Without a licence, columns 1 and 5 are null; column 2 is empty for SoapUIPro and reads
        // "Base functionality only" for every other module.
        for (int row = 0; row < modules.length; row++) {
            assertEquals(modules[row].name(), table.getValueAt(row, 0));
            assertNull(table.getValueAt(row, 1));
            assertEquals(modules[row] == LicensedModule.SoapUIPro ? "" : "Base functionality only", table.getValueAt(row, 2));
            assertNull(table.getValueAt(row, 5));
        }
    }

    @Test
    void theDesktopsInjectorGivesTheOlderLicenceTableItsUpdateLicenseWithTheRenewalCheck() throws Exception {
        // The -w option is declared with an argument so the parser accepts the workspace path; the
        // file lies in the temp home and does not need to exist beforehand.
        Options options = new Options();
        options.addOption("w", true, "workspace");
        // Governator's lifecycle injector with LicenseInitializerModule as bootstrap module and
        // the desktop UI module on top, so the bindings are the ones the desktop builds.
        Injector injector = LifecycleInjector.builder()
                .withBootstrapModule(new LicenseInitializerModule())
                .withModules(new ReadyApiUiModule(new DefaultParser().parse(options,
                        new String[] {"-w", home.resolve("workspace.xml").toString()})))
                .build()
                .createInjector();
        // the older licence table is made with its Update License action
        injector.getInstance(ShowLicenseAction.class);
        // The anonymous TypeLiteral subclass keeps the generic type
        // Set<LicenseInstallationValidator>, which a plain class literal would lose to erasure.
        Set<LicenseInstallationValidator> validators = injector.getInstance(Key.get(new TypeLiteral<Set<LicenseInstallationValidator>>() {
        }));
        // Exactly one validator is bound, the renewal check; with a single element, the order of
        // the set does not matter.
        assertEquals(List.of(RenewalLicenseValidator.class), validators.stream().map(Object::getClass).toList());
    }

    @Test
    void updateLicenseRefusesAMadeUpLicenceFileWithTheCodesMessage() throws Exception {
        // Unsigned key=value text, so verification must fail.
        Path file = Files.writeString(home.resolve("made-up.key"), "LicenseType=commercial\nProductID=SoapUIPro\n");
        XFormDialog form = ADialogBuilder.buildDialog(LicenseForm.class, new DefaultActionList());
        // The file path is put into the form's licence-file field, where the action reads it.
        form.getFormField(LicenseForm.LICENSEFILE).setValue(file.toString());
        // Wraps the real form: show() returns true at once, as if the user pressed OK, while every
        // value and field lookup goes to the built form; setSize does nothing, so no window is
        // made.
        XFormDialog confirmed = new XFormDialog() {
            public boolean show() { return true; }
            public String getValue(String name) { return form.getValue(name); }
            public int getValueIndex(String name) { return form.getValueIndex(name); }
            public XFormField getFormField(String name) { return form.getFormField(name); }
            public void setSize(int width, int height) { }
        };
        UpdateLicenseAction action = new UpdateLicenseAction();
        action.setLicenseManagerServiceFactory(LicenseManagerServiceFactory.getInstance());
        // No installation validators, so only the licence check itself can refuse the file.
        action.setLicenseInstallationValidators(Set.of());
        action.setLicenseFormDialog(confirmed);
        // Cast to the Logback Logger, because SLF4J's interface has no way to add an appender.
        Logger uiLog = (Logger) LoggerFactory.getLogger(UISupport.class);
        ListAppender<ILoggingEvent> shown = new ListAppender<>();
        // A ListAppender keeps nothing until it is started.
        shown.start();
        uiLog.addAppender(shown);
        try {
            action.perform(null, null);
        } finally {
            // Detached in finally so the appender does not go on collecting from later tests.
            uiLog.detachAppender(shown);
        }

        // Index 0 of the licence-type choice stays selected.
        assertEquals(0, confirmed.getValueIndex(LicenseForm.CHOOSE_LICENSE_TYPE));
        // Exactly one ERROR event, carrying the file's name without its folder.
        assertEquals(List.of("The license in made-up.key could not be verified"),
                shown.list.stream().filter(e -> e.getLevel() == Level.ERROR).map(ILoggingEvent::getFormattedMessage).toList());
        // Nothing is installed for SoapUIPro after the refusal.
        assertFalse(Files.exists(Path.of(LicensedModule.SoapUIPro.getLicenseFilePath())));
    }
}
