/*
 * Runs three background tasks directly in the test JVM. The two job tests take an injector from
 * VirtServerTestWiring, add rows through DAOs, call a job's run() synchronously and count what
 * remains. The discovery test sends a UDP datagram over loopback to a DiscoveryListenerThread and
 * reads its reply.
 */
package com.welvitro.virtserver.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.db.dao.AuditDAO;
import com.welvitro.virtserver.db.dao.StatisticsDAO;
import com.welvitro.virtserver.db.dao.UsageEventsDAO;
import com.welvitro.virtserver.discovery.DiscoveryListenerThread;
import com.welvitro.virtserver.quartz.AuditLogCleanupJob;
import com.welvitro.virtserver.quartz.SendBackUpEventsJob;
import com.welvitro.virtserver.quartz.UsageTrackingCleanupJob;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

/**
 * Background tasks: audit and usage cleanup keep only the configured period; stored usage events
 * wait while no usage server is set; discovery answers a discovery datagram with the server's URL.
 */
class BackgroundTasksTest {
    @Test
    void cleanupJobsRemoveOnlyOldRows() throws Exception {
        Injector injector = VirtServerTestWiring.injector();
        AuditDAO audit = injector.getInstance(AuditDAO.class);
        StatisticsDAO statistics = injector.getInstance(StatisticsDAO.class);
        // 400 days back is assumed to be outside the kept period of both cleanup jobs, and the
        // current time inside it.
        Instant old = Instant.now().minus(400, ChronoUnit.DAYS);
        audit.insertAudit("cleaner", old, "Start", "SUCCESS", "127.0.0.1", "old virt", 77, "");
        audit.insertAudit("cleaner", Instant.now(), "Start", "SUCCESS", "127.0.0.1", "new virt", 77, "");
        statistics.insertStatistics(old, 5, 77);
        statistics.insertStatistics(Instant.now(), 3, 77);

        injector.getInstance(AuditLogCleanupJob.class).run();
        injector.getInstance(UsageTrackingCleanupJob.class).run();

        // The counts are filtered by id 77, so rows with other ids do not change the expected
        // single row.
        assertEquals(1, audit.getAuditLogsDescending(77L, null, null).size());
        assertEquals(1, statistics.getStatistics(77).size());
    }

    @Test
    void storedUsageEventsWaitWhileNoUsageServerIsSet() throws Exception {
        Injector injector = VirtServerTestWiring.injector();
        UsageEventsDAO events = injector.getInstance(UsageEventsDAO.class);
        // The count is taken first because the table may already hold events. Afterwards it must
        // be exactly one higher, since nothing was sent or deleted.
        int before = events.countEvents();
        events.insertUsageEvents(Instant.now().toString(), "server-1", "virt-1", "VIRT_START");

        injector.getInstance(SendBackUpEventsJob.class).run();

        assertEquals(before + 1, events.countEvents());
    }

    @Test
    void discoveryAnswersWithServerUrl() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket client = new DatagramSocket()) {
            DiscoveryListenerThread thread = new DiscoveryListenerThread("discovery", "id-1", server, new VirtServerConfiguration());
            thread.start();
            byte[] probe = "SVP_DISCOVERY".getBytes(StandardCharsets.UTF_8);
            client.setSoTimeout(5000);
            client.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), server.getLocalPort()));
            DatagramPacket answer = new DatagramPacket(new byte[256], 256);
            client.receive(answer);
            String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
            // With a default configuration the reply is the prefix SERVICEV, the URL, and then the
            // id given to the thread.
            assertTrue(text.startsWith("SERVICEV http://127.0.0.1:8080 ") && text.endsWith(" id-1"), text);
            // Closing the socket unblocks the thread's pending receive with an exception. join
            // then waits up to 5 seconds for the thread to end.
            server.close();
            thread.join(5000);
        }
    }
}
