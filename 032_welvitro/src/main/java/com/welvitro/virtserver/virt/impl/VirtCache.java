/*
 * Keeps built mock services in a size-bounded Guava LoadingCache keyed by the first three segments
 * of a request path. On a miss the loader reads the deployment row for that key, decrypts the
 * optional project password, builds a Deployment and stamps its deployed date on the service as a
 * property. getMockService compares that stamp with the date the DAO currently holds and
 * invalidates and reloads on mismatch. Every removal releases the service's project and posts a
 * deletion message on the event bus.
 */
package com.welvitro.virtserver.virt.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.servicev.core.engine.impl.NoopSvpEngine;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.virtserver.dao.DeploymentDAO;
import com.welvitro.virtserver.db.EncryptionUtils;
import com.welvitro.virtserver.resources.model.Deployment;
import com.welvitro.virtserver.resources.model.DeploymentBuilder;
import com.welvitro.virtserver.resources.v2.DeploymentResourceV2;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class VirtCache {
    private static final String CACHE_LIMIT_ENV = "VirtServerCacheLimit";
    private static final Logger LOG = LoggerFactory.getLogger(VirtCache.class);
    private static final String DATE_DEPLOYED_PROPERTY = "datedeployed";
    /**
     * Assigned at the end of the constructor, so getInstance returns null until the injector has
     * built this singleton.
     */
    private static VirtCache instance;
    /**
     * Matches three non-empty segments that contain no slash, question mark or hash.
     * "/a/b/c/d?x=1" gives "/a/b/c"; "/a/b" has no match.
     */
    private static Pattern VIRT_ID_PATTERN = Pattern.compile("/[^/?#]+/[^/?#]+/[^/?#]+");

    private DeploymentDAO deploymentDAO;
    private final VirtStorage virtStorage;
    private final VirtBuilderRegistry virtBuilderRegistry;
    private ConfigurationContainer configurationContainer;
    private LoadingCache<String, GenericMockService> mockServiceCache;

    public static VirtCache getInstance() {
        return instance;
    }

    @Inject
    public VirtCache(DeploymentDAO deploymentDAO, VirtStorage virtStorage, VirtBuilderRegistry virtBuilderRegistry, ConfigurationContainer configurationContainer) {
        this.deploymentDAO = deploymentDAO;
        this.virtStorage = virtStorage;
        this.virtBuilderRegistry = virtBuilderRegistry;
        this.configurationContainer = configurationContainer;
        // The size bound comes from the VirtServerCacheLimit environment variable; recordStats
        // enables the numbers the hourly statistics task logs.
        mockServiceCache = CacheBuilder.newBuilder().maximumSize(getCacheLimit()).recordStats()
                .removalListener(notification -> {
                    LOG.info("Remove {}", notification.getKey());
                    ((GenericMockService) notification.getValue()).getProject().release();
                    EventBus.getEventBus().post(new ModelItemDeletionMessage((ModelItem) notification.getValue()));
                }).build(new CacheLoader<String, GenericMockService>() {

                    @Override
                    public GenericMockService load(String id) {
                        LOG.info("Load {}", id);
                        Map<String, Object> deploymentData = deploymentDAO.findVirtByVirtid(id);
                        if(deploymentData == null) {
                            LOG.info("VirtId not found {}", id);
                            // A CacheLoader returning null makes get throw
                            // InvalidCacheLoadException, which getMockService treats as "not
                            // found".
                            return null;
                        }
                        String deploymentID = String.valueOf(deploymentData.get("id"));
                        // A missing date becomes the text "null", which can never equal a real
                        // Instant string, so such a service is reloaded on every lookup.
                        String datedeployed = String.valueOf(deploymentData.get(DATE_DEPLOYED_PROPERTY));
                        // A failed deployment load yields an empty Optional and so also ends as
                        // null, the same not-found path as a missing row.
                        return loadDeployment(deploymentID, deploymentData)
                                .map(deployment -> deployment.getVirt().getGenericMockService())
                                .map(service -> {
                                    service.setPropertyValue(DATE_DEPLOYED_PROPERTY, datedeployed);
                                    return  service;
                                })
                                .orElse(null);
                    }
                });

        instance = this;

        if (DeploymentResourceV2.shouldLazyLoadVirts()) {
            // The first statistics run is immediate, then it repeats every 3,600,000 ms, one hour.
            new Timer().schedule(new CacheStatistics(), 0, 1000 * 60 * 60);
        }
    }

    private int getCacheLimit() {
        // Defaults to 1000 when the variable is unset; a non-numeric value throws
        // NumberFormatException and fails construction. Each statistics run reads the variable
        // again.
        return Integer.parseInt(StringUtils.defaultString(System.getenv(CACHE_LIMIT_ENV), "1000"));
    }

    public void invalidate(String id) {
        mockServiceCache.invalidate(id);
    }

    private class CacheStatistics extends TimerTask {
        @Override
        public void run() {
            CacheStats stats = mockServiceCache.stats();
            // hitRate is a fraction, so 0.873 logs as 87. averageLoadPenalty is in nanoseconds, so
            // 2,500,000 logs as 2 ms.
            LOG.info("mockServiceCache statistics: size={}/{}, hitRate={}%, avgLoadTime={}ms, {}", mockServiceCache.size(), getCacheLimit(), (int)(100 * stats.hitRate()), (int) (stats.averageLoadPenalty() / 1000000), stats);
        }
    }

    public GenericMockService getMockService(String path) {
        String virtid = extractVirtId(path);
        if (virtid == null) {
            return null;
        }
        try {
            // Loads through the CacheLoader on a miss; a null result surfaces as the
            // InvalidCacheLoadException caught below.
            GenericMockService genericMockService = mockServiceCache.get(virtid);
            Instant dateDeployedForVirtID = deploymentDAO.getDateDeployedForVirtID(virtid);
            String dateDeployed = genericMockService.getPropertyValue(DATE_DEPLOYED_PROPERTY);
            // A redeploy that changes the stored date, or a row without a date, evicts the cached
            // service so the second get builds it again from current data.
            if (dateDeployedForVirtID == null || !dateDeployed.equals(dateDeployedForVirtID.toString())) {
                invalidate(virtid);
                //load again, in case of version has been changed
                genericMockService = mockServiceCache.get(virtid);
            }
            return genericMockService;
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // Cache returns null - means it was not found in DB
            return null;
        } catch (Exception e) {
            // Other failures, including load errors wrapped by the cache, are logged and answered
            // like a missing virt.
            LOG.error("Error loading virt " + path, e);
            return null;
        }
    }

    static String extractVirtId(String path) {
        final Matcher matcher = VIRT_ID_PATTERN.matcher(path);
        // lookingAt anchors only at the start, so the path must begin with "/" but may continue
        // past the third segment.
        if (matcher.lookingAt()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * Any exception while decrypting or building is logged at info level and yields an empty
     * result, so one broken deployment does not fail the caller.
     */
    private Optional<Deployment> loadDeployment(final String deploymentId, final Map<String, Object> fields) {
        try {
            return Optional.of(createDeployment(deploymentId, String.valueOf(fields.get("virtid")),
                            String.valueOf(fields.get("userid")), String.valueOf(fields.get("contenttype")),
                            fields.get("projectpassword") == null ? null
                                    : EncryptionUtils.decrypt(String.valueOf(fields.get("projectpassword")))));
        } catch (Exception e) {
            LOG.info("Failed to load Virt with id {}, virtId {} - ignoring; {}", deploymentId, String.valueOf(fields.get("virtid")), e.getMessage());
            return Optional.empty();
        }
    }

    private Deployment createDeployment(final String deploymentID, final String virtID,
                                       final String userID, final String contentType, final String projectPassword)
            throws Exception {
        // Every cached deployment shares this cache's configuration, storage and builder registry;
        // only the row fields differ.
        return DeploymentBuilder.create()
                .deploymentID(deploymentID)
                .virtServerConfiguration(configurationContainer)
                .virtID(virtID)
                .userID(userID)
                .contentType(contentType)
                .projectPassword(projectPassword)
                .svpEngine(new NoopSvpEngine())
                .virtStorage(virtStorage)
                .virtBuilderRegistry(virtBuilderRegistry)
                .build();
    }

}
