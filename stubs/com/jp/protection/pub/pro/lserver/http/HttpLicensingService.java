// Stand-in for the HTTP client of a floating licence server of the "Protection!" licensing toolkit
// (commercial, not served on Maven Central). It always refuses: the server lends no licence.
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.util.Map;

public class HttpLicensingService implements LicensingService {

    private final String address;

    public HttpLicensingService(String address) {
        this.address = address;
    }

    public void createLicensingService(Map attributes) throws Exception {
        // Nothing to connect to: requests are refused when made.
    }

    public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map context) {
        return new LicensingServiceResult.LicenseResult("The licensing server " + address + " has no " + request.getProduct() + " license to lend");
    }
}
