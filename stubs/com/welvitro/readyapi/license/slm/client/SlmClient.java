// Stand-in for the SLM licence server (not reachable from here, and its client is not served on
// Maven Central). Like every licence stand-in of this project it always refuses: no activation is
// granted, so nothing is ever held to release or unlock.
package com.welvitro.readyapi.license.slm.client;

import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.readyapi.license.models.SlmActivationInfo;
import com.welvitro.readyapi.license.models.SlmDetails;

public class SlmClient {

    public SlmDetails acquire(SlmActivationInfo activationInfo, String moduleName, String userName) {
        throw new LicenseActivationFailedException("The license server " + activationInfo.getServer()
                + " refused to activate a " + moduleName + " license");
    }

    public void release(String licenseNumber, String userName) {
        throw new TokenException("The license server holds no license " + licenseNumber);
    }

    public void unlock(String licenseNumber) {
        throw new TokenException("The license server holds no license " + licenseNumber);
    }
}
