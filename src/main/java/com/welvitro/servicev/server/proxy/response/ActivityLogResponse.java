/*
 * Activity log entries from a server call, kept with the call's status. The list starts empty, so
 * a response built from the status alone reads as no entries rather than null.
 */
package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.ActivityLog;

import java.util.Collections;
import java.util.List;

public class ActivityLogResponse extends SvpProxyResponse {

    private List<ActivityLog> activityLogs = Collections.emptyList();

    public ActivityLogResponse(Response response) {
        super(response);
    }

    public List<ActivityLog> getActivityLogs() {
        return activityLogs;
    }

    public void setActivityLogs(List<ActivityLog> activityLogs) {
        this.activityLogs = activityLogs;
    }
}
