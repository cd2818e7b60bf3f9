/*
 * Bundles a runner, its response and an optional message exchange into one event message, with
 * subclasses supplying the assertion results and a message container.
 */
package com.welvitro.servicev.event;

import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtResponse;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Event message contains request/response passed via the mock engine.
 *
 * @see VirtRunner
 * @see VirtResponse
 *
 */
public abstract class SvpOnResponseMessage<VirtRunnerType extends VirtRunner> implements SvpMessage
{
    private final VirtRunnerType virtRunner;
    private final VirtResponse response;

    /**
     * Stored separately from response: the three-argument constructor always sets it true, while
     * the two-argument one stores whatever flag is passed.
     */
    private final boolean hasResponse;

    /**
     * Package-private, so code in this package can read it directly as well as through
     * getMessageExchange.
     */
    @Nullable
    final MessageContainer messageExchange;

    public SvpOnResponseMessage( VirtRunnerType virtRunner, VirtResponse response,
                                 @Nullable MessageContainer messageExchange )
    {
        this( virtRunner, response, messageExchange, true );
    }

    /**
     * Leaves response and exchange null, so hasResponse may be true with no response object.
     */
    public SvpOnResponseMessage( VirtRunnerType virtRunner, boolean hasResponse )
    {
        this( virtRunner, null, null, hasResponse );
    }

    public SvpOnResponseMessage( VirtRunnerType virtRunner, VirtResponse response,
                                 @Nullable MessageContainer messageExchange, boolean hasResponse )
    {
        this.virtRunner = virtRunner;
        this.response = response;
        this.messageExchange = messageExchange;

        this.hasResponse = hasResponse;
    }

    public VirtRunnerType getVirtRunner()
    {
        return virtRunner;
    }

    public VirtResponse getVirtResponse() {
        return response;
    }

    public boolean hasResponse()
    {
        return hasResponse;
    }


    @Nullable
    public MessageContainer getMessageExchange() {
        return messageExchange;
    }

    public abstract List<? extends VirtAssertionResult> getVirtAssertionResults();

    /**
     * Separate from getMessageExchange; each subclass decides which container it returns.
     */
    public abstract MessageContainer getMessageContainer();
}
