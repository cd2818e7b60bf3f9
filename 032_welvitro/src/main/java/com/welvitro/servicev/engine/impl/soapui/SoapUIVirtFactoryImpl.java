/*
 * Hands out one cached LocalVirtItem per SvpMockService, each wrapping a SoapUIWsdlVirt or
 * SoapUIRestVirt, and cached RemoteVirtItems for remote deployments. Local items are registered on
 * the event bus when first loaded and unregistered when a deletion message for their mock service
 * arrives. A scheduled task posts a timer update to the Swing event thread every second,
 * refreshing the time on every cached local and remote item.
 */
package com.welvitro.servicev.engine.impl.soapui;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.MutableVirtItem;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.model.virt.LocalVirtItem;
import com.welvitro.servicev.model.virt.RemoteVirtItem;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ReadyApiEventHandler
public class SoapUIVirtFactoryImpl implements SoapUIVirtFactory {
    static final Logger log = LoggerFactory.getLogger(SoapUIVirtFactoryImpl.class);

    private final SvpEngine svpEngine;
    private final ReadyApiEventBus eventBus;
    private final TimerUpdater timerUpdater = new TimerUpdater();

    @Inject
    public SoapUIVirtFactoryImpl(@Named("quick_task_executor") ScheduledExecutorService executorService, SvpEngine svpEngine, ReadyApiEventBus eventBus) {
        this.svpEngine = svpEngine;
        this.eventBus = eventBus;
        // First tick after one second, then every second; each tick only queues the update on the
        // Swing event thread, so updateTime runs there and not on the executor thread.
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(timerUpdater);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Values are held strongly, so a local item stays cached until handleMockServiceDeleted
     * removes it; loading builds the virt and registers the new item on the event bus.
     */
    private LoadingCache<SvpMockService, LocalVirtItem> virtCache = CacheBuilder
            .newBuilder()
            .concurrencyLevel(2)
            .build(
                    new CacheLoader<SvpMockService, LocalVirtItem>() {
                        @Override
                        public LocalVirtItem load(SvpMockService mockService) throws Exception {
                            LocalVirtItem item = new LocalVirtItem(mockService, svpEngine, createVirt(mockService));
                            eventBus.register(item);
                            return item;
                        }
                    }
            );

    /**
     * Weak values let an entry be dropped once nothing else holds its RemoteVirtItem, so a later
     * lookup with an equal key may build a fresh one.
     */
    private LoadingCache<RemoteVirtData, RemoteVirtItem> remotevirtCache = CacheBuilder
            .newBuilder()
            .concurrencyLevel(2)
            .weakValues()
            .build(
                    new CacheLoader<RemoteVirtData, RemoteVirtItem>() {
                        @Override
                        public RemoteVirtItem load(RemoteVirtData remoteVirtData) throws Exception {
                            return new RemoteVirtItem(remoteVirtData.item, remoteVirtData.deploymentId, remoteVirtData.extra, remoteVirtData.serverUrl);
                        }
                    }
            );

    private static SoapUIHttpVirt createVirt(SvpMockService mockService) {
        // Anything that is not a WsdlMockService is cast to RestMockService, so an SvpMockService
        // of a third kind makes the cast, and thus the load, fail.
        return mockService instanceof WsdlMockService ? new SoapUIWsdlVirt(mockService) : new SoapUIRestVirt((RestMockService) mockService);
    }

    @Override
    public SoapUIHttpVirt getSoapUiVirt(SvpMockService mockService) {
        try {
            // Loads on first request; later calls for the same mock service return the same item
            // and virt.
            LocalVirtItem item = virtCache.get(mockService);
            return item.getVirt();
        } catch (ExecutionException e) {
            log.warn("Could not load a virt for mockService '{}'", mockService.getName(), e);
            // A checked failure during loading is logged and reported as null, so callers must
            // check for it.
            return null;
        }
    }

    @Handler
    public void handleMockServiceDeleted(ModelItemDeletionMessage message) {
        ModelItem itemDeleted = message.getItemDeleted();
        if (itemDeleted instanceof SvpMockService) {
            // Removing through the map view drops the entry without triggering a load; release
            // happens only if an item was actually cached.
            LocalVirtItem item = virtCache.asMap().remove(itemDeleted);
            if (item != null) {
                releaseVirtItem(item);
            }
        }
    }

    @Override
    public LocalVirtItem getLocalVirtItem(SvpMockService mockService) {

        try {
            return virtCache.get(mockService);
        } catch (ExecutionException e) {
            log.warn("Could not load a virt for mockService '{}'", mockService.getName(), e);
        }
        return null;
    }

    @Override
    public RemoteVirtItem getRemoteVirtItem(MutableVirtItem item, String deploymentId, String mockserviceID, String serverRun) {
        try {
            // The key compares only deploymentId and serverRun, so the item passed here is stored
            // only when a new entry is built; updateFrom then refreshes an existing entry from it
            // on every call.
            RemoteVirtItem remoteVirtItem = remotevirtCache.get(new RemoteVirtData(item, deploymentId, mockserviceID, serverRun));
            remoteVirtItem.updateFrom(item);

            return remoteVirtItem;
        } catch (ExecutionException e) {
            log.warn("Could not load a virt for deploymentID '{}', serverURL: {}", deploymentId, serverRun);
        }
        return null;
    }

    private void releaseVirtItem(LocalVirtItem item) {
        // Stops the item observing its assertion summary and unregisters it from the event bus,
        // reversing the registration done in the cache loader.
        item.stopObservingVirtAssertionsSummary();
        eventBus.unregister(item);

    }

    private class TimerUpdater implements Runnable {
        @Override
        public void run() {
            // Covers local and remote items in one pass over the current cache contents.
            for (VirtItem item : Iterables.concat(virtCache.asMap().values(), remotevirtCache.asMap().values())) {
                item.updateTime();
            }
        }

    }

    /**
     * Cache key for remote items; mockserviceID is carried as extra and passed on to the
     * RemoteVirtItem constructor.
     */
    private static class RemoteVirtData {
        final MutableVirtItem item;
        final String deploymentId;
        final String extra;
        final String serverUrl;

        private RemoteVirtData(MutableVirtItem item, String deploymentId, String extra, String serverUrl) {
            this.item = item;
            this.deploymentId = deploymentId;
            this.extra = extra;
            this.serverUrl = serverUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RemoteVirtData that = (RemoteVirtData) o;

            // Equality, like hashCode below, uses deploymentId and serverUrl only; item and extra
            // are ignored, so requests differing only in those map to the same cached item.
            if (!deploymentId.equals(that.deploymentId)) {
                return false;
            }
            if (!serverUrl.equals(that.serverUrl)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = deploymentId.hashCode();
            result = 31 * result + serverUrl.hashCode();
            return result;
        }
    }
}
