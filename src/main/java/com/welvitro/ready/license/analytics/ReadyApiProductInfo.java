/*
 * Product info for analytics that follows license state through LicenseUpdatedMessage events on
 * the shared EventBus. Each message refreshes a per-module map of license details and may replace
 * the single primary license reported by getLicenseId and getLicenseType. Because the constructor
 * registers the object with the bus, an instance only learns of updates posted after it is
 * created.
 */
package com.welvitro.ready.license.analytics;

import com.welvitro.analytics.api.LicenseDetails;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.analytics.impl.EmptyProductInfo;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.engio.mbassy.listener.Handler;

public class ReadyApiProductInfo extends EmptyProductInfo {

    /**
     * Filled by getInstance on first use and returned on every later call.
     */
    protected static ProductInfo instance = null;
    private ModuleLicenseInfo licenseInfo;
    private Map<String, LicenseDetails> licensePerTool = new HashMap<String, LicenseDetails>();

    protected ReadyApiProductInfo() {
        EventBus.getEventBus().register(this);
    }

    public static ProductInfo getInstance() {
        if(instance == null){
            instance = new ReadyApiProductInfo();
        }
        return instance;
    }

    @Handler
    public void licenseUpdated(LicenseUpdatedMessage licenseUpdatedMessage){
        // valueOf throws IllegalArgumentException for a name not in LicensedModule, before any
        // state changes.
        LicensedModule module = LicensedModule.valueOf(licenseUpdatedMessage.getLicensedModuleName());
        ModuleLicenseInfo lic = LicenseManagerServiceFactory.getInstance().getLicenseManager(module).getLicenseInfo();
        // The primary license is replaced only while none is set or the current one is a trial.
        // Example: a trial for module A is kept until a non-trial arrives for B, and after that
        // later updates leave it unchanged.
        if (licenseInfo == null || licenseInfo.isTrial()){
            licenseInfo = lic;
        }
        // Keyed by module name, so a later update for the same module replaces its entry.
        licensePerTool.put(licenseUpdatedMessage.getLicensedModuleName(), new LicenseDetails(lic.getLicenseId(),lic.getType().name()));
    }

    @Override
    public String getVersion() {
        return ReadyApiCoreModule.READY_API_VERSION;
    }

    @Override
    public String getName() {
        return ReadyApiCoreModule.READY_API_NAME;
    }

    public String getLicenseId(){
        // "NO_LICENSE" is returned until the first update arrives.
        return licenseInfo != null  ? licenseInfo.getLicenseId() : "NO_LICENSE";
    }

    public String getLicenseType(){
        return licenseInfo != null ? licenseInfo.getType().name() : "";
    }

    /**
     * A read-only view that still reflects later updates to the map.
     */
    public Map<String,LicenseDetails> getLicensePerTool() {return Collections.unmodifiableMap(licensePerTool);}

}
