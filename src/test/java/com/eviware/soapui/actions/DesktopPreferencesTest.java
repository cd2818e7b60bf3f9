/*
 * Tests desktop preference behaviour against a fresh settings store per test: the proxy toolbar
 * button, the grouped preferences list and dialog, the Zephyr integration page with its REST
 * clients, and the light/dark theme switch. Each test installs a DefaultSoapUICore whose settings
 * file lives in a temporary directory and whose feature-flag manager is the flags() stub, so the
 * theme flag is driven by the themeFlag field. After each test the previous core is put back and
 * showing windows are disposed on the event thread. Dialogs are found by polling
 * Window.getWindows(), and message boxes are closed by a background thread so modal calls cannot
 * block the test.
 */
package com.eviware.soapui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.actions.git.GitPrefs;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.plugins.zephyr.RestClient;
import com.eviware.soapui.plugins.zephyr.RestClientConfigurationNotificationMessage;
import com.eviware.soapui.plugins.zephyr.cloud.rest.ZephyrSettings;
import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.optimizely.Optimizely;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.spec.SecretKeySpec;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import net.engio.mbassy.listener.Handler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: proxy toolbar button, preferences list and dialog, Zephyr preferences, theme switch (desktop, under Xvfb).
 */
class DesktopPreferencesTest {
    /**
     * Typed into the Zephyr form as the Secret Key and also used by the stub server as the
     * HMAC-SHA256 key to verify the incoming JWT, so the Zephyr check passes only when the client
     * signs with the typed secret.
     */
    private static final String SECRET = "0123456789abcdef0123456789abcdef-secret";

    /**
     * A fresh directory per test holds settings.xml, so settings written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    /**
     * The core that was installed before the test; restore() puts it back.
     */
    private SoapUICore previous;
    private Settings settings;
    /**
     * Read by the stub's isThemeEnabled on every call, so the theme test can turn the flag off
     * mid-test without installing a new core.
     */
    private boolean themeFlag = true;

