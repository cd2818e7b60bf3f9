/*
 * Runs JMS virtual services. allocate checks the license and builds a runner, doRun attaches a
 * message consumer and response producers for each mock operation (route), and doStop releases the
 * runner's JMS connections. Route failures are collected. If every route fails, start-up is
 * aborted with a hint chosen from the failures; a partial failure only shows the failed routes to
 * the user. The engine is an event handler and gives the base engine JMS-specific start and stop
 * messages.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUIExtensionClassLoader;
import com.eviware.soapui.model.Licensed;
import com.eviware.soapui.ready.jms.JmsConnectionManager;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.TupleList;
import com.google.inject.Inject;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.impl.AbstractVirtEngine;
import com.welvitro.servicev.core.engine.impl.jms.JmsVirt;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;
import com.welvitro.servicev.event.jms.SvpOnJmsVirtStartMessage;
import com.welvitro.servicev.event.jms.SvpOnJmsVirtStopMessage;

import java.util.List;
import java.util.stream.Collectors;

@ReadyApiEventHandler
public class JmsVirtEngine extends AbstractVirtEngine<JmsVirt, JmsVirtRunner> {

    /**
     * User-facing texts. JMS_ROUTE_ERROR and CONSUMER_ERROR are format strings filled with the
     * route name, and JMS_ROUTE_ERROR also takes the exception.
     */
    private final String ERROR_MESSAGE = "JMS virtual service could not be started.";
    private final String NO_JMS_ROUTES = "The service must have at least one JMS route.";
    private final String NO_LIBS = "Make sure you put JMS client libraries to the bin/ext folder.";
    private final String WRONG_CONFIG = "Check that JMS routes are configured correctly and your JMS server is up.";
    private final String SOME_ROUTES_NOT_STARTED = "The following JMS routes could not be started:";
    private final String JMS_ROUTE_ERROR = "- JMS route '%s' failed with %s";
    private final String CONSUMER_ERROR = "Could not initialize a consumer for JMS route '%s'";
    private final String HERMES_JMS_ERROR_MESSAGE = "HermesJMS is not supported anymore. Direct Connection should be used.";
    private final SoapUIExtensionClassLoader extensionClassLoader;


    @Inject
    public JmsVirtEngine(VirtEngineLicense engineLicense, ReadyApiEventBus eventBus, SoapUICore soapUICore) {
        super(engineLicense, eventBus);
        // The extension class loader is handed to each runner and becomes the context class loader
        // for routes whose connector label matches no registered connector.
        this.extensionClassLoader = soapUICore.getExtensionClassLoader();
    }

    @Override
    public JmsVirtRunner allocate(JmsVirt virt, boolean allowUserInteraction) throws SvpException {
        checkServiceVLicense(virt);
        return new JmsVirtRunner(virt, eventBus, this, extensionClassLoader);
    }

    @Override
    protected void doRun(final JmsVirtRunner virtRunner) throws SvpException {
        final List<JmsMockOperation> operations = virtRunner.getVirt().getGenericMockService().getMockOperationList();
        // Saved so the finally block restores the thread's context class loader whatever happens
        // during consumer start-up.
        ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Overriding toStringHandler makes each failure render as "- JMS route '<name>' failed
            // with <exception>" in the error dialog.
            TupleList<String, Exception> failedOperations = new TupleList<String, Exception>() {
                @Override
                protected String toStringHandler(Tuple tuple) {
                    return String.format(JMS_ROUTE_ERROR, tuple.getValue1(), tuple.getValue2());
                }
            };

            for (JmsMockOperation operation : operations) {
                // A route without a manual configuration aborts the whole start at once, before
                // any later route is tried.
                if (operation.getManualJmsConfiguration() == null) {
                    throw new SvpException(HERMES_JMS_ERROR_MESSAGE);
                }

                // Consumer and producers share one try, so a consumer failure skips that route's
                // producers while the loop goes on with the next route.
                try {
                    virtRunner.initializeConsumer(operation, virtRunner.getVirt(), extensionClassLoader);
                    virtRunner.initializeProducers(operation);
                } catch (Exception e) {
                    failedOperations.add(operation.getName(), e);
                    Logging.logError(e, String.format(CONSUMER_ERROR, operation.getName()));
                }
            }

            // The counts decide the outcome. With 3 routes and 3 failures the start fails. With 1
            // failure out of 3, an error dialog lists that route and the service runs. With no
            // routes both sizes are 0, so it also throws, and getErrorDetails then reports that a
            // JMS route is required.
            if (failedOperations.size() == operations.size()) {
                throw new SvpException(ERROR_MESSAGE + " " + getErrorDetails(failedOperations));
            } else if (!failedOperations.isEmpty()) {
                List<String> operationMessages = failedOperations.stream().map(TupleList.Tuple::toString).collect(Collectors.toList());
                UISupport.showErrorMessage(SOME_ROUTES_NOT_STARTED + "<br>" + String.join("<br>", operationMessages));
            }

        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it escapes the per-route
            // catch and is converted to SvpException here.
            throw new SvpException("Unable to initialize JMS Virtual Service Runner", e);
        } finally {
            Thread.currentThread().setContextClassLoader(originalClassLoader);
        }
    }

    /**
     * Picks one hint. No failures means no routes existed, giving NO_JMS_ROUTES. Any failure whose
     * direct cause is ClassNotFoundException gives NO_LIBS. Anything else gives WRONG_CONFIG. Only
     * the immediate cause is inspected, not deeper ones.
     */
    private String getErrorDetails(TupleList<String, Exception> failedOperations) {
        if (failedOperations.isEmpty()) {
            return NO_JMS_ROUTES;
        }

        for (TupleList.Tuple operationError : failedOperations) {
            Throwable cause = ((Exception) operationError.getValue2()).getCause();
            if (cause instanceof ClassNotFoundException) {
                return NO_LIBS;
            }
        }

        return WRONG_CONFIG;
    }

    @Override
    public boolean canStart(Virt virt) {
        // A service whose license check fails cannot start. Services that are not Licensed skip
        // the check, and a virt that is not a JmsVirt is always rejected.
        if (virt.getGenericMockService() instanceof Licensed) {
            Licensed licensed = (Licensed) virt.getGenericMockService();
            if (!licensed.isLicenseOk()) {
                return false;
            }
        }

        return virt instanceof JmsVirt;
    }

    @Override
    public void shutDown() {

    }

    @Override
    public void doStop(JmsVirtRunner runner) throws SvpException {
        // The runner's connections are released before its onStop hook runs.
        JmsConnectionManager connections = runner.getConnections();

        connections.release();
        runner.onStop();
    }

    @Override
    protected SvpOnVirtStartMessage<JmsVirtRunner> createVirtStartMessage(JmsVirtRunner virtRunner) {
        return new SvpOnJmsVirtStartMessage(virtRunner);
    }

    @Override
    protected SvpOnVirtStopMessage<JmsVirtRunner> createVirtStopMessage(JmsVirtRunner virtRunner) {
        return new SvpOnJmsVirtStopMessage(virtRunner);
    }


}
