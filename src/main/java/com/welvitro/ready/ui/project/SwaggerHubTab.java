/*
 * Import API tab that queries a SwaggerHub registry over HTTP on a background thread and lists the
 * APIs that carry a definition URL. Results are applied on the Swing thread, where a search
 * counter drops answers from searches that have since been replaced. Each list selection change
 * reports through updateSelectedTab whether Import may be pressed; addApi hands the selected
 * entry's definition URL to an OpenApiDefinition and closes the dialog on success. The registry
 * URL is read from the settings when the component is built and written back by save.
 */
package com.welvitro.ready.ui.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.project.definitions.OpenApiDefinition;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Import API tab for definitions kept in a SwaggerHub registry: search the registry's APIs, pick
 * one and import its OpenAPI definition. The registry URL is kept in the settings.
 */
public class SwaggerHubTab extends BaseTab {
    private static final String TAB_TITLE = "SwaggerHub";
    private static final String TAB_TYPE = "swaggerhub";
    private static final String HELP_URL = "https://support.welvitro.com/readyapi/docs/apis/add.html#swaggerhub";
    private static final String HELP_LINK = "Learn about SwaggerHub";
    /**
     * Appended to the tab's settings prefix, giving the key "<dialog class simple
     * name>.swaggerhub@registryUrl".
     */
    private static final String REGISTRY_URL_SETTING = "@registryUrl";
    private static final String DEFAULT_REGISTRY_URL = "https://api.swaggerhub.com";
    private static final int TIMEOUT_MILLIS = 30_000;

    private final DefaultListModel<ApiEntry> apis = new DefaultListModel<>();
    private JList<ApiEntry> apiList;
    private JTextField registryField;
    private JTextField searchField;
    /**
     * Incremented by each search on the Swing thread; a result is applied only if its id still
     * equals this value.
     */
    private int searchId;

    public SwaggerHubTab(WsdlProject project, Class<?> dialogProvider, int tabIndex) {
        super(project, dialogProvider, tabIndex);
    }

    @Override
    protected JPanel buildComponent() {
        JPanel panel = new JPanel(new MigLayout("wrap 3", "0[]8[grow, fill]8[]0", "0[]8[]8[grow, fill]0"));
        // buildComponent runs on the tab's first show, so registryField, searchField and apiList
        // are null before then.
        registryField = new JTextField(ApplicationEnvironment.getSettings().getString(getSettingsPrefix() + REGISTRY_URL_SETTING,
                DEFAULT_REGISTRY_URL));
        searchField = new JTextField();
        JButton searchButton = new JButton("Search");
        searchButton.addActionListener(e -> search());
        searchField.addActionListener(e -> search());
        apiList = new JList<>(apis);
        apiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        apiList.addListSelectionListener(e -> updateSelectedTab());
        panel.add(new JLabel("Registry"));
        panel.add(registryField, "span 2");
        panel.add(new JLabel("Search"));
        panel.add(searchField);
        panel.add(searchButton);
        panel.add(new JScrollPane(apiList), "span 3");
        return panel;
    }

