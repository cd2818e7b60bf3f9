/*
 * Creates and caches virtual-service items, local ones keyed by mock service and remote ones keyed
 * by deployment ID and server URL. On a local cache miss the loader asks the builder registry for
 * an item and registers it on the event bus; a deletion message for that mock service takes it out
 * of the cache, unregisters it and releases it. On a remote miss the first provider whose
 * canHandle accepts the state builds the item, and every lookup then refreshes it with updateFrom.
 * getVirt builds local items on demand, while getRunningVirt only looks at items already cached.
 * Both caches hold weak values, so entries can disappear once nothing else holds the item.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.util.CoreStringUtils;
import com.welvitro.servicev.core.builder.VirtItemBuilderRegistry;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.provider.RemoteVirtItemProvider;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ReadyApiEventHandler
public class SoapUIHeadlessVirtFactory implements SoapUIVirtFactory {
    static final Logger log = LoggerFactory.getLogger(SoapUIHeadlessVirtFactory.class);

    private final VirtItemBuilderRegistry virtItemBuilderRegistry;
    private final ReadyApiEventBus eventBus;
    /**
     * Guards the check-and-load in getLocalVirtItem, so concurrent callers asking for the same
     * mock service receive one item.
     */
    private final Object virtItemLock = new Object();
    private Set<RemoteVirtItemProvider> virtItemProviders;

    @Inject
    public SoapUIHeadlessVirtFactory(VirtItemBuilderRegistry virtItemBuilderRegistry,
                                     Set<RemoteVirtItemProvider> virtItemProviders,
                                     ReadyApiEventBus eventBus) {
        this.virtItemBuilderRegistry = virtItemBuilderRegistry;
        this.eventBus = eventBus;
        this.virtItemProviders = virtItemProviders;
    }

    /**
     * Guava's weakKeys compares keys by identity, so two distinct but equal mock service objects
     * get separate items; weakValues lets an entry be collected once no one else holds its
     * VirtItem.
     */
    protected LoadingCache<SvpMockService, VirtItem> virtCache = CacheBuilder.newBuilder()
            .concurrencyLevel(2)
            .weakKeys().weakValues()
            .build(
                    new CacheLoader<SvpMockService, VirtItem>() {
                        @Override
                        public VirtItem load(SvpMockService mockService) throws Exception {
                            VirtItem virtItem = virtItemBuilderRegistry.getVirtItemFor(mockService);
                            if (virtItem == null) {
                                // Guava wraps this in UncheckedExecutionException, which
                                // getLocalVirtItem logs and turns into null.
                                throw new RuntimeException("No VirtBuilder registered for mockService of type " + mockService.getClass().getName());
                            }
                            // The item is registered on the bus before it goes into the cache;
                            // releaseVirtItem is what unregisters it.
                            eventBus.register(virtItem);
                            return virtItem;
                        }
                    }
            );

    /**
     * Keys are held strongly and compared with RemoteVirtData.equals, so the same deploymentID and
     * serverUrl under a different serverName reuses the item built with the first name.
     */
    protected LoadingCache<RemoteVirtData, RemoteVirtItem> remoteVirtCache = CacheBuilder.newBuilder()
            .concurrencyLevel(2)
            .weakValues()
            .build(
                    new CacheLoader<RemoteVirtData, RemoteVirtItem>() {
                        @Override
                        public RemoteVirtItem load(RemoteVirtData data) throws Exception {
                            // Providers are tried in the injected Set's iteration order, and the
                            // first one that accepts the state wins.
                            for (RemoteVirtItemProvider remoteVirtProvider : virtItemProviders) {
                                if (remoteVirtProvider.canHandle(data.remoteVirtState)) {
                                    return remoteVirtProvider.getRemoteVirtItemFor(data.remoteVirtState, data.deploymentID, data.serverName, data.serverUrl);
                                }
                            }
                            // Thrown from the loader, so remoteVirtCache.get wraps it in
                            // UncheckedExecutionException, which reaches the caller of
                            // updateAndGetRemoteVirtItem.
                            throw new UnsupportedOperationException(data.remoteVirtState.getVirtType() + " is not supported by yet VirtServer yet. Try adding a RemoteVirtItemProvider for it.");
                        }
                    }
            );

    @Override
    public Virt getVirt(SvpMockService mockService) {
        // Null when no builder matches or loading failed; both cases are logged in
        // getLocalVirtItem.
        LocalVirtItem virtItem = getLocalVirtItem(mockService);
        if (virtItem == null) {
            return null;
        }
        return virtItem.getVirt();
    }
    /**
     * Called by the event bus for each ModelItemDeletionMessage, whatever kind of model item was
     * deleted.
     */
    @Handler
    public void handleMockServiceDeleted(ModelItemDeletionMessage modelItemDeletionMessage) {
        ModelItem itemDeleted = modelItemDeletionMessage.getItemDeleted();
        // The lookup is by identity because of weakKeys; remove can still return null if the entry
        // was collected after this check.
        if (virtCache.asMap().containsKey(itemDeleted)) {
            VirtItem item = virtCache.asMap().remove(itemDeleted);
            if (item != null) {
                releaseVirtItem(item);
            }
        }
        else {
            log.trace("Nothing to remove, deleted item was not found in any cache.");
        }
    }

    public LocalVirtItem getLocalVirtItem(SvpMockService mockService, boolean onlyExisting) {
        VirtItem virtItem;

        synchronized (virtItemLock) {
            try {
                // getIfPresent never runs the loader, so this path neither builds an item nor
                // registers anything on the bus.
                if (onlyExisting) {
                    virtItem = virtCache.getIfPresent(mockService);
                } else {
                    virtItem = virtCache.get(mockService);
                }
            } catch (ExecutionException e) {
                log.warn("Could not load a virtual service for mockService '{}'", mockService.getName(), e);
                return null;
            } catch (UncheckedExecutionException e) {
                log.warn("Could not load a virtual service for mockService '{}'", mockService.getName(), e);
                return null;
            }
        }

        if (virtItem == null) {
            return null;
        }

        if (virtItem instanceof LocalVirtItem) {
            return (LocalVirtItem) virtItem;
        } else {
            // A builder that returns a non-local item leaves it cached, so every later lookup for
            // that service ends here.
            throw new RuntimeException("VirtItem cached for SvpMockService is not a LocalVirtItem, it is a " + virtItem.getClass().getName());
        }
    }

    @Override
    public LocalVirtItem getLocalVirtItem(SvpMockService mockService) {
        return getLocalVirtItem(mockService, false);
    }

    @Override
    public RemoteVirtItem updateAndGetRemoteVirtItem(RemoteVirtState virtItem, String deploymentID, String serverName, String serverUrl) {
        RemoteVirtItem remoteVirtItem;
        try {
            RemoteVirtData remoteVirtData = new RemoteVirtData(virtItem, deploymentID, serverName, serverUrl);
            remoteVirtItem = remoteVirtCache.get(remoteVirtData);
            // Runs on both a hit and a miss, so the returned item always reflects the latest state
            // passed in.
            remoteVirtItem.updateFrom(virtItem);
        } catch (ExecutionException e) {
            log.warn("Could not load a virtual service for deploymentID '{}', serverURL: {}", CoreStringUtils.escapeString(deploymentID), CoreStringUtils.escapeString(serverUrl));
            return null;
        }
        return remoteVirtItem;
    }

    @Override
    public Virt getRunningVirt(SvpMockService mockService) {
        // Passes true so nothing is built; null means no item is cached for this service.
        LocalVirtItem virtItem = getLocalVirtItem(mockService, true);
        if (virtItem == null) {
            return null;
        }
        return virtItem.getVirt();
    }

    /**
     * Unregisters first, so the released item no longer receives bus events.
     */
    private void releaseVirtItem(VirtItem virtItem) {
        eventBus.unregister(virtItem);
        virtItem.release();
    }

    /**
     * Cache key for remote items; it also carries the state and server name the loader needs to
     * build one.
     */
    protected static class RemoteVirtData {
        final RemoteVirtState remoteVirtState;
        final String deploymentID;
        final String serverName;
        final String serverUrl;

        private RemoteVirtData(RemoteVirtState virtDefinition, String deploymentID, String serverName, String serverUrl) {
            this.remoteVirtState = virtDefinition;
            this.deploymentID = deploymentID;
            this.serverName = serverName;
            this.serverUrl = serverUrl;
        }

        /**
         * Only deploymentID and serverUrl take part, and both must be non-null or this throws
         * NullPointerException.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RemoteVirtData that = (RemoteVirtData) o;

            if (!deploymentID.equals(that.deploymentID)) return false;
            if (!serverUrl.equals(that.serverUrl)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals with the usual factor of 31, keeping hashing
            // consistent with equality.
            int result = deploymentID.hashCode();
            result = 31 * result + serverUrl.hashCode();
            return result;
        }
    }
}
