/*
 * Provides the "Git" preferences page: a checkbox for updating shared projects when they load, a
 * file chooser for the Git executable, and an account-management panel. getValues turns settings
 * into a label-keyed map for the form, and storeValues writes the checkbox and executable path
 * back under the VcsSettings keys. The form and its components are built lazily on the first
 * getForm call.
 */
package com.eviware.soapui.actions.git;

import com.eviware.soapui.actions.Prefs;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.components.FileFormComponent;
import com.eviware.soapui.support.components.ListStyleForm;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.readyapi.integrations.vcs.git.ui.manage.GitManageAccountPanel;

public class GitPrefs implements Prefs {
    public static final String PREFERENCES_TITLE = "Git";

    private static final String updateOnLoadLabel = "Update project on load";
    private static final String updateOnLoadDescription = "Updates a shared project from the VCS when it is loaded";
    /**
     * Serves both as the checkbox's initial state and as the fallback when the setting is absent,
     * so the two agree.
     */
    public static final boolean UPDATE_PROJECT_ON_LOAD_DEFAULT_VALUE = true;

    private static final String pathToGitLabel = "Path to Git executable";
    private static final String gitLocationDescription = "Location of Git executable file";

    public static final String UPDATE_PROJECT_ON_LOAD_SETTING = "VcsSettings@updateProjectOnLoad";
    public static final String ASK_FOR_UPDATE_ON_LOAD_SETTING = "VcsSettings@askForUpdateOnLoad";
    public static final String PATH_TO_GIT_EXECUTABLE_SETTING = "VcsSettings@git";

    private ListStyleForm form;
    /**
     * Kept as a field so storeValues can read the chosen path straight from the component instead
     * of from the value map.
     */
    private FileFormComponent executableFile;
    private GitManageAccountPanel accountPanel;

    @Override
    public SimpleForm getForm() {
        if (form == null) {
            form = new ListStyleForm();
            form.addSpace();
            form.appendCheckBox(updateOnLoadLabel, updateOnLoadDescription, UPDATE_PROJECT_ON_LOAD_DEFAULT_VALUE);
            executableFile = new com.eviware.soapui.support.components.FileFormComponent(gitLocationDescription);
            form.append(pathToGitLabel, executableFile);

            form.addSpace();

            // The account panel's component is added without a label, and this class neither reads
            // nor stores its contents.
            accountPanel = new GitManageAccountPanel();
            form.addComponent(accountPanel.getComponent());
        }
        return form;
    }

    @Override
    public void setFormValues(Settings settings) {
        StringToStringMap values = getValues(settings);
        getForm().setValues(values);
    }

    @Override
    public void getFormValues(Settings settings) {
        StringToStringMap values = new StringToStringMap();
        // Calling getForm here, rather than using the field, makes sure the form and
        // executableFile exist before storeValues runs.
        getForm().getValues(values);

        storeValues(values, settings);
    }

    public void storeValues(StringToStringMap values, Settings settings) {
        // When the form was never built, the path is skipped and the stored executable path stays
        // as it was; the checkbox value always comes from the map.
        if (executableFile != null) {
            settings.setString(PATH_TO_GIT_EXECUTABLE_SETTING, executableFile.getValue());
        }
        settings.setBoolean(UPDATE_PROJECT_ON_LOAD_SETTING, values.getBoolean(updateOnLoadLabel));
    }

    public StringToStringMap getValues(Settings settings) {
        StringToStringMap values = new StringToStringMap();
        values.put(updateOnLoadLabel,
                settings.getBoolean(UPDATE_PROJECT_ON_LOAD_SETTING, UPDATE_PROJECT_ON_LOAD_DEFAULT_VALUE));
        // A missing path reads as an empty string, so the form gets an empty value rather than
        // null.
        values.put(pathToGitLabel, settings.getString(PATH_TO_GIT_EXECUTABLE_SETTING, ""));
        return values;
    }

    @Override
    public String getTitle() {
        return PREFERENCES_TITLE;
    }
}
