/*
 * Declares the contract for a virt: identity getters, dispatch of a typed request within a context
 * to a response, constraints, delay simulation and start and stop hooks. Generic parameters fix
 * which runner type and which request type each implementation works with.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;

public interface Virt <VirtRunnerType extends VirtRunner, Req extends VirtRequest>
{
   String getName(); 

    String getDescription();

    String getVirtID();

    /**
     * May throw VirtDispatchException instead of returning a response.
     */
    VirtResponse dispatch(VirtContext context, Req request) throws VirtDispatchException;

    VirtConstraints getConstraints();

    void simulateDelay();

    VirtRunnerType getVirtRunner();

    GenericMockService getGenericMockService();

    boolean isRunning();

    boolean getAutoStart();

    void setAutoStart(boolean autoStart);

    /**
     * Receives a runner of the same generic type that getVirtRunner returns.
     */
    void onStart(VirtRunnerType virtRunnerType);

    void onStop();

    void synchTo( RemoteVirtState remoteVirtState );
}
