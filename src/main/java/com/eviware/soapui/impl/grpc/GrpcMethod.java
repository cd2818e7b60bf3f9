/*
 * Represents one RPC of a gRPC service as an Operation and holds the requests made against it.
 * Lookups by index, by name and as a list all read the same private operations list. The list
 * handed out is a copy, so changes to it do not reach the method.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcMethodConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.MessagePart;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;

import java.util.ArrayList;
import java.util.List;

public class GrpcMethod extends AbstractWsdlModelItem<GrpcMethodConfig> implements Operation {

    /**
     * Requests owned by this method; getRequestAt throws IndexOutOfBoundsException for an index
     * outside 0 to size-1.
     */
    private final List<GrpcOperation> operations = new ArrayList<>();
    private final GrpcService service;

    protected GrpcMethod(GrpcMethodConfig config, GrpcService parent, String icon) {
        super(config, parent, icon);
        // Kept typed as GrpcService so getInterface can return it without a cast.
        this.service = parent;
    }

    @Override
    public boolean isUnidirectional() {
        return false;
    }

    @Override
    public boolean isBidirectional() {
        return false;
    }

    @Override
    public Request getRequestAt(int index) {
        return operations.get(index);
    }

    @Override
    public Request getRequestByName(String requestName) {
        // When several requests share a name, the first in list order wins; null when none matches
        // exactly.
        return operations.stream().filter(operation -> operation.getName().equals(requestName)).findFirst().orElse(null);
    }

    @Override
    public List<Request> getRequestList() {
        return new ArrayList<>(operations);
    }

    @Override
    public int getRequestCount() {
        return operations.size();
    }

    @Override
    public GrpcService getInterface() {
        return service;
    }

    @Override
    public MessagePart[] getDefaultRequestParts() {
        return new MessagePart[0];
    }

    @Override
    public MessagePart[] getDefaultResponseParts() {
        return new MessagePart[0];
    }

    @Override
    public String createRequest(boolean b) {
        return null;
    }

    @Override
    public String createResponse(boolean b) {
        return null;
    }
}
