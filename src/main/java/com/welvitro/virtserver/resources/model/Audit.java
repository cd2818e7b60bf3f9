/*
 * Holds the Action enum naming the kinds of operations recorded for audit, from license and login
 * events to server and deployment changes.
 */
package com.welvitro.virtserver.resources.model;

public class Audit
{
    public enum Action
    {
        LICENSE_UNINSTALL,
        LICENSE_INSTALL,
        LOGIN,
        LOGOUT,
        AUTO_START,
        SERVER_START,
        SERVER_STOP,
        ANALYTICS,
        CONFIG_UPDATE,
        DEPLOY,
        HAR_REMOVE,
        HAR_FETCH,
        UPDATE,
        START,
        STOP,
        SOCKET,
        DEPLOYMENT_REMOVE,
        DEPLOYMENT_GROUP,
        DEPLOYMENT_UNGROUP
    }
}
