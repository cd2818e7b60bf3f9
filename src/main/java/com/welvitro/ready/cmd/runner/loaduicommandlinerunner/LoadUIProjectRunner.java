/*
 * Runs a LoadUI test from a project file. initCommandLineOptions creates the options together with
 * the params object they fill, and processCommandLine copies the parsed values and passwords into
 * them. runRunner then optionally activates the license through an SLM login and checks the
 * license. It loads the project, rejects a disabled project or one that couldn't be decrypted,
 * applies project properties, and hands the params and project to the injected
 * LoadUITestCmdLineRunner. checkLicense is static and is also called by LoadUIAgentChecker.
 */
package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import com.eviware.loadui.cmd.LoadUICmdBaseModule;
import com.eviware.loadui.cmd.LoadUITestCmdLineRunner;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.ProjectFactoryRegistry;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.welvitro.ready.cmd.RunnerProductInfo;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.cli.CommandLine;
import org.apache.logging.log4j.Logger;

public class LoadUIProjectRunner extends AbstractSoapUIRunner {
    private static final MessageSupport messages = MessageSupport.getMessages(LoadUIProjectRunner.class);
    public static final String FAILED_TO_LOAD_PROJECT_FILE_S_WRONG_OR_NO_PASSWORD_SUPPLIED =
		"Failed to load project file \"%s\": wrong password or no password supplied.";
    private LoadUICommandLineOptions options;

    /**
     * After initCommandLineOptions, this holds the same instance as options. setParams replaces
     * only this field; the options object keeps writing into the instance it was built with.
     */
    private LoadUITestParamsImpl testParams;

    public static void main(String[] args) throws Exception {
        RunnerProductInfo.setRunnerName(LoadUIProjectRunner.class.getSimpleName());
		System.setProperty("loadui.mode", "controller");
        System.exit(new LoadUIProjectRunner().runFromCommandLine(args));
	}

	public LoadUIProjectRunner() {
		super(messages.get("loadui.project.runner"));
	}

	@Override
	protected Module[] modulesToInstall() {
		Module[] modules = super.modulesToInstall();
		Module[] result = new Module[modules.length + 1];
		System.arraycopy(modules, 0, result, 0, modules.length);
		result[modules.length] = new LoadUICmdBaseModule();
		return result;
	}

	@Override
	protected SoapUIOptions initCommandLineOptions() {
		testParams = new LoadUITestParamsImpl();
		options = new LoadUICommandLineOptions(getTitle(), testParams);
		return options;
	}

	public void setParams(LoadUITestParamsImpl testParams) {
		this.testParams = testParams;
	}

	@Override
	protected boolean processCommandLine(CommandLine commandLine) {
		// Fills testParams before either password is read. The project and settings passwords are
		// stored on the base runner, where runRunner and createSoapUICore read them back.
		options.updateTestParams(commandLine);
		if (commandLine.hasOption(LoadUICommandLineOptions.Options.PASSWORD)) {
			setProjectPassword(commandLine.getOptionValue(LoadUICommandLineOptions.Options.PASSWORD));
		}
        if (commandLine.hasOption(LoadUICommandLineOptions.Options.SETTINGS_PASSWORD)) {
            setSoapUISettingsPassword(commandLine.getOptionValue(LoadUICommandLineOptions.Options.SETTINGS_PASSWORD));
        }
        return true;
	}

	@Override
	protected boolean runRunner() throws Exception {
		// Given an SLM account (-U/-V), the LoadUI licence is first locked to this machine through it.
		if (cmd.hasOption("U")) {
			DefaultTokenManager.getInstance().login(cmd.getOptionValue("U"), cmd.getOptionValue("V"));
			LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.LoadUI).activateLicense();
		}
		if (!checkLicense(log)) {
			return false;
		}
		sendAnalytics();
		// The project path is printed before the file is known to exist. A missing file ends the
		// run with an exception, not a false result.
		System.out.printf(messages.get("running.s.project.s.n"), getTitle(), getProjectFile());
        String projectFileName = getProjectFile();
        if (!new File(projectFileName).exists()) {
            throw new Exception(messages.get("the.specified.project.file.does.not.exist"));
        }
		// The project is created with the password from -x, if one was given.
		WsdlProject project = (WsdlProject) ProjectFactoryRegistry.getProjectFactory("wsdl")
				.createNew(projectFileName, getProjectPassword());
		// A disabled project is rejected first. Otherwise a project whose decryption failed, for
		// example because of a wrong or missing password, is rejected with the file name in the
		// message.
		if (project.isDisabled()) {
			throw new Exception(MessageFormat.format(messages.get("failed.to.load.project.file.0.because.the.project.is.disabled"),
					projectFileName));
		} else if (project.getEncryptionStatus() == WsdlProject.ProjectEncryptionStatus.DECRYPTION_FAILED) {
		    throw new Exception(String.format(LoadUIProjectRunner.FAILED_TO_LOAD_PROJECT_FILE_S_WRONG_OR_NO_PASSWORD_SUPPLIED, projectFileName));
		}
		initProjectProperties(project);
		return ((LoadUITestCmdLineRunner) BeanInjector.getBean(LoadUITestCmdLineRunner.class)).start(this.testParams, project);
	}

	/**
	 * When no valid LoadUI Pro license is present, this reads the license file path configured for
	 * LoadUI. If that file covers the ReadyAPIBundle module, it is installed as a bundle. If a
	 * valid license is still missing, the same file is installed as a LoadUI license. If the
	 * factory instance is null, both install steps are skipped. Only when the final check still
	 * fails is the problem logged and false returned.
	 */
	public static boolean checkLicense(Logger log) throws IOException, InvalidLicenseException {
		LicenseManagerServiceFactory licenseManagerServiceFactory = LicenseManagerServiceFactory.getInstance();
		if (!LicenseManagerServiceFactory.isValidLoadUIProLicensePresent()) {
			if (licenseManagerServiceFactory != null) {
				String licenseFilePath = CommandLineUtils.readLicenseFilePath(LicensedModule.LoadUI);
				if (LicenseFileUtil.getLicensedModulesForFile(licenseFilePath).contains(LicensedModule.ReadyAPIBundle)) {
					licenseManagerServiceFactory.getLicenseManager(LicensedModule.ReadyAPIBundle)
							.installLicenseInHeadlessMode(licenseFilePath);
				}
				if (!LicenseManagerServiceFactory.isValidLoadUIProLicensePresent()) {
					licenseManagerServiceFactory.getLicenseManager(LicensedModule.LoadUI).installLicenseInHeadlessMode(licenseFilePath);
				}
			}
			if (!LicenseManagerServiceFactory.isValidLoadUIProLicensePresent()) {
				log.error(messages.get("LoadUIProjectRunner.log.LicenseProblem"));
				return false;
			}
		}
		return true;
	}

	@Override
    protected SoapUICore createSoapUICore(Injector injector) {
        // The core is built from the settings file and the settings password given with -v.
        return new SoapUIProCore(injector, true, getSettingsFile(), getSoapUISettingsPassword());
    }

	@Override
	protected void sendAnalytics() {
		// Hands the list of option-and-"true" pairs recorded by testParams to the base class
		// before it sends analytics.
		this.passedParams = testParams.getPassedParams();
		super.sendAnalytics();
	}
}
