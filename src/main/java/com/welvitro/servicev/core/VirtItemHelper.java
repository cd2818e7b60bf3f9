/*
 * Every value is stored as a string under a fixed key: booleans through String.valueOf and read
 * back with Boolean.parseBoolean, and the port as a decimal number. The kind checks compare the
 * virt type with exact, case-sensitive names. isHttpVirt is defined as what the JMS, JDBC and TCP
 * checks leave over.
 */
package com.welvitro.servicev.core;

import com.welvitro.servicev.core.model.RemoteVirtState;

/**
 * Reads and writes the settings of a virt kept in the property map of its RemoteVirtState, and
 * tells the kind of virt from the state's virt type, which a virt sets to its class's simple name.
 */
public final class VirtItemHelper {
    /**
     * These are key names inside the state's property map; a state written under a different key
     * name reads as unset here.
     */
    private static final String AUTO_START = "autoStart";
    private static final String PORT = "Port";
    private static final String PATH = "Path";
    private static final String HTTP_SECURE = "isHttpSecure";
    private static final String TCP_SECURE = "isTcpSecure";
    private static final String ROUTE_MODE_ENABLED = "routeModeEnabled";
    private static final String TARGET_JDBC_URL = "targetJdbcUrl";
    private static final String TARGET_TCP_SOCKET = "targetTcpSocket";
    private static final String PORT_IN_USE = "portInUse";
    private static final String PORT_IN_USE_BY_VIRT = "portInUseByVirt";
    private static final String AUTO_START_PORT_CONFLICT = "autoStartPortConflict";
    private static final String TOO_MANY_AUTO_START_VIRTS = "tooManyAutoStartVirts";
    private static final String AUTO_SAVE_BEFORE_DOWNLOAD = "autoSaveBeforeDownload";

    /**
     * Compared with equals, so a type differing in case or suffix matches none of these.
     */
    private static final String SOAP_VIRT_TYPE = "SoapUIWsdlVirt";
    private static final String JMS_VIRT_TYPE = "JmsVirt";
    private static final String JDBC_VIRT_TYPE = "JdbcVirt";
    private static final String TCP_VIRT_TYPE = "TcpVirtualService";

    private VirtItemHelper() {
    }

    public static boolean isSoapVirt(RemoteVirtState state) {
        // The constant comes first, so a state with a null virt type gives false instead of
        // throwing.
        return SOAP_VIRT_TYPE.equals(state.getVirtType());
    }

    public static boolean isJmsVirt(RemoteVirtState state) {
        return JMS_VIRT_TYPE.equals(state.getVirtType());
    }

    public static boolean isJdbcVirt(RemoteVirtState state) {
        return JDBC_VIRT_TYPE.equals(state.getVirtType());
    }

    public static boolean isTcpVirt(RemoteVirtState state) {
        return TCP_VIRT_TYPE.equals(state.getVirtType());
    }

    /**
     * SOAP and REST virts, including REST virts the virt server built from an API definition, whose
     * type names the definition format.
     */
    public static boolean isHttpVirt(RemoteVirtState state) {
        // Any non-null type that is not JMS, JDBC or TCP counts as HTTP, so a type not listed
        // here, for example one naming an API definition format, is treated as HTTP; a null type
        // is not.
        return state.getVirtType() != null && !isJmsVirt(state) && !isJdbcVirt(state) && !isTcpVirt(state);
    }

    public static void setAutoStartVirt(RemoteVirtState state, boolean autoStart) {
        state.setProperty(AUTO_START, String.valueOf(autoStart));
    }

    public static boolean isAutoStartVirt(RemoteVirtState state) {
        // An unset key gives null, and parseBoolean(null) is false, so auto start is off unless
        // "true" in any case was stored.
        return Boolean.parseBoolean(state.getProperty(AUTO_START));
    }

    public static void setPortOn(RemoteVirtState state, int port) {
        state.setProperty(PORT, String.valueOf(port));
    }

    /**
     * -1 when no port is set.
     */
    public static int getPortFrom(RemoteVirtState state) {
        String port = state.getProperty(PORT);
        // Surrounding spaces are allowed, so " 8080 " gives 8080; text that is not a whole number
        // throws NumberFormatException.
        return port == null ? -1 : Integer.parseInt(port.trim());
    }

    public static void setPathOn(RemoteVirtState state, String path) {
        state.setProperty(PATH, path);
    }

    public static String getPathFrom(RemoteVirtState state) {
        // Null when no path was set; no default path is supplied.
        return state.getProperty(PATH);
    }

    public static boolean isHttpSecure(RemoteVirtState state) {
        // Unset reads as false, as with every boolean getter here.
        return Boolean.parseBoolean(state.getProperty(HTTP_SECURE));
    }

    public static void setHttpSecureOn(RemoteVirtState state, boolean httpSecure) {
        state.setProperty(HTTP_SECURE, String.valueOf(httpSecure));
    }

    public static void setTcpSecureOn(RemoteVirtState state, boolean tcpSecure) {
        state.setProperty(TCP_SECURE, String.valueOf(tcpSecure));
    }

    public static void setRouteModeEnabledOn(RemoteVirtState state, boolean routeModeEnabled) {
        state.setProperty(ROUTE_MODE_ENABLED, String.valueOf(routeModeEnabled));
    }

    public static void setTargetJdbcUrlOn(RemoteVirtState state, String targetJdbcUrl) {
        // Stored as given, without checking the URL format.
        state.setProperty(TARGET_JDBC_URL, targetJdbcUrl);
    }

    public static void setTargetTcpSocket(RemoteVirtState state, String targetTcpSocket) {
        state.setProperty(TARGET_TCP_SOCKET, targetTcpSocket);
    }

    public static void setPortInUse(RemoteVirtState state, boolean portInUse) {
        state.setProperty(PORT_IN_USE, String.valueOf(portInUse));
    }

    public static void setPortInUseByVirt(RemoteVirtState state, boolean portInUseByVirt) {
        state.setProperty(PORT_IN_USE_BY_VIRT, String.valueOf(portInUseByVirt));
    }

    public static void setAutoStartPortConflict(RemoteVirtState state, boolean conflict) {
        state.setProperty(AUTO_START_PORT_CONFLICT, String.valueOf(conflict));
    }

    public static void setTooManyAutoStartVirts(RemoteVirtState state, boolean tooMany) {
        state.setProperty(TOO_MANY_AUTO_START_VIRTS, String.valueOf(tooMany));
    }

    public static boolean isAutoSaveBeforeDownload(RemoteVirtState state) {
        // Like the other flags, a missing value means false.
        return Boolean.parseBoolean(state.getProperty(AUTO_SAVE_BEFORE_DOWNLOAD));
    }
}
