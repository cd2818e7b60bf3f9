/*
 * Tests headless rules behind the desktop start without opening any window: a per-machine named
 * file lock kept under the user's home, the set of local host addresses, a workspace file that
 * records its projects and reloads them, how unreadable project and workspace files are handled,
 * and which modules need a licence. Each test works in its own fresh JUnit temporary directory,
 * used either as the user's home or as the folder for workspace and project files. The licence
 * test builds module objects as dynamic proxies that answer only getId.
 */
package com.welvitro.ready.ui;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.integrations.UI.IntegrationsModule;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.servicev.SvpModule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The headless rules under the desktop start's jobs: the machine-wide server lock and local
 * addresses, the workspace's project save/load and its errors, and the module licence mapping.
 */
class DesktopStartRulesTest {
    /**
     * JUnit gives each test a new, empty directory, so lock, workspace and project files never
     * touch the real home or collide between tests.
     */
    @TempDir
    File dir;

    @Test
    void serverLockIsHeldOncePerMachineAndLocalAddressesAreListed() throws Exception {
        // The real user.home is saved so the finally block can put it back, because other tests in
        // the same JVM read this property.
        String home = System.getProperty("user.home");
        // Pointing user.home at the temporary directory makes the lock file land under
        // dir/.readyapi, which the next assertion checks.
        System.setProperty("user.home", dir.getPath());
        try {
            FileLock first = new MachineResourceService().tryAcquireLock("virt-server-lock");
            assertTrue(new File(dir, ".readyapi/virt-server-lock.lock").isFile());
            // Within one JVM, a second attempt on the same name while the first lock is held is
            // expected to throw OverlappingFileLockException rather than return a lock.
            assertThrows(OverlappingFileLockException.class,
                    () -> new MachineResourceService().tryAcquireLock("virt-server-lock"));
            // The lock is released and its channel closed before trying again; after that the same
            // name must be lockable once more.
            first.release();
            first.channel().close();
            FileLock again = new MachineResourceService().tryAcquireLock("virt-server-lock");
            assertTrue(again.isValid());
            // Closing the channel also releases its lock, so no open handle is left in the
            // temporary directory.
            again.channel().close();
        } finally {
            System.setProperty("user.home", home);
        }

        // This runs after user.home has been restored, so the address listing does not depend on
        // the redirected home.
        Set<String> addresses = new MachineResourceService().getLocalHostsAddresses();
        assertTrue(addresses.contains("127.0.0.1"), addresses.toString());
        // No entry may contain '%', so scoped IPv6 forms such as link-local addresses with a zone
        // suffix must not appear in the set.
        assertTrue(addresses.stream().noneMatch(a -> a.contains("%")), addresses.toString());
    }

    @Test
    void workspaceSavesAProjectAndLoadsItBackFromItsFile() throws Exception {
        String workspacePath = new File(dir, "workspace.xml").getPath();
        File projectFile = new File(dir, "shop-project.xml");
        // The project file must exist as soon as createProject returns; the reload below shows
        // that the workspace file lists it too.
        WsdlProject created = new WorkspaceImpl(workspacePath).createProject("Shop", projectFile);
        assertTrue(projectFile.isFile());

        // A second WorkspaceImpl on the same path can only learn about the project from disk, so
        // finding it here proves it was saved.
        WorkspaceImpl reopened = new WorkspaceImpl(workspacePath);
        List<WsdlProject> projects = reopened.getProjectList();
        assertEquals(1, projects.size());
        assertEquals("Shop", projects.get(0).getName());
        assertEquals(created.getPath(), projects.get(0).getPath());
    }