    /**
     * Lists the registry's APIs that match the search text.
     */
    void search() {
        // Clearing empties the selection, so the updateSelectedTab call after the thread starts
        // disables Import while the search runs.
        apis.clear();
        int id = ++searchId;
        String registry = registryField.getText().trim();
        // With registry R and search text "pet store", the request goes to R +
        // "/apis?query=pet+store", since URLEncoder turns spaces into plus signs.
        String url = registry + "/apis?query="
                + URLEncoder.encode(searchField.getText().trim(), StandardCharsets.UTF_8);
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                JsonNode result;
                try (InputStream in = connection.getInputStream()) {
                    result = new ObjectMapper().readTree(in);
                }
                List<ApiEntry> found = new ArrayList<>();
                // path() returns a missing node rather than null, so a reply without "apis" or
                // without "properties" just yields no entries.
                for (JsonNode api : result.path("apis")) {
                    String definitionUrl = null;
                    String version = "";
                    for (JsonNode property : api.path("properties")) {
                        String type = property.path("type").asText();
                        // A property of type "Swagger" gives the definition URL and one of type
                        // "X-Version" gives the version; when a type appears twice, the later one
                        // wins.
                        if ("Swagger".equals(type)) {
                            definitionUrl = property.path("url").asText();
                        } else if ("X-Version".equals(type)) {
                            version = property.path("value").asText();
                        }
                    }
                    // APIs without a Swagger property have nothing to import and are left out of
                    // the list.
                    if (definitionUrl != null) {
                        found.add(new ApiEntry(api.path("name").asText(), version, definitionUrl));
                    }
                }
                SwingUtilities.invokeLater(() -> {
                    // Skips the answer when a newer search has started, so two quick searches
                    // cannot mix their results.
                    if (id == searchId) {
                        found.forEach(apis::addElement);
                        updateSelectedTab();
                    }
                });
            } catch (Exception e) {
                // Any failure, such as a connect or read taking over 30 seconds, an HTTP error
                // status or unreadable JSON, is logged and, for the current search only, shown as
                // an error message.
                Logging.logError(e, "SwaggerHub search failed");
                SwingUtilities.invokeLater(() -> {
                    if (id == searchId) {
                        UISupport.showErrorMessage("Could not search " + registry + ": " + e.getMessage());
                        updateSelectedTab();
                    }
                });
            }
        }, "SwaggerHub search").start();
        updateSelectedTab();
    }

    /**
     * Tells the dialog whether Import may be pressed: when an API of the list is selected.
     */
    public void updateSelectedTab() {
        // The message's param is a Boolean: true only when the list exists and has a selected API.
        if (tabbedComponentListener != null) {
            tabbedComponentListener.onComponentChanged(new TabbedComponentMessage(
                    apiList != null && apiList.getSelectedValue() != null, TabbedComponentType.SWAGGERHUB));
        }
    }

    /**
     * Imports the selected API's definition into the project and closes the dialog when it was
     * added.
     */
    public void addApi() {
        ApiEntry api = apiList.getSelectedValue();
        if (api == null) {
            return;
        }
        try {
            // A fresh OpenApiDefinition has no options panel, so the import uses its defaults:
            // media type application/json and resolved references.
            UISupport.selectAndShow(new OpenApiDefinition().addApiToProject(getProject(), api.definitionUrl));
            // closeParentWindow saves the registry URL before disposing the dialog; on failure the
            // dialog stays open with the error shown.
            closeParentWindow();
        } catch (Exception e) {
            Logging.logError(e, "SwaggerHub import failed");
            UISupport.showErrorMessage("Failed to import " + api + ": " + e.getMessage());
        }
    }

    @Override
    public void save(String settingsPrefixKey) {
        // Expects buildComponent to have run, since registryField is created there.
        ApplicationEnvironment.getSettings().setString(settingsPrefixKey + REGISTRY_URL_SETTING, registryField.getText().trim());
    }

    @Override
    public String getType() {
        return TAB_TYPE;
    }

    @Override
    public String getTitle() {
        return TAB_TITLE;
    }

    @Override
    public String getHelpUrl() {
        return HELP_URL;
    }

    @Override
    public String getHelpLink() {
        return HELP_LINK;
    }

    private static class ApiEntry {
        private final String name;
        private final String version;
        private final String definitionUrl;

        ApiEntry(String name, String version, String definitionUrl) {
            this.name = name;
            this.version = version;
            this.definitionUrl = definitionUrl;
        }

        @Override
        public String toString() {
            // An entry "Petstore" with version "1.0" shows as "Petstore 1.0"; with an empty
            // version it shows as "Petstore".
            return version.isEmpty() ? name : name + " " + version;
        }
    }
}
