package com.welvitro.servicev.core.engine.delay;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Wraps the downstream Handler chain and installs a DelayingResponse that can delay writing.
 */
public class DelayedResponseHandler extends Handler.Wrapper {
    public static final String DELAY_ATTR = "com.welvitro.servicev.delay.millis";

    public DelayedResponseHandler(Handler handler) {
        super(handler);
    }

    /**
     * A new DelayingResponse is made for each request because it holds per-response state: the
     * held chunk, the finished flag and the scheduled task.
     */
    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        // Wrap the current response so that subsequent handlers (and writers) use our delayed response
        Response delaying = new DelayingResponse(request, response);
        return super.handle(request, delaying, callback);
    }
}
