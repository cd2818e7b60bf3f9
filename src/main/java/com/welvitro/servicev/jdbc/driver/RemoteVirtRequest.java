package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Message containing the method call information in remote JDBC protocol.
 */
public class RemoteVirtRequest implements Serializable {
    private static final long serialVersionUID = 29482367L;

    private final int objectId;
    private final String methodName;
    private final List<Serializable> arguments;
    private final List<Class> argumentClasses;

    /**
     * Creates a request without arguments. This is a convenience constructor for the methods
     * without arguments.
     *
     * @param objectId   object id relevant in the remoting context
     * @param methodName name of the method
     */
    public RemoteVirtRequest(int objectId, String methodName) {
        this(objectId, methodName, Collections.<Serializable>emptyList(), Collections.<Class>emptyList());
    }

    /**
     * Creates a new RemoteVirtRequest instance.
     *
     * @param objectId   object id relevant in the remoting context
     * @param methodName name of the method
     * @param arguments  arguments of the method
     */
    public RemoteVirtRequest(int objectId, String methodName, List<Serializable> arguments, List<Class> argumentClasses) {
        this.argumentClasses = argumentClasses;
        if (methodName == null) {
            throw new IllegalArgumentException("methodName can't be null");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("arguments can't be null");
        }
        this.objectId = objectId;
        this.methodName = methodName;
        this.arguments = arguments;
    }

    public List<Serializable> getArguments() {
        return arguments;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getObjectId() {
        return objectId;
    }

    public List<Class> getArgumentClasses() {
        return argumentClasses;
    }

    @Override
    public String toString() {
        return "RemoteVirtRequest{" +
                "objectId=" + objectId +
                ", methodName='" + methodName + '\'' +
                ", arguments=" + arguments +
                ", argumentClasses=" + argumentClasses +
                '}';
    }
}
