package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;

/**
 * Response to the method call in remote JDBC protocol.
 */
class RemoteVirtResponse implements Serializable {
    private static final long serialVersionUID = 249238479L;

    private int objectId;
    private ErrorDetails errorDetails;
    private Serializable returnValue;

    /**
     * Creates new instance of response.
     *
     * @param returnValue return value of the invoked operation
     * @param errorDetails error information in case operation execution failed
     */
    public RemoteVirtResponse(int objectId, Serializable returnValue, ErrorDetails errorDetails) {
        this.errorDetails = errorDetails;
        this.objectId = objectId;
        this.returnValue = returnValue;
    }

    public int getObjectId() {
        return objectId;
    }

    public Serializable getReturnValue() {
        return returnValue;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }

    @Override
    public String toString() {
        return "RemoteVirtResponse{" +
                "objectId=" + objectId +
                ", errorDetails=" + errorDetails +
                ", returnValue=" + returnValue +
                '}';
    }
}
