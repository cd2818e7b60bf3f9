/*
 * Result of deleting a virt, made only through its two factories: success with no error message,
 * or failure carrying the given message.
 */
package com.welvitro.servicev.server.proxy.response;

public class DeleteVirtResponse extends SvpProxyResponse {

    private DeleteVirtResponse(Response response, String errorMessage) {
        super(response, errorMessage);
    }

    public static DeleteVirtResponse successfulResponse() {
        return new DeleteVirtResponse(Response.SUCCESS, null);
    }

    public static DeleteVirtResponse failure(String errorMessage) {
        return new DeleteVirtResponse(Response.FAILURE, errorMessage);
    }
}
