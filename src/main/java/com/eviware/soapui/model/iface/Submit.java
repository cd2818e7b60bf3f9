package com.eviware.soapui.model.iface;

/**
 * One submit of a request, finished or not.
 */
public interface Submit {
    enum Status {
        RUNNING, CANCELED, FINISHED, ERROR
    }

    Request getRequest();

    Status getStatus();

    Response getResponse();

    Exception getError();
}
