package com.welvitro.servicev.core.engine;

import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

/**
 * Starts, runs and stops virts on the protocol engines it holds, and gives access to the event bus
 * the engines post their messages on.
 */
public interface SvpEngine {

    /**
     * Prepares and runs the virt, asking the user where a start needs a decision.
     */
    VirtRunner start(Virt virt) throws SvpException;

    VirtRunner start(Virt virt, boolean allowUserInteraction) throws SvpException;

    /**
     * Allocates a runner for the virt on the first engine that accepts it, without running it.
     */
    VirtRunner prepare(Virt virt) throws SvpException;

    VirtRunner prepare(Virt virt, boolean allowUserInteraction) throws SvpException;

    void run(VirtRunner virtRunner) throws SvpException;

    void stop(VirtRunner virtRunner) throws SvpException;

    /**
     * The runner allocated for the virt, or null when there is none.
     */
    VirtRunner getVirtRunner(Virt virt);

    void subscribe(Object listener);

    void unsubscribe(Object listener);
}
