/*
 * Installs licenses through a form dialog, either from a chosen .zip or .key file or by acquiring
 * floating licenses from a server. The dialog is built on the first perform and reused after that,
 * with its options re-applied against the current floating-license state each time. The file path
 * validates and installs through LicenseFileUtil with the injected validators, then re-initialises
 * every module's license service. The floating path installs a license for each ticked product.
 * Listeners on the License radio group and the NG checkbox keep the fields' visibility in step
 * with the choices.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.actions.support.OpenUrlAction;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.XFormField;
import com.eviware.x.form.XFormFieldListener;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.x.form.support.XFormRadioGroup;
import com.eviware.x.impl.swing.FileFormField;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseManagerServiceImpl;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.LicenseForm;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateLicenseAction extends AbstractSoapUIAction<Workspace> {

    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    /**
     * Offered as an extra action button in the license dialog.
     */
    private BuySoapUIProAction buySoapUIProAction;

    private static Logger LOG = LoggerFactory.getLogger(UpdateLicenseAction.class);

    /**
     * Passed to LicenseFileUtil to check licenses read from a file.
     */
    private Set<LicenseInstallationValidator> licenseInstallationValidators;

    /**
     * Cached between calls; null until the first perform or until setLicenseFormDialog supplies
     * one.
     */
    private XFormDialog licenseFormDialog;

    public UpdateLicenseAction() {
        super( "Update License", "Updates the installed license" );
    }

    @Inject
    public void setLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Inject
    public void setBuySoapUIProAction(BuySoapUIProAction buySoapUIProAction) {
        this.buySoapUIProAction = buySoapUIProAction;
    }

    @Inject
    public void setLicenseInstallationValidators(Set<LicenseInstallationValidator> licenseInstallationValidators) {
        this.licenseInstallationValidators = licenseInstallationValidators;
    }

    /**
     * A dialog supplied here is used as is: perform then only refreshes its options and does not
     * build a new one.
     */
    public void setLicenseFormDialog(XFormDialog licenseFormDialog) {
        this.licenseFormDialog = licenseFormDialog;
    }

    @Override
    public void perform( Workspace target, Object param )
    {
        try
        {
            // A freshly built dialog has its options applied already; a reused one has them
            // re-applied, because a floating license may have appeared or gone since the last
            // call.
            if (licenseFormDialog == null) {
                licenseFormDialog = buildLicenseDialog();
            } else {
                updateLicenseOptions(LicenseManagerServiceImpl.floatingLicenseExists(), licenseFormDialog);
            }

            if (!licenseFormDialog.show()) return;

            // Index 0 is taken as the file option; any other choice takes the floating-license
            // branch.
            if( licenseFormDialog.getValueIndex( "License" ) == 0 )
            {
                File file = new File( licenseFormDialog.getValue( "License File" ) );
                // A blank License File field gives a file with no name, which is rejected before
                // the existence check.
                if (!StringUtils.hasContent(file.getName())) {
                    UISupport.showErrorMessage("Not a valid license file!");
                    return;
                }
                if (file.exists()) {
                    // After the file's licenses are installed, every module's service is
                    // re-initialised and saves its trial and installation type, so every module
                    // picks up the new file.
                    LicenseFileUtil.validateAndInstallLicensesFromFile(file, licenseInstallationValidators);
                    for (LicensedModule licensedModule : LicensedModule.getReadyApiLicensedModules()) {
                        LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
                        licenseManagerService.initLicenseSupport(false, true);
                        licenseManagerService.saveTrialVersionAndInstallationType();
                    }

                    UISupport.showInfoMessage( "License Installed Successfully!" );

                    Analytics.trackAction(ReadyApiActions.LICENSE_UPDATED);
                } else {
                    UISupport.showErrorMessage("Selected file doesn't exist!");
                }
            } else {
                installSelectedLicenses(licenseFormDialog);
            }
        }
        catch( IOException e )
        {
            // An IOException is only logged; the user sees no message.
            LOG.error( "Failed to update license.", e );
        } catch (InvalidLicenseException e) {
            // The message is shown only when it has content, but it is logged either way.
            if (StringUtils.hasContent(e.getMessage())) {
                UISupport.showErrorMessage(e.getMessage());
            }
            LOG.error(e.getMessage());
        }
    }

    /**
     * Each ticked checkbox runs its own install, so both can run in one go, each with its own
     * message. For the NG checkbox, the License Type value decides between the SoapUING and
     * SoapUIPro services. Boolean.valueOf treats a null or non-"true" value as unticked.
     */
    private void installSelectedLicenses(XFormDialog licenseFormDialog) {
        if (Boolean.valueOf(licenseFormDialog.getFormField("###SoapUI NG").getValue())) {
            LicenseManagerService licenseManagerService;
            if ("SoapUI NG License".equals(licenseFormDialog.getFormField("License Type").getValue())) {
                licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.SoapUING);
            } else {
                licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.SoapUIPro);
            }
            installLicense(licenseManagerService, "SoapUI NG");
        }
        if (Boolean.valueOf(licenseFormDialog.getFormField("###ServiceV").getValue())) {
            LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.ServiceV);
            installLicense(licenseManagerService, "ServiceV");
        }
    }

    /**
     * Any exception is caught and shown to the user, so one product failing does not stop the next
     * install in installSelectedLicenses.
     */
    private void installLicense(LicenseManagerService licenseManagerService, String productName) {
        try {
            if(licenseManagerService.installFloatingLicense()) {
                licenseManagerService.saveTrialVersionAndInstallationType();
                UISupport.showInfoMessage("Installed " + productName + " license successfully!" );
            } else {
                UISupport.showErrorMessage("Failed to install " + productName + " license." );
            }
        } catch (Exception e) {
            UISupport.showErrorMessage("Failed to install license." + e.getMessage());
        }
    }

    private XFormDialog buildLicenseDialog()
    {
        DefaultActionList actions = new DefaultActionList();
        actions.addAction( buySoapUIProAction );
        actions.addAction( new OpenUrlAction( "Apply for Trial", "http://trial.example/free-trial/" ) );
        actions.setGlueIndex( 2 );

        // The fields named below must exist in LicenseForm; the casts to FileFormField and
        // XFormRadioGroup fail if their types differ.
        final XFormDialog dialog = ADialogBuilder.buildDialog( LicenseForm.class, actions );

        dialog.setSize( 800, 400 );
        configureLicenseFileChooser((FileFormField)dialog.getFormField("License File"));

        XFormRadioGroup group = (XFormRadioGroup) dialog.getFormField( "License" );
        JPanel radioPanel = (JPanel)group.getComponent();
        // The radio group's label is found through the labeledBy client property that Swing sets
        // on a component when a JLabel is attached with setLabelFor, and it is widened to 200
        // pixels.
        JLabel label = (JLabel)radioPanel.getClientProperty("labeledBy");
        label.setPreferredSize(new Dimension(200, 20));

        // The defaults are set before the listeners are added, so setting them does not fire the
        // listeners.
        dialog.getFormField("License").setValue("Browse for license file");
        dialog.getFormField("License Type").setValue("SoapUI NG License");

        dialog.getFormField("License").addFormFieldListener(new XFormFieldListener() {
            @Override
            public void valueChanged(XFormField xFormField, String newValue, String oldValue) {
                // The new radio value is passed on as the floating-mode flag, so choosing the
                // server option shows the floating fields and hides the file field.
                boolean needToAcquireFloatingLicense = newValue.equals("Acquire floating license from server");
                updateLicenseOptions(needToAcquireFloatingLicense, dialog);
            }
        });

        dialog.getFormField("###SoapUI NG").addFormFieldListener(new XFormFieldListener() {
            @Override
            public void valueChanged(XFormField xFormField, String newValue, String oldValue) {
                boolean soapUiNgSelected = Boolean.valueOf(newValue);
                // License Type is shown only when NG is ticked and the floating option is
                // selected.
                boolean needToAcquireFloatingLicense = dialog.getFormField("License").getValue().equals("Acquire floating license from server");
                setFieldEnabled(dialog.getFormField("License Type"), soapUiNgSelected && needToAcquireFloatingLicense);
            }
        });

        // The real floating-license state is applied last and may override the defaults set above.
        boolean floatingLicenseExists = LicenseManagerServiceImpl.floatingLicenseExists();
        updateLicenseOptions(floatingLicenseExists, dialog);
        return dialog;
    }

    private void configureLicenseFileChooser(FileFormField licenseFile)
    {
        // The chooser opens in the Downloads folder under the user's home directory.
        licenseFile.setCurrentDirectory( System.getProperty( "user.home" ) + File.separator + "Downloads" );

        List<FileFilter> filters = new ArrayList<FileFilter>();
        FileFilter filter = new FileFilter()
        {
            @Override
            public boolean accept( File f )
            {
                String name = f.getName().toLowerCase();
                // Directories are accepted so the user can navigate. The extension check is
                // case-insensitive, so "LICENSE.KEY" passes as well.
                return f.isDirectory() || name.endsWith( ".zip" ) || name.endsWith( ".key" );
            }

            @Override
            public String getDescription()
            {
                return "ZIP (*.zip), License (*.key)";
            }
        };

        filters.add( filter );

        licenseFile.addChoosableFileFilters( filters );
        // The filter is also made the active one, so it is preselected when the chooser opens.
        licenseFile.setFileFilter( filter );
    }

    /**
     * The flag stands for floating mode: callers pass either whether a floating license exists or
     * whether the user picked the server option. When any module has a valid non-trial license,
     * setEnabledOptions is called with the option opposite to the current mode. For example, with
     * true the value becomes the server option, License File is hidden, and the floating fields
     * are shown, with License Type shown only if NG is ticked.
     */
    private void updateLicenseOptions(boolean floatingLicenseExists, XFormDialog dialog) {
        XFormRadioGroup group = (XFormRadioGroup) dialog.getFormField( "License" );
        boolean existsNotTrialLicenseOnceUsed = LicenseManagerServiceFactory.isNonTrialValidLicensePresentForAtLeastOneModule(LicensedModule.getReadyApiLicensedModules());
        if (existsNotTrialLicenseOnceUsed) {
            String[] enabledOptions = new String[] { floatingLicenseExists ? "Browse for license file" : "Acquire floating license from server"};
            group.setEnabledOptions(enabledOptions, false);
        }
        if (floatingLicenseExists) {
            group.setValue("Acquire floating license from server");
        } else {
            group.setValue("Browse for license file");
        }

        setFieldEnabled(dialog.getFormField("License File"), !floatingLicenseExists);
        setFieldEnabled(dialog.getFormField("Acquire License For"), floatingLicenseExists);
        setFieldEnabled(dialog.getFormField("###SoapUI NG"), floatingLicenseExists);
        Boolean soapUiNgSelected = Boolean.valueOf(dialog.getFormField("###SoapUI NG").getValue());
        setFieldEnabled(dialog.getFormField("License Type"), soapUiNgSelected && floatingLicenseExists);
        setFieldEnabled(dialog.getFormField("###ServiceV"), floatingLicenseExists);
    }

    /**
     * Enabling a field also shows it and disabling also hides it; a null field is skipped, so a
     * form without one of these fields does not fail.
     */
    private void setFieldEnabled(XFormField field, boolean enabled) {
        if (field != null) {
            field.setEnabled(enabled);
            field.setVisible(enabled);
        }
    }
}
