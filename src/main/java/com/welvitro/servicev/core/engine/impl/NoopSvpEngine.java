/*
 * A do-nothing SvpEngine. Every start, prepare and getVirtRunner method returns null, and run,
 * stop, subscribe, unsubscribe and the project-removed handler return without acting. Callers that
 * use this engine must therefore handle a null VirtRunner and must not expect any virt to run.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.ProjectRemovedMessage;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

import net.engio.mbassy.listener.Handler;

public class NoopSvpEngine implements SvpEngine
{
    public NoopSvpEngine( )
    {
    }

    /**
     * The Handler annotation marks this method as an MBassador message handler, but the body
     * ignores the message.
     */
    @Handler
    public void handleProjectRemovedMessage(ProjectRemovedMessage projectRemovedMessage)
    {
    }

    @Override
    public VirtRunner prepare(Virt source) throws SvpException
    {
        return null;
    }

    @Override
    public void run(VirtRunner virtRunner) throws SvpException
    {

    }

    @Override
    public VirtRunner prepare(Virt source, boolean tryDeploy) throws SvpException
    {
        return null;
    }


    private VirtEngine findFirstEngineThatCanStart(Virt source)
    {
        return null;
    }

    @Override
    public void stop(VirtRunner virtRunner) throws SvpException
    {
    }

    @Override
    public VirtRunner getVirtRunner(Virt virt)
    {
        return null;
    }

    @Override
    public void subscribe(Object listener)
    {
    }

    @Override
    public void unsubscribe(Object listener)
    {
    }

    @Override
    public VirtRunner start(Virt model, boolean allowUserInteraction) throws SvpException
    {
        return null;
    }

    @Override
    public VirtRunner start(Virt model) throws SvpException
    {
        return null;
    }
}
