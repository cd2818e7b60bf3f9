package com.welvitro.ready.ui.swing;

import com.eviware.soapui.ui.common.ThemeUtils;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.IntroScreen;
import com.google.inject.Inject;
import com.netflix.governator.lifecycle.LifecycleManager;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleActivationListener;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.ReadyApiUi;
import com.welvitro.ready.ui.actions.file.ExitAction;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * The Swing desktop: opens the main window, starts in the last used module (or the first one) and
 * falls back to a module that needs no licence when that module's licence is missing. A module
 * activated for the first time in a session shows its intro screen, if it has one.
 */
public abstract class CommonSwingReadyApiUi implements ReadyApiUi, ModuleActivationListener {
    static final String LAST_MODULE_SETTING = "ReadyApiUi@last-module";
    static final String WAS_STARTED_SETTING = "ReadyApiUi@was-started";

    protected final ProductInfo productInfo;
    protected final ReadyApiDisplayDispatcher displayDispatcher;
    protected final Workspace workspace;
    protected final LifecycleManager lifecycleManager;
    protected final ReadyApiToolbarBuilder readyApiToolbarBuilder;
    protected final ExitAction exitAction;
    protected final ModuleLicenseMapper licenseMapper;

    @Inject
    protected Set<ReadyApiModule> modules;

    private final Set<String> introShown = new HashSet<>();
    private JFrame mainFrame;
    private boolean readyApiWasStarted;

    protected CommonSwingReadyApiUi(ProductInfo productInfo, ReadyApiDisplayDispatcher displayDispatcher, Workspace workspace,
                                    LifecycleManager lifecycleManager, ReadyApiToolbarBuilder readyApiToolbarBuilder,
                                    ExitAction exitAction, ModuleLicenseMapper licenseMapper) {
        this.productInfo = productInfo;
        this.displayDispatcher = displayDispatcher;
        this.workspace = workspace;
        this.lifecycleManager = lifecycleManager;
        this.readyApiToolbarBuilder = readyApiToolbarBuilder;
        this.exitAction = exitAction;
        this.licenseMapper = licenseMapper;
    }

    @Override
    public void runReadyApi() {
        // the icon font the dialogs draw their icons with (the licence manager's sign-in/out)
        IconFontSwing.register(FontAwesome.getIconFont());
        // the colours of the theme the settings choose, before any window is built
        ThemeUtils.updatePrefs(true);
        UISupport.invokeAndWaitIfNotInEDT(this::openMainWindow);
    }

    private void openMainWindow() {
        Settings settings = ApplicationEnvironment.getSettings();
        readyApiWasStarted = settings.getBoolean(WAS_STARTED_SETTING, false);

        mainFrame = createUiBuilder().buildMainFrame(productInfo.getName(), exitAction);
        UISupport.setMainFrame(mainFrame);
        displayDispatcher.addModuleActivationListener(this);

        ReadyApiModule defaultModule = findModule(getDefaultModuleId());
        if (defaultModule != null && isLicensed(defaultModule)) {
            selectDefaultModule();
        } else {
            showNonLicensedModule();
        }
        mainFrame.setVisible(true);
        settings.setBoolean(WAS_STARTED_SETTING, true);
    }

    /**
     * The module used last, or the first module in menu order.
     */
    protected String getDefaultModuleId() {
        String firstModuleId = modules.stream().min(Comparator.comparingInt(ReadyApiModule::getMenuPosition))
                .map(ReadyApiModule::getId).orElse(null);
        return ApplicationEnvironment.getSettings().getString(LAST_MODULE_SETTING, firstModuleId);
    }

    private ReadyApiModule findModule(String moduleId) {
        return modules.stream().filter(module -> module.getId().equals(moduleId)).findFirst().orElse(null);
    }

    /**
     * A module is usable when it needs no licence or the licence of its product is valid.
     */
    protected boolean isLicensed(ReadyApiModule module) {
        if (!licenseMapper.requiresLicense(module)) {
            return true;
        }
        LicenseManagerService licenseManagerService = getLicenseManagerService(module);
        return licenseManagerService != null && licenseManagerService.isLicenseValid();
    }

    @Override
    public void moduleActivated(ReadyApiModule module) {
        ApplicationEnvironment.getSettings().setString(LAST_MODULE_SETTING, module.getId());
        if (isLicensed(module) && introShown.add(module.getId())) {
            IntroScreen introScreen = getIntroScreen(module, readyApiWasStarted);
            if (introScreen != null) {
                introScreen.show(mainFrame);
            }
        }
    }

    protected abstract CommonUiBuilder createUiBuilder();

    protected abstract void selectDefaultModule();

    protected abstract void showNonLicensedModule();

    protected abstract IntroScreen getIntroScreen(ReadyApiModule module, boolean readyApiWasStarted);

    /**
     * The licence manager of the product that covers the module, or null when none does.
     */
    protected abstract LicenseManagerService getLicenseManagerService(ReadyApiModule module);
}
