package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.ready.LicenseCheckUtils;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.license.VirtEngineLicense;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.engio.mbassy.listener.Handler;

/**
 * Engine licence backed by the installed licence: a virt may start only while a valid licence is
 * present. The running virts are counted from the start and stop messages of the engines.
 */
@Singleton
@ReadyApiEventHandler
public class DefaultHttpVirtEngineLicense implements VirtEngineLicense {

    private final Set<VirtRunner> runningRunners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Override
    public boolean shouldAllowStartVirt() {
        return isValidServiceVLicensePresent();
    }

    @Override
    public boolean isValidServiceVLicensePresent() {
        return LicenseCheckUtils.userHasAccessToServiceV();
    }

    @Override
    public int getRunnersCount() {
        return runningRunners.size();
    }

    @Handler
    public void handleVirtStart(SvpOnVirtStartMessage<?> message) {
        runningRunners.add(message.getVirtRunner());
    }

    @Handler
    public void handleVirtStop(SvpOnVirtStopMessage<?> message) {
        runningRunners.remove(message.getVirtRunner());
    }
}
