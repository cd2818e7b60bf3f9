/*
 * String constants shared by the websocket code: the authentication message type and the type key.
 */
package com.welvitro.virtserver.resources.websocket.constants;

public class WebsocketConstants {
    public final static String AUTHENTICATION = "authentication";
    public final static String TYPE = "type";
}
