/*
 * Shows one selectable panel per license manager returned by LicenseManagerServiceFactory, and
 * decorates each selector entry with an icon and an expiry label derived from that manager's
 * license state. A DefaultLicenseManagerViewHandler fills each panel and reads shared context back
 * through this view as LicenseManagerViewData. That context is the parent dialog, view factory,
 * proxy handler, buy action, close handler and a server-ping future started at creation. The view
 * registers on the event bus in its constructor and refreshes its items on lost or updated license
 * events. release() frees the handlers and unregisters.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.callback.DefaultLicenseManagerViewHandler;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewData;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.ready.ui.view.SelectorPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManagerView extends SelectorPanel<LicenseManagerService> implements Releasable, LicenseManagerViewData {
    public static final ImageIcon PRO_ICON = UISupport.createImageIcon("/pro.png");
    public static final ImageIcon DISABLED_PRO_ICON = UISupport.createImageIcon("/pro-disabled.png");
    private static final Logger logger = LoggerFactory.getLogger(LicenseManagerView.class);
    /**
     * Taken once from the factory at construction and returned unchanged by allItems().
     */
    private final List<LicenseManagerService> licenseManagers;

    /**
     * Holds one handler per panel built by makePanel, so release() can release each one.
     */
    private final List<LicenseManagerViewHandler> viewHandlers;
    private final LicenseViewFactory viewFactory;
    private final LicenseManagerServiceFactory licenseService;
    private final Dialog parentDialog;
    private final ProtectionProxyHandler protectionProxyHandler;
    private final BuyLicenseAction buyLicenseAction;
    private final Runnable closeHandler;
    /**
     * Submitted to the shared pool as the instance is created, before the constructor body runs,
     * so the ping proceeds in the background. Handlers read the result through
     * getServerAvailableFuture().
     */
    private final Future<Boolean> serverAvailable = ThreadPools.getThreadPool().submit(new PingJProdLicenseServerTask(logger));

    LicenseManagerView(Dialog parentDialog, LicensedModule licensedModule, Runnable closeHandler, LicenseViewFactory viewFactory,
                       ProtectionProxyHandler protectionProxyHandler) {
        setLayout(GlobalStyles.growFillLayout());
        this.parentDialog = parentDialog;
        this.viewFactory = viewFactory;

        // Uses the factory singleton, so both the manager list and the hasValidLicense() check in
        // leadingIconFor reflect application-wide state.
        this.licenseService = LicenseManagerServiceFactory.getInstance();
        licenseManagers = licenseService.getReadyApiLicenseManagers();
        viewHandlers = new ArrayList<>();
        this.protectionProxyHandler = protectionProxyHandler;

        this.buyLicenseAction = new BuyLicenseAction();
        doBuild();

        // From here on, the @Handler methods below receive license events until release()
        // unregisters.
        EventBus.getEventBus().register(this);
        this.closeHandler = closeHandler;
        // Runs last, after the managers are loaded, so the module passed in can be matched to its
        // entry.
        initCurrentOption(licensedModule);
    }

    private void initCurrentOption(LicensedModule licensedModule) {
        for (LicenseManagerService manager : licenseManagers) {
            // Compares by identity and stops at the first match; if no manager has this module, no
            // current option is set.
            if (manager.getLicensedModule() == licensedModule) {
                this.setCurrentOption(manager);
                break;
            }
        }
    }

    private Component makePanel(LicenseManagerService licenseService) {
        final String productName = LicenseUtil.getModuleForLicense(licenseService.getLicensedModule()).getName();
        // The module display name becomes the wrapper's constraints string through
        // ContainerWrapperStyle. It is the same name createCenterPanels passes to add().
        JPanel containerWrapper = (JPanel) panelBuilder.withPanelStyle(new ContainerWrapperStyle(productName)).build();
        JPanel contentPanel = (JPanel) panelBuilder
                .withLayout(GlobalStyles.growFillLayout())
                .withBackground(GlobalStyles.defaultPanelBackgroundColor())
                .addTo(containerWrapper);
        // The handler receives this view as its data source and draws the license details into
        // contentPanel. It is recorded so that release() can free it.
        final LicenseManagerViewHandler viewHandler = new DefaultLicenseManagerViewHandler(licenseService, this, contentPanel);
        viewHandlers.add(viewHandler);
        viewHandler.showCurrentLicense();
        return containerWrapper;
    }

    private void releaseViewHandlers() {
        viewHandlers.forEach(Releasable::release);
    }

    protected void createNorthPanel(JPanel panel) {
    }

    protected void createSouthPanel(JPanel panel) {
        JPanel helpLinkPanel = (JPanel) panelBuilder.withPanelStyle(styles.getHelpLinkPanelStyle()).addTo(panel);
        helpLinkPanel.add(UISupport.createLabelLink("/_in-product/license-manager-dialog.html", "Learn about Licenses"));
    }

    /**
     * Adds one panel per manager, in list order, keyed by the module display name that itemFor
     * matches on.
     */
    protected void createCenterPanels(JPanel pane) {
        for (LicenseManagerService licenseService : licenseManagers) {
            String label = LicenseUtil.getModuleForLicense(licenseService.getLicensedModule()).getName();
            pane.add(makePanel(licenseService), label);
        }
    }

    /**
     * Linear search by display name; returns the first manager whose module name equals it, or
     * null if none does.
     */
    @Override
    protected LicenseManagerService itemFor(String name) {
        for (LicenseManagerService licenseService : licenseManagers) {
            if (LicenseUtil.getModuleForLicense(licenseService.getLicensedModule()).getName().equals(name)) {
                return licenseService;
            }
        }
        return null;
    }

    @Override
    protected String textFor(LicenseManagerService item) {
        LicensedModule module = item.getLicensedModule();
        return LicenseUtil.getModuleForLicense(module).getName();
    }

    @Override
    protected Icon iconFor(LicenseManagerService item) {
        return item.isLicenseValid() ? PRO_ICON : DISABLED_PRO_ICON;
    }

    /**
     * The checks run in order, so expired wins over expiring. A pro or trial that expired recently
     * gives the expired icon. So does the case where the factory has no valid license at all, even
     * for an entry whose own license is fine. Otherwise a trial or an expiring pro gives the
     * expiring icon, and anything else the valid one.
     */
    @Override
    protected Icon leadingIconFor(LicenseManagerService item) {
        ModuleLicenseInfo license = item.getLicenseInfo();
        boolean trial = license != null && license.isTrial();
        if (item.hasProExpiredRecently() || item.hasTrialExpiredRecently() || !licenseService.hasValidLicense()) {
            return UISupport.createImageIcon("/expired_license.png");
        } else if (trial || LicenseUtil.proLicenseExpires(item)) {
            return UISupport.createImageIcon("/expiring_license.png");
        } else {
            return UISupport.createImageIcon("/valid_license.png");
        }
    }

    /**
     * Follows the icon rules except for the factory-wide validity check. An entry can therefore
     * show the expired icon while its label shows a countdown or nothing.
     */
    @Override
    protected String southLabelFor(LicenseManagerService item) {
        ModuleLicenseInfo license = item.getLicenseInfo();
        boolean trial = license != null && license.isTrial();
        if (item.hasProExpiredRecently() || item.hasTrialExpiredRecently()) {
            return "Expired";
        } else if (trial || LicenseUtil.proLicenseExpires(item)) {
            long days = LicenseUtil.getDaysUntilExpiration(license);
            // The day count is cast to int only for pluralizing; for 3 days the pattern receives 3
            // and maybePlural("day", 3).
            String daysWord = StringUtils.maybePlural(LicenseManagerMessages.DAY_WORD, (int) days);
            return String.format(LicenseManagerMessages.EXPIRES_IN_S_S_DAYS, days, daysWord);
        } else {
            // Null when the license has neither expired recently nor is expiring.
            return null;
        }
    }

    @Override
    protected boolean licenceOk(LicenseManagerService item) {
        // Every entry counts as OK here, whatever its license state.
        return true;
    }

    protected List<LicenseManagerService> allItems() {
        return licenseManagers;
    }

    protected Runnable activateTrialCallback() {
        return null;
    }

    /**
     * Ignores the argument; confirming just runs the close handler supplied by the creator.
     */
    protected void onOk(Object o) {
        closeHandler.run();
    }

    @Override
    public void release() {
        releaseViewHandlers();
        EventBus.getEventBus().unregister(this);
    }

    @Override
    public ProtectionProxyHandler getProtectionProxyHandler() {
        return protectionProxyHandler;
    }

    @Override
    public LicenseViewFactory getViewFactory() {
        return viewFactory;
    }

    @Override
    public Dialog getParentDialog() {
        return parentDialog;
    }

    @Override
    public BuyLicenseAction getBuyLicenseAction() {
        return buyLicenseAction;
    }

    @Override
    public Runnable getCloseHandler() {
        return closeHandler;
    }

    @Override
    public Future<Boolean> getServerAvailableFuture() {
        return serverAvailable;
    }

    /**
     * Lost and updated license events are handled the same way, by refreshing the selector items.
     */
    @Handler
    public void handleLicenseLost(LicenseLostMessage m) {
        refreshItems();
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage m) {
        refreshItems();
    }


    /**
     * Fills the available space with the default background and carries the module name as its
     * constraints string.
     */
    private static class ContainerWrapperStyle extends JPanelStyle {
        ContainerWrapperStyle(String constraints) {
            this.layout = GlobalStyles.growFillLayout();
            this.constraints = constraints;
            this.background = GlobalStyles.defaultPanelBackgroundColor();
        }

    }
}
