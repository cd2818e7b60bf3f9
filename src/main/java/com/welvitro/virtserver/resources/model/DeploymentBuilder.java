/*
 * Assembles a Deployment for a stored virtual service through a staged builder. create() hands out
 * the first stage, and each stage records one value on the shared outer builder and returns the
 * next stage. Callers must therefore supply deployment id, configuration, virt id, user id,
 * content type, project password, engine, storage and builder registry in that fixed order before
 * build() becomes reachable. build() turns the stored content into a Virt, records it and its data
 * source statuses in a DeploymentSummary, and subscribes the resulting Deployment to the engine;
 * release() undoes that subscription.
 */
package com.welvitro.virtserver.resources.model;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.ConfigurationContainer;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.virtserver.storage.VirtStorage;
import com.welvitro.virtserver.virt.VirtBuilder;
import com.welvitro.virtserver.virt.VirtBuilderRegistry;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentBuilder {
    private final static Logger LOG = LoggerFactory.getLogger(DeploymentBuilder.class);

    private String deploymentID;
    private String virtID;
    private String contentType;
    /**
     * Unlike the other fields, this one is package-private, so code in the same package can reach
     * the engine directly.
     */
    SvpEngine svpEngine;
    private VirtStorage virtStorage;
    private VirtBuilderRegistry virtBuilderRegistry;
    private ConfigurationContainer configuration;
    private String userID;

    /**
     * Set by build() and cleared by release(); it holds the deployment that is currently
     * subscribed to svpEngine.
     */
    private Deployment deployment;
    private String projectPassword;

    /**
     * Every stage is a non-static inner class, so all stages returned along one chain write into
     * this single DeploymentBuilder instance.
     */
    public static WithDeploymentID create() {
        return new DeploymentBuilder().new WithDeploymentID();
    }

    public class WithDeploymentID {
        public WithVirtConfiguration deploymentID(String deploymentID) {
            DeploymentBuilder.this.deploymentID = deploymentID;
            return new WithVirtConfiguration();
        }
    }

    public class WithVirtConfiguration {
        public WithVirtID virtServerConfiguration(ConfigurationContainer configuration) {
            DeploymentBuilder.this.configuration = configuration;
            return new WithVirtID();
        }
    }

    public class WithVirtID {
        public WithUserID virtID(String virtID) {
            DeploymentBuilder.this.virtID = virtID;
            return new WithUserID();
        }
    }

    public class WithUserID {
        public WithContentType userID(String userID) {
            DeploymentBuilder.this.userID = userID;
            return new WithContentType();
        }
    }

    public class WithContentType {
        public WithProjectPassword contentType(String contentType) {
            DeploymentBuilder.this.contentType = contentType;
            return new WithProjectPassword();
        }
    }

    public class WithProjectPassword {
        public WithSvpEngine projectPassword(String projectPassword) {
            DeploymentBuilder.this.projectPassword = projectPassword;
            return new WithSvpEngine();
        }
    }

    public class WithSvpEngine {
        public WithVirtStorage svpEngine(SvpEngine svpEngine) {
            DeploymentBuilder.this.svpEngine = svpEngine;
            return new WithVirtStorage();
        }
    }

    public class WithVirtStorage {
        public WithVirtBuilderRegistry virtStorage(VirtStorage virtStorage) {
            DeploymentBuilder.this.virtStorage = virtStorage;
            return new WithVirtBuilderRegistry();
        }
    }

    public class WithVirtBuilderRegistry {
        public DeploymentCreator virtBuilderRegistry(VirtBuilderRegistry virtBuilderRegistry) {
            DeploymentBuilder.this.virtBuilderRegistry = virtBuilderRegistry;
            return new DeploymentCreator();
        }
    }

    public class DeploymentCreator {
        /**
         * The steps run in this order: the summary is created without a virt, the virt is built
         * from the summary's content type, deployment id, virt item and password, and then it is
         * attached. The Deployment is subscribed only after the summary is complete, so any
         * exception from building propagates with nothing subscribed.
         */
        public Deployment build() throws Exception {
            RemoteVirtState virtItem = new RemoteVirtState(virtID);

            DeploymentSummary deploymentSummary = new DeploymentSummary(virtItem, contentType, deploymentID, userID,
                    projectPassword);
            Virt virt = buildVirt(deploymentSummary);

            deploymentSummary.setVirt(virt);
            addDataSourceStatuses(deploymentSummary, virt);

            // The Deployment receives the outer builder, which holds the state that release()
            // uses.
            deployment = new Deployment(DeploymentBuilder.this, deploymentSummary, configuration);
            svpEngine.subscribe(deployment);
            return deployment;
        }

        private void addDataSourceStatuses(DeploymentSummary deploymentSummary, Virt virt) {
            GenericMockService mockService = virt.getGenericMockService();
            // Data source statuses are recorded only for SvpMockService instances; for any other
            // mock service type the summary gets none.
            if (mockService instanceof SvpMockService) {
                VirtDataSources dataSources = ((SvpMockService) mockService).getDataSources();
                for (String dataSourceName : dataSources.getVirtDataSourceNames()) {
                    VirtDataSource virtDataSource = dataSources.getVirtDataSource(dataSourceName);

                    // One status is added per named data source, carrying its name, the type of
                    // its underlying data source and its loop count.
                    deploymentSummary.addDataSourceStatus(new DataSourceStatus(virtDataSource.getName(),
                            virtDataSource.getDataSource().getType(), virtDataSource.getLoopCount()));
                }
            }
        }

        private Virt buildVirt(DeploymentSummary deploymentSummary) throws Exception {
            // The builder is chosen by content type before the stored content is opened;
            // try-with-resources closes the stream whether build succeeds or throws.
            VirtBuilder virtBuilder = virtBuilderRegistry.getVirtBuilder(deploymentSummary.getContentType());
            try (InputStream in = virtStorage.readVirt(deploymentSummary.getDeploymentID())) {
                LOG.debug("Building a virtual service for the deployment id " + deploymentSummary.getDeploymentID());
                return virtBuilder.build(in, deploymentSummary.getVirtItem(), deploymentSummary.getProjectPassword());
            }
        }
    }

    /**
     * Must follow build(): it unsubscribes the stored deployment from the engine and clears the
     * reference.
     */
    void release() {
        svpEngine.unsubscribe(deployment);
        deployment = null;
    }
}
