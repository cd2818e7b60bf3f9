/*
 * Wraps another Jetty handler and passes each request on with its response replaced by a
 * DelayingResponse, which holds back the final write by the milliseconds stored in the request
 * attribute named by DELAY_ATTR.
 */
package com.welvitro.servicev.core.engine.delay;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class DelayedResponseHandler extends Handler.Wrapper {
    public static final String DELAY_ATTR = "com.welvitro.servicev.delay.millis";

    public DelayedResponseHandler(Handler handler) {
        super(handler);
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        return super.handle(request, new DelayingResponse(request, response), callback);
    }

}
