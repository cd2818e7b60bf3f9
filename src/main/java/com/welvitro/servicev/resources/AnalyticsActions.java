/*
 * Holds the string names that DeploymentResource passes to analytics. VIRT_SERVER names the
 * session started in its constructor, and the others are sent as action types for the requests
 * they name.
 */
package com.welvitro.servicev.resources;

public class AnalyticsActions {
    public static final String START_SERVER = "StartServer";
    public static final String VIRT_SERVER = "VirtServer";
    public static final String DEPLOY_VIRT = "DeployVirt";
    public static final String LIST_DEPLOYMENTS = "ListDeployments";
    public static final String GET_DEPLOYMENT = "GetDeployment";
    public static final String UPDATE_VIRT = "UpdateVirt";
    public static final String DELETE_DEPLOYMENT = "DeleteDeployment";
    public static final String GET_VIRT_MESSAGE_EXCHANGE = "GetVirtMessageExchange";
    public static final String GET_VIRT_RESULT_STATISTICS = "GetVirtResultStatistics";
    public static final String START_VIRT = "StartVirt";
    public static final String STOP_VIRT = "StopVirt";
    public static final String GET_VIRT = "GetVirt";
}
