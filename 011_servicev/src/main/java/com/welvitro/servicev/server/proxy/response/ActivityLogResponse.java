package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.AuditLog;

import java.util.Collections;
import java.util.List;

public class ActivityLogResponse extends SvpProxyResponse {

    private List<AuditLog> activityLogs = Collections.emptyList();

    public ActivityLogResponse(Response response) {
        super(response);
    }

    public List<AuditLog> getActivityLogs() {
        return activityLogs;
    }

    public void setActivityLogs(List<AuditLog> activityLogs) {
        this.activityLogs = activityLogs;
    }
}