    /**
     * The core is replaced before each test and settings is read only afterwards, so it refers to
     * the new core's settings file.
     */
    @BeforeEach
    void core() {
        previous = ApplicationEnvironment.getSoapUICore();
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(dir.resolve("settings.xml").toString()) {
            @Override
            public Optimizely getOptimizelyManager() {
                return flags();
            }
        }, false);
        settings = ApplicationEnvironment.getSettings();
    }

    /**
     * Windows belong to the event thread, so disposal is posted there with invokeLater; only
     * windows still showing are disposed.
     */
    @AfterEach
    void restore() {
        ApplicationEnvironment.setSoapUICore(previous, false);
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                SwingUtilities.invokeLater(window::dispose);
            }
        }
    }

    @Test
    void proxyButtonTurnsTheProxyOnInAutomaticModeAndOff() {
        ApplyProxyToolbarButton button = ApplyProxyToolbarButton.getInstanceProxyButtonAction();
        // The button label is both its input and its output: setProxyState takes these strings and
        // selectProxyMenuItem reports them.
        assertEquals("Proxy OFF", button.selectProxyMenuItem());

        // on without a manual host and port: automatic mode
        button.setProxyState("");
        assertTrue(settings.getBoolean(ProxySettings.ENABLE_PROXY));
        assertTrue(settings.getBoolean(ProxySettings.AUTO_PROXY));
        assertEquals("Proxy ON", button.selectProxyMenuItem());

        // Passing the OFF label turns the proxy off and clears ENABLE_PROXY.
        button.setProxyState("Proxy OFF");
        assertFalse(settings.getBoolean(ProxySettings.ENABLE_PROXY));
        assertEquals("Proxy OFF", button.selectProxyMenuItem());
    }

    @Test
    void proxyOnWithManualHostAndPortStaysManual() {
        // Host and port are stored before the button is obtained, so turning it on sees a manual
        // configuration.
        settings.setString(ProxySettings.HOST, "proxy.local");
        settings.setString(ProxySettings.PORT, "3128");
        ApplyProxyToolbarButton button = ApplyProxyToolbarButton.getInstanceProxyButtonAction();
        button.setProxyState("");
        assertTrue(settings.getBoolean(ProxySettings.ENABLE_PROXY));
        // The default of false makes an absent AUTO_PROXY key count as manual mode too.
        assertFalse(settings.getBoolean(ProxySettings.AUTO_PROXY, false));
    }

    @Test
    void preferencesDialogListsTheIntegrationPagesAndSavesThemOnOk() throws Exception {
        // The Git path is stored first so the test can check that pressing OK keeps it while
        // saving the Zephyr page.
        settings.setString(GitPrefs.PATH_TO_GIT_EXECUTABLE_SETTING, "/usr/bin/git");
        // show is posted with invokeLater because the dialog is modal and would otherwise block
        // this thread; waitForDialog then polls for it.
        SwingUtilities.invokeLater(() -> SoapUIPreferencesAction.getInstance().show(ZephyrPrefs.ZEPHYR_PREFS_TITLE));
        JDialog dialog = waitForDialog("Preferences");

        GroupedPrefsList list = find(dialog, GroupedPrefsList.class).get(0);
        // The dialog opens on the page whose title was passed to show.
        assertEquals(ZephyrPrefs.ZEPHYR_PREFS_TITLE, list.getSelected().getTitle());
        // both pages are in the one "Integrations" group (GitPrefs is not a grouped page)
        assertEquals(List.of("Integrations", GitPrefs.PREFERENCES_TITLE, ZephyrPrefs.ZEPHYR_PREFS_TITLE),
                find(list, JLabel.class).stream().map(JLabel::getText).toList());

        // The form edit and the OK click run on the event thread, and invokeAndWait returns only
        // after the OK handler has finished, so the settings can be read right after.
        SwingUtilities.invokeAndWait(() -> {
            ZephyrPrefs zephyr = (ZephyrPrefs) list.getSelected();
            zephyr.getForm().setComponentValue("JIRA Cloud URL", "http://jira.local");
            button(dialog, "OK").doClick();
        });
        assertEquals("http://jira.local", settings.getString(ZephyrSettings.JIRA_CLOUD_URL, null));
        assertEquals("/usr/bin/git", settings.getString(GitPrefs.PATH_TO_GIT_EXECUTABLE_SETTING, null));
    }

    @Test
    void groupedPrefsListGroupsSelectsAndRemovesEmptyGroups() {
        // GitPrefs is not a grouped page while NamedPrefs sits in the Other group, giving the list
        // two groups.
        Prefs git = new GitPrefs();
        GroupedPreferences other = new NamedPrefs("Scripts", "Other");
        List<Prefs> order = new ArrayList<>(List.of(git, other));
        GroupedPrefsList list = new GroupedPrefsList(order);
        // The first pref in the given order is selected on construction.
        assertSame(git, list.getSelected());

        // The listener records the selection as it stands when each event fires, so heard shows
        // what every selection change produced.
        AtomicReference<Prefs> heard = new AtomicReference<>();
        list.addListSelectionListener(e -> heard.set(list.getSelected()));
        JLabel scriptsLabel = find(list, JLabel.class).stream().filter(l -> l.getText().equals("Scripts")).findFirst().orElseThrow();
        // The click is handed straight to the label's mouse listeners rather than through the
        // event queue, so it takes effect before the next assertion.
        for (var listener : scriptsLabel.getMouseListeners()) {
            listener.mouseClicked(new MouseEvent(scriptsLabel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
        assertSame(other, heard.get());
        // The clicked entry gets the selected background colour.
        assertEquals(GlobalStyles.Common.BACKGROUND_SELECTED_COLOR, scriptsLabel.getBackground());

        list.setSelectedValue(GitPrefs.PREFERENCES_TITLE, true);
        assertSame(git, heard.get());

        // Two children before, one after: removing the only pref of the Other group drops that
        // group's component as well.
        assertEquals(2, list.getComponentCount());
        list.unRegisterPref(other);
        assertEquals(1, list.getComponentCount());

        // registering again only renames it
        list.registerPref(git, "Git (renamed)");
        assertTrue(find(list, JLabel.class).stream().anyMatch(l -> l.getText().equals("Git (renamed)")));
        // Clearing leaves no selection and still notifies the listener, which records null.
        list.clear();
        assertNull(heard.get());
    }

    @Test
    void removingTheSelectedPrefSelectsTheNextOne() {
        Prefs git = new GitPrefs();
        Prefs other = new NamedPrefs("Scripts", "Other");
        GroupedPrefsList list = new GroupedPrefsList(new ArrayList<>(List.of(git, other)));
        AtomicReference<Prefs> heard = new AtomicReference<>();
        list.addListSelectionListener(e -> heard.set(list.getSelected()));

        // git is selected at construction, so removing it must move the selection to other and
        // fire a selection event.
        list.unRegisterPref(git);

        assertSame(other, list.getSelected());
        assertSame(other, heard.get());
    }

    @Test
    void zephyrPrefsStoreTheSettingsRebuildTheClientsAndTestTheConnection() throws Exception {
        // The handlers run on server threads while the test thread reads, hence a concurrent map.
        Map<String, String> seen = new ConcurrentHashMap<>();
        // Port 0 asks for a free port on the loopback address; the backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/api/2/myself", exchange -> {
            seen.put("jira", exchange.getRequestHeaders().getFirst("Authorization"));
            answer(exchange, 200);
        });
        server.createContext("/zephyr/public/rest/api/1.0/config/generalinformation", exchange -> {
            // Strips the "JWT " prefix; parseClaimsJws rejects a token whose signature does not
            // match SECRET, so a recorded entry proves correct signing.
            String jwt = exchange.getRequestHeaders().getFirst("Authorization").substring("JWT ".length());
            Claims claims = Jwts.parserBuilder().setSigningKey(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"))
                    .build().parseClaimsJws(jwt).getBody();
            // Records issuer, subject and the zapiAccessKey header as "issuer/subject/key" for the
            // assertion below.
            seen.put("zephyr", claims.getIssuer() + "/" + claims.getSubject() + "/" + exchange.getRequestHeaders().getFirst("zapiAccessKey"));
            answer(exchange, 200);
        });
        server.start();
        List<RestClientConfigurationNotificationMessage> posted = new ArrayList<>();
        // An anonymous listener whose @Handler method collects every configuration message posted
        // on the event bus.
        Object listener = new Object() {
            @Handler
            public void configured(RestClientConfigurationNotificationMessage message) {
                posted.add(message);
            }
        };
        EventBus.getEventBus().register(listener);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ZephyrPrefs prefs = new ZephyrPrefs();
            // The form is filled from the current settings before the fields are typed over.
            prefs.setFormValues(settings);
            SimpleForm form = prefs.getForm();
            form.setComponentValue("JIRA Cloud URL", base);
            form.setComponentValue("Zephyr Base URL", base + "/zephyr");
            form.setComponentValue("Login", "ann");
            form.setComponentValue("API Token or Password", "token");
            form.setComponentValue("Access Key", "access");
            form.setComponentValue("Secret Key", SECRET);
            // Saving the form writes the values to settings; the test expects this to rebuild the
            // shared RestClient and post exactly one configured message.
            prefs.getFormValues(settings);

            assertEquals(base + "/zephyr", settings.getString(ZephyrSettings.ZEPHYR_BASE_URL, null));
            assertEquals("ann", settings.getString(ZephyrSettings.USER_NAME, null));
            assertTrue(RestClient.getInstance().isConfigured());
            assertEquals(1, posted.size());
            assertTrue(posted.get(0).isConfigured());

            // saving unchanged values posts nothing
            prefs.getFormValues(settings);
            assertEquals(1, posted.size());

            // Test Configuration uses the typed values and puts the saved clients back
            var savedJira = RestClient.getInstance().getJiraCloudRestClient();
            // Login is changed only in the form and not saved, so the connection test must use the
            // typed value.
            form.setComponentValue("Login", "bob");
            // The closer thread starts before the click because the result is shown in a modal
            // message box.
            AtomicReference<String> message = closeNextMessage();
            SwingUtilities.invokeAndWait(() -> ((JButton) form.getComponent("Test Configuration")).doClick());
            waitFor(() -> message.get() != null);
            assertEquals("Connected to JIRA Cloud and Zephyr", message.get());
            // The expected Basic header pairs the typed login with the saved token: "bob:token"
            // encoded in Base64.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("bob:token".getBytes(StandardCharsets.UTF_8)), seen.get("jira"));
            // "access/bob/access": the JWT issuer is the access key, the subject is the typed
            // login, and the header repeats the access key.
            assertEquals("access/bob/access", seen.get("zephyr"));
            assertSame(savedJira, RestClient.getInstance().getJiraCloudRestClient());
        } finally {
            // Stops the stub server at once, with no delay for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void zephyrClientsNeedEveryValue() {
        RestClient client = RestClient.getInstance();
        // An empty password is passed for JIRA; the test expects no JIRA client to be built from
        // it.
        client.setJiraCloudRestClient("http://jira.local", "ann", "");
        client.setZfjCloudClient("access", "secret", "ann", "http://zephyr.local");
        assertNull(client.getJiraCloudRestClient());
        assertNotNull(client.getZfjCloudClient());
        // With the JIRA client missing the whole integration reports itself as not configured,
        // though the Zephyr client exists.
        assertFalse(client.isConfigured());
    }

    @Test
    void themeSwitchFollowsTheSettingWhileTheFlagIsOn() {
        settings.setString(UISettings.THEME, "Dark");
        ThemeUtils.updatePrefs(true);
        assertFalse(ThemeUtils.isLightTheme());
        // The dark background is expected both in GlobalStyles and in the Swing look-and-feel
        // defaults.
        assertEquals(Color.decode("#1F2834"), GlobalStyles.Common.BACKGROUND_COLOR);
        assertEquals(Color.decode("#1F2834"), UIManager.get("Panel.background"));

        // a later switch applies when the light/dark choice changed
        settings.setString(UISettings.THEME, "Light");
        ThemeUtils.updatePrefs();
        assertEquals(Color.WHITE, GlobalStyles.Common.BACKGROUND_COLOR);
        assertEquals(Color.WHITE, UIManager.get("Panel.background"));

        // with the theme flag off the light theme applies whatever the setting says
        themeFlag = false;
        settings.setString(UISettings.THEME, "Dark");
        // isLightTheme consults the flag through the stub on each call, so the changed field alone
        // flips the result.
        assertTrue(ThemeUtils.isLightTheme());
    }

    // --- helpers

    private Optimizely flags() {
        // Only isThemeEnabled varies, following themeFlag; every other flag shown here is fixed.
        return new Optimizely() {
            public boolean isAmfEnabled() { return false; }
            public boolean isEnabled() { return true; }
            public boolean isLegacyPageEndpoints() { return false; }
            public boolean isImportAsyncApiEnabled() { return false; }
            public boolean isMultiConfigurationRestEnabled() { return false; }
            public boolean isThemeEnabled() { return themeFlag; }
            public boolean isGrpcSupportEnabled() { return false; }
            public boolean isDataAssertionEnabled() { return false; }
        };
    }

    /**
     * Sends "{}" with its exact byte length as the content length, then closes the exchange to
     * finish the response.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status) throws IOException {
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Depth-first walk: a parent is added before its descendants, and matches nested inside a
     * match are included too.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                result.addAll(find((Container) child, type));
            }
        }
        return result;
    }

    private static JButton button(Container root, String text) {
        // Throws NoSuchElementException when no button has that text.
        return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, for a showing dialog with the exact
     * title.
     */
    private static JDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Closes the next message box that shows and hands back its text.
     */
    private static AtomicReference<String> closeNextMessage() {
        // The text doubles as the stop signal: the loop ends as soon as a message has been
        // captured.
        AtomicReference<String> text = new AtomicReference<>();
        Thread closer = new Thread(() -> {
            // At most 200 rounds of 50 ms, about ten seconds.
            for (int i = 0; i < 200 && text.get() == null; i++) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        List<JOptionPane> panes = find((JDialog) window, JOptionPane.class);
                        if (!panes.isEmpty()) {
                            // getMessage returns an Object, so String.valueOf turns it into the
                            // text handed back.
                            text.set(String.valueOf(panes.get(0).getMessage()));
                            // Disposal is posted to the event thread, which the modal box is
                            // blocking.
                            SwingUtilities.invokeLater(window::dispose);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the watch without a captured message.
                    return;
                }
            }
        });
        // A daemon thread never keeps the JVM alive if no message box appears.
        closer.setDaemon(true);
        closer.start();
        return text;
    }

    /**
     * Polls up to 200 times at 50 ms; the final assertTrue evaluates the condition again, so a
     * condition still false after the wait fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A minimal grouped page with a fixed title and group, an empty form and no loading or saving,
     * used to build lists with a second group.
     */
    private static class NamedPrefs implements GroupedPreferences {
        private final String title;
        private final String group;

        NamedPrefs(String title, String group) {
            this.title = title;
            this.group = group;
        }

        public SimpleForm getForm() {
            return new SimpleForm();
        }

        public void setFormValues(Settings settings) {
        }

        public void getFormValues(Settings settings) {
        }

        public String getTitle() {
            return title;
        }

        public String getGroup() {
            return group;
        }
    }
}
