// Stand-in for the base of HTTP floating licence server providers of the "Protection!" licensing
// toolkit (commercial, not served on Maven Central). Only what the built code uses.
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.LicensingService;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpLicensingServiceProvider {

    protected HttpLicensingService fHttpLicensingService;
    protected String fAddress;
    protected Map fAttributes = new HashMap();

    protected abstract LicensingService createLicensingServiceImpl(Map attributes);

    public abstract HttpLicensingService getHttpLicensingService();
}
