package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;

import java.util.List;

/**
 * A virtual service, typed by the runner that executes it and the request type it dispatches.
 */
public interface Virt <VirtRunnerType extends VirtRunner, Req extends VirtRequest>
{
   String getName(); 

    String getDescription();

    String getVirtID();

    /**
     * The HTTP handler turns a VirtDispatchException from here into a 500 response carrying the
     * exception message.
     */
    VirtResponse dispatch(VirtContext context, Req request) throws VirtDispatchException;

    VirtConstraints getConstraints();

    void simulateDelay();

    List<TestAssertion> getAssertions();

    VirtRunnerType getVirtRunner();

    GenericMockService getMockService();

    void onStart(VirtRunnerType virtRunnerType);

    void onStop();

    void synchTo( RemoteVirtState remoteVirtState );
}
