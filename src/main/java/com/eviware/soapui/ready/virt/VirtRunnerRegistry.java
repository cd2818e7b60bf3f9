package com.eviware.soapui.ready.virt;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The runner that starts and stops virts of a project, registered by whoever runs the project's
 * virts (the desktop module or a command-line runner). A closed project drops out by itself.
 */
public final class VirtRunnerRegistry {

    private static final Map<WsdlProject, ReadyApiVirtRunner> runners = new WeakHashMap<>();

    private VirtRunnerRegistry() {
    }

    public static synchronized void register(WsdlProject project, ReadyApiVirtRunner runner) {
        runners.put(project, runner);
    }

    public static synchronized void unregister(WsdlProject project) {
        runners.remove(project);
    }

    /**
     * Null when no runner is registered for the project.
     */
    public static synchronized ReadyApiVirtRunner getRunnerFor(WsdlProject project) {
        return runners.get(project);
    }
}
