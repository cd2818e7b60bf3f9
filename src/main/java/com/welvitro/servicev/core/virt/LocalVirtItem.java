package com.welvitro.servicev.core.virt;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceUpdatedMessage;
import com.eviware.soapui.support.TimeUtils;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A virt of a mock service of an open project, run by the engine of this program. Its running
 * state and counters come from the runner the engine holds for the virt; title and description
 * follow the mock service. The item is subscribed to the event bus when it is built.
 */
public abstract class LocalVirtItem<VirtType extends Virt> extends AbstractVirtItem implements PropertyChangeListener {
    private static final Logger log = LoggerFactory.getLogger(LocalVirtItem.class);

    protected final SvpMockService mockService;
    protected final SvpEngine svpEngine;
    protected final VirtType virt;
    private final MutableAssertionSummaryContainer emptyAssertionsSummary = new MutableAssertionSummaryContainer();
    private final Map<String, DataSourceStatus> dataSourceStatuses = new ConcurrentHashMap<>();

    protected LocalVirtItem(SvpMockService mockService, SvpEngine svpEngine, VirtType virt) {
        super(virt.getVirtID());
        this.mockService = mockService;
        this.svpEngine = svpEngine;
        this.virt = virt;
    }

    /**
     * Takes title and description from the mock service and follows their changes.
     */
    public void init() {
        setTitle(mockService.getName());
        setDescription(mockService.getDescription());
        mockService.addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        setTitle(mockService.getName());
        setDescription(mockService.getDescription());
    }

    @Override
    public VirtType getVirt() {
        return virt;
    }

    public SvpMockService getMockService() {
        return mockService;
    }

    /**
     * The runner the engine holds for the virt, or null when the virt was never started.
     */
    protected VirtRunner getVirtRunner() {
        return svpEngine.getVirtRunner(virt);
    }

    @Override
    public boolean isRunning() {
        return virt.isRunning();
    }

    @Override
    public long getReceived() {
        VirtRunner runner = getVirtRunner();
        return runner == null ? 0 : runner.getRequestCounter();
    }

    @Override
    public long getSent() {
        VirtRunner runner = getVirtRunner();
        return runner == null ? 0 : runner.getResponseCounter();
    }

    /**
     * Failed assertions on the requests of the virt.
     */
    @Override
    public long getErrors() {
        return getVirtAssertionsSummary().failuresCount();
    }

    @Override
    public AssertionSummaryContainer getVirtAssertionsSummary() {
        VirtRunner runner = getVirtRunner();
        return runner == null ? emptyAssertionsSummary : runner.getVirtAssertionsSummary();
    }

    @Override
    public long getStartTime() {
        VirtRunner runner = getVirtRunner();
        return runner == null ? 0 : runner.getLastStartedTime();
    }

    /**
     * How long the virt has been running; a stopped virt shows a zero duration.
     */
    @Override
    public String getTime() {
        if (isRunning()) {
            return TimeUtils.formatTimeDuration(getStartTime(), System.currentTimeMillis());
        }
        return TimeUtils.formatTimeDuration(0, 0);
    }

    /**
     * The time is worked out on each call, so there is nothing to refresh.
     */
    @Override
    public void updateTime() {
    }

    /**
     * The settings of the virt as it would publish them to a virt server.
     */
    @Override
    public Map<String, String> getVirtPropertiesMap() {
        RemoteVirtState state = new RemoteVirtState(getVirtID());
        virt.synchTo(state);
        return state.getVirtPropertiesMap();
    }

    @Override
    public Map<String, DataSourceStatus> getDataSourceStatuses() {
        return dataSourceStatuses;
    }

    /**
     * Keeps the latest status of each data source of this virt's mock service; messages about data
     * sources of other services are ignored.
     */
    @Handler
    public void handleDataSourceUpdated(DataSourceUpdatedMessage message) {
        if (mockService.getDataSources().getVirtDataSource(message.getDataSource().getName()) == message.getDataSource()) {
            dataSourceStatuses.put(message.getDataSourceStatus().getName(), message.getDataSourceStatus());
        }
    }

    @Override
    public boolean hasCoverage() {
        return false;
    }

    @Override
    public String getLocation() {
        return "localhost";
    }

    @Override
    public boolean getAutoStart() {
        return virt.getAutoStart();
    }

    /**
     * The title follows the mock service name, which is edited on the mock service.
     */
    @Override
    public boolean isTitleEditable() {
        return false;
    }

    /**
     * A local item is built from its mock service, never from another item's state.
     */
    @Override
    public void updateFrom(RemoteVirtState state) {
        throw new UnsupportedOperationException("A local virtual service is not updated from a remote state");
    }

    @Override
    public void updateFrom(VirtItem item) {
        throw new UnsupportedOperationException("A local virtual service is not updated from another item");
    }

    /**
     * Stops the virt if it is running and stops following the mock service.
     */
    @Override
    public void release() {
        mockService.removePropertyChangeListener(this);
        VirtRunner runner = getVirtRunner();
        if (runner != null && runner.isRunning()) {
            try {
                svpEngine.stop(runner);
            } catch (SvpException e) {
                log.warn("Failed to stop the virtual service {} on release", getTitle(), e);
            }
        }
    }
}
