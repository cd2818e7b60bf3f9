/*
 * Modal Swing dialog, owned by the main frame, that hosts the license manager view for one
 * licensed module. The header row holds a description, a proxy-settings button and a login/logout
 * button whose icon and tooltip follow the token manager's state. The bottom row holds a Close
 * button. The overridden dispose also releases the embedded view, once.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.ShowStartupTutorialMessage;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;
import com.welvitro.ready.slm.tokens.UserProfile;
import com.welvitro.ready.ui.swing.JButtonBuilder;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * License manager dialog.
 */
public class LicenseManagerDialog extends JDialog {

    /**
     * Icons are built once for the class; the login and logout icons are scaled with ScreenHelper.
     */
    private static final ImageIcon GEAR_ICON = UISupport.createImageIcon("/preferences_sienna.svg");
    private static final Icon LOGIN_ICON = IconFontSwing.buildIcon(FontAwesome.SIGN_IN, ScreenHelper.getScaledValue(20), Color.BLACK);
    private static final Icon LOGOUT_ICON = IconFontSwing.buildIcon(FontAwesome.SIGN_OUT, ScreenHelper.getScaledValue(20), Color.BLACK);

    private final LicenseViewFactory licenseViewFactory;
    private final LicensedModule licensedModule;
    private final JPanelBuilder panelBuilder = new JPanelBuilder();
    private final JLabelBuilder labelBuilder = new JLabelBuilder();
    private final JButtonBuilder buttonBuilder = new JButtonBuilder();
    private final TokenManager tokenManager;
    /**
     * Set by build and cleared by dispose, so null means the view has already been released.
     */
    private LicenseManagerView content;
    /**
     * Created in build; updateLoginButtonIcon must not run before that.
     */
    private Button loginButton;

    public LicenseManagerDialog(LicenseViewFactory licenseViewFactory, LicensedModule licensedModule) {
        super(UISupport.getMainFrame(), "Manage Licenses", true);
        setLayout(LicenseStyles.dialogWithHeaderLayout());

        this.licenseViewFactory = licenseViewFactory;
        this.licensedModule = licensedModule;
        // Escape disposes without posting ShowStartupTutorialMessage, unlike the Close button.
        registerKeyboardAction(KeyEvent.VK_ESCAPE, buildCancelActionListener());

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Runs when the user closes the window from its frame; this listener only posts
                // the message and does not dispose.
                EventBus.getEventBus().post(new ShowStartupTutorialMessage());
            }
        });
        // Must be set before build, because build calls updateLoginButtonIcon, which reads the
        // token manager.
        tokenManager = DefaultTokenManager.getInstance();
        setMinimumSize(new Dimension(916, 600));
        build();
        // pack sizes the dialog once build has added all its components.
        pack();
    }

    private ActionListener buildCancelActionListener() {
        return event -> dispose();
    }

    private void registerKeyboardAction(int keyCode, ActionListener actionListener) {
        getRootPane().registerKeyboardAction(
                actionListener,
                KeyStroke.getKeyStroke(keyCode, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }

    /**
     * Disposes first, which releases the embedded view, then posts the tutorial message.
     */
    private void handleClose() {
        dispose();
        EventBus.getEventBus().post(new ShowStartupTutorialMessage());
    }

    private void handleProxySettings() {
        SoapUIPreferencesAction.getInstance().show(SoapUIPreferencesAction.PROXY_SETTINGS);
    }

    /**
     * In the logout case the license is released only if the user confirms; otherwise licenses are
     * acquired through LicenseBootstrap. The icon is refreshed afterwards in both cases, including
     * after a declined confirmation.
     */
    private void handleLoginLogout() {
        if (shouldLogout()) {
            boolean response = UISupport.getDialogs().confirm("Do you want to release the license?\n" +
                    "Note: your license will be released on the server, and then can be used on another machine.\n" +
                    "To continue using the product, you will need to enter your SmartBear ID credentials.", "Release the license");
            if (response) {
                tokenManager.logout();
            }
        } else {
            LicenseBootstrap.getInstance().acquireSlmLicenses();
        }
        updateLoginButtonIcon();
    }

    private void build() {
        JPanel topPanel = (JPanel) panelBuilder.withPanelStyle(new LicenseStyles.DescriptionPanelStyle()).addTo(this);
        labelBuilder.withText(String.format("<html><div style=\"font-size: 9px\">%s</div></html>", "Install, buy, renew, or uninstall licenses."))
                .withBorder(BorderFactory.createEmptyBorder())
                .addTo(topPanel);

        // The same builder styles both header buttons.
        final ButtonBuilder toolbarWhiteButtonBuilder = ButtonBuilder.toolbarWhiteButton();

        final Button proxySettingsButton = new Button(toolbarWhiteButtonBuilder);
        proxySettingsButton.setToolTipText("Set proxy settings...");
        proxySettingsButton.addActionListener(e -> handleProxySettings());
        proxySettingsButton.setIcon(GEAR_ICON);
        topPanel.add(proxySettingsButton);

        loginButton = new Button(toolbarWhiteButtonBuilder);
        loginButton.addActionListener(e -> handleLoginLogout());
        topPanel.add(loginButton);
        // Sets the initial icon and tooltip now that loginButton exists.
        updateLoginButtonIcon();

        // Passing this::dispose lets the view close the dialog, which in turn releases that view.
        content = licenseViewFactory.createLicenseManagerView(this, licensedModule, this::dispose);
        add(content);

        JPanel rightPanel = (JPanel) panelBuilder.withPanelStyle(new LicenseStyles.RightButtonsPanelStyle()).addTo(this);
        buttonBuilder.withText("Close")
                .withActionListener(e -> handleClose())
                .addTo(rightPanel);
    }

    private boolean shouldLogout() {
        UserProfile currentUser = tokenManager.getCurrentUser();
        final boolean temporaryAccessUsed = tokenManager.isTemporaryAccessUsed();
        // True when a user is logged in or temporary access has been used. For example, with no
        // user but temporary access the result is true, so the button offers logout.
        return currentUser != null ? true : temporaryAccessUsed;
    }

    private void updateLoginButtonIcon() {
        if (shouldLogout()) {
            loginButton.setIcon(LOGOUT_ICON);
            loginButton.setToolTipText("Log out and release the licenses to make them available for using on another computer.");
        } else {
            loginButton.setIcon(LOGIN_ICON);
            loginButton.setToolTipText("Get the license by using your SmartBear ID or SwaggerHub credentials.");
        }
    }

    @Override
    public void dispose(){
        // super.dispose runs first; clearing content afterwards makes a second dispose call skip
        // release.
        super.dispose();
        if(content != null){
            content.release();
            content = null;
        }
    }

}
