/*
 * Carries the record of one log fetch as an SvpMessage: who fetched, when, from which remote host,
 * a free-text description and the audit result. All values are set once by the constructor and are
 * exposed only through getters.
 */
package com.welvitro.virtserver.event;

import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.event.SvpMessage;

import java.time.Instant;

public class HarLogsFetchedMessage implements SvpMessage {

    private final String userID;
    private final Instant fetchTime;
    private final String remoteHost;
    private final String fetchInformation;
    private final AuditLog.ActivityResult result;

    public HarLogsFetchedMessage(String userID, Instant fetchTime, String remoteHost, String fetchInformation, AuditLog.ActivityResult result) {
        this.userID = userID;
        this.fetchTime = fetchTime;
        this.remoteHost = remoteHost;
        this.fetchInformation = fetchInformation;
        this.result = result;
    }

    public String getUserID() {
        return userID;
    }

    public Instant getFetchTime() {
        return fetchTime;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getFetchInformation() {
        return fetchInformation;
    }

    public AuditLog.ActivityResult getResult() {
        return result;
    }
}