    @Test
    void brokenOrMissingProjectFilesAreRefusedOrLeftOut() throws Exception {
        String workspacePath = new File(dir, "workspace.xml").getPath();
        WorkspaceImpl workspace = new WorkspaceImpl(workspacePath);
        File good = new File(dir, "good-project.xml");
        workspace.createProject("Good", good);
        File broken = new File(dir, "broken-project.xml");
        // The content is an opening tag that is never closed, so it cannot be parsed as a project.
        Files.writeString(broken.toPath(), "<con:soapui-project xmlns:con=\"http://eviware.com/soapui/config\"");

        // Importing an unparsable file must fail with an IOException whose message starts with
        // "Not a project file"; a file that does not exist must also throw.
        IOException notAProject = assertThrows(IOException.class, () -> workspace.importProject(broken.getPath()));
        assertTrue(notAProject.getMessage().startsWith("Not a project file"), notAProject.getMessage());
        assertThrows(IOException.class, () -> workspace.importProject(new File(dir, "missing.xml").getPath()));
        // Neither failed import may add an entry; only Good stays listed.
        assertEquals(1, workspace.getProjectList().size());

        // A workspace file naming a project that can no longer be read opens without it.
        Files.writeString(new File(workspacePath).toPath(), "<workspace name=\"Mine\"><project>" + broken.getPath()
                + "</project><project>" + good.getPath() + "</project></workspace>");
        // The broken project is listed before Good, so loading has to skip it and carry on rather
        // than stop at the first failure.
        WorkspaceImpl reopened = new WorkspaceImpl(workspacePath);
        assertEquals("Mine", reopened.getName());
        assertEquals(1, reopened.getProjectList().size());
        assertEquals("Good", reopened.getProjectList().get(0).getName());
    }

    @Test
    void aWorkspaceFileThatCannotBeReadIsKeptWhenAProjectIsAdded() throws Exception {
        File workspaceFile = new File(dir, "workspace.xml");
        // The workspace element is never closed, so this file cannot be parsed.
        String unreadable = "<workspace name=\"Mine\"><project>" + new File(dir, "old-project.xml").getPath() + "</project>";
        Files.writeString(workspaceFile.toPath(), unreadable);

        new WorkspaceImpl(workspaceFile.getPath()).createProject("Shop", new File(dir, "shop-project.xml"));

        // The unreadable contents are kept unchanged in workspace.xml.bak before the new workspace
        // file is written.
        assertEquals(unreadable, Files.readString(new File(dir, "workspace.xml.bak").toPath()));
        // The rewritten workspace lists exactly one project, the newly created Shop.
        assertEquals(1, new WorkspaceImpl(workspaceFile.getPath()).getProjectList().size());
    }

    @Test
    void licensedModulesMapToTheirLicenceAndAreUnlicensedWithTheRefusingStandIn() {
        ReadyApiModuleLicenseMapper mapper = new ReadyApiModuleLicenseMapper();
        // Three licensed modules, each paired with the licence it is expected to map to.
        Map<String, LicensedModule> licensed = Map.of(FunctionalModule.ID, LicensedModule.SoapUIPro,
                SvpModule.ID, LicensedModule.ServiceV, LoadUIUIModule.ID, LicensedModule.LoadUI);
        licensed.forEach((moduleId, licence) -> {
            assertEquals(licence, mapper.getFirstLicensedModuleForReadyApiModule(moduleId));
            assertTrue(mapper.requiresLicense(module(moduleId)), moduleId);
            // Managers are looked up by the licence's modern name; here each one reports its
            // licence as not valid.
            assertFalse(mapper.licenseManagers.get(licence.getModernName()).isLicenseValid(), moduleId);
        });
        // These three modules need no licence and have no licensed module to map to.
        for (String free : List.of(StarterPageModule.STARTER_PAGE_MODULE_ID, ApisModule.ID, IntegrationsModule.MODULE_ID)) {
            assertFalse(mapper.requiresLicense(module(free)), free);
            assertNull(mapper.getFirstLicensedModuleForReadyApiModule(free), free);
        }
        // For an action group, the result depends on the group name: the global toolbar group maps
        // to the Functional module even when the APIs module is passed in.
        assertEquals(FunctionalModule.ID,
                mapper.getLicensedModuleIdForActionGroup("ReadyApiGlobalToolBarActionGroup", module(ApisModule.ID)));
        assertEquals(SvpModule.ID, mapper.getLicensedModuleIdForActionGroup("SvpToolBarActionGroup", module(SvpModule.ID)));
    }

    /**
     * The proxy returns the given id for getId and null for every other method, so any other
     * method that returns a primitive would throw a NullPointerException if called.
     */
    private static ReadyApiModule module(String id) {
        return (ReadyApiModule) Proxy.newProxyInstance(ReadyApiModule.class.getClassLoader(),
                new Class<?>[]{ReadyApiModule.class}, (proxy, method, args) -> "getId".equals(method.getName()) ? id : null);
    }
}
