/*
 * Drives the v3 info resource from one injector. The about text and the release notes both carry
 * version 1.0.0. Of two server names one is refused with 400 and the other is stored. Audit and
 * activity entries posted to the global event bus then appear in the log reads, with no wait
 * between each post and its read.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.as;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.body;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.core.model.AuditLog;
import com.welvitro.servicev.event.HttpRemoteVirtStartMessage;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.resources.v3.InfoResourceV3;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Info jobs: about with the shipped build version, the offline release notes, the server name, and
 * the audit and activity logs that the event bus fills.
 */
class InfoResourceV3Test {
    @Test
    void aboutServerNameAndAuditLog() throws Exception {
        InfoResourceV3 info = VirtServerTestWiring.injector().getInstance(InfoResourceV3.class);

        assertTrue(body(info.getAboutInformation(null, request(null))).contains("1.0.0"));
        assertTrue(body(info.getReleaseNotes(as(ADMIN), request(null))).contains("1.0.0"));

        // Only the second name is accepted, and the unauthenticated getter then returns it.
        assertEquals(400, info.setServerName(as(ADMIN), request(null, "{\"friendlyName\":\"srv.1\"}")).getStatus());
        assertEquals(200, info.setServerName(as(ADMIN), request(null, "{\"friendlyName\":\"Lab server\"}")).getStatus());
        assertTrue(body(info.getServerName(null, request(null))).contains("Lab server"));

        // One second before now, so the entry dated new Date() below is surely later. The first
        // log query passes this value as its second argument and finds the entry; the second query
        // passes it as the third argument and must not.
        long before = System.currentTimeMillis() - 1000;
        EventBus.getEventBus().post(new VirtServerAuditMessage(new AuditLogEntry().description("").dateTime(new Date())
                .clientHost("127.0.0.1").userName(ADMIN).deploymentId(-1L).extraInformation("checked the log")
                .action("LOGIN").result(AuditLogEntry.ResultEnum.SUCCESS)));
        assertTrue(body(info.getAuditLog(5, before, null, true, as(ADMIN), request(null))).contains("checked the log"));
        assertFalse(body(info.getAuditLog(5, null, before, true, as(ADMIN), request(null))).contains("checked the log"));

        // An activity event for a virt start; the activity log must show both the virt name and
        // the START action.
        EventBus.getEventBus().post(new HttpRemoteVirtStartMessage("pets virt", Instant.now(), 5, ADMIN, "", "127.0.0.1", AuditLog.ActivityResult.SUCCESS));
        String activity = body(info.getActivityLog(as(ADMIN), request(null)));
        assertTrue(activity.contains("pets virt") && activity.contains("START"), activity);
    }
}
