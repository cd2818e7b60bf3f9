// Stand-in for the licence record of the "Protection!" licensing toolkit (commercial, not served on
// Maven Central). Only what the built code calls. The stand-in host never verifies a licence file,
// so no record of this class is ever handed out.
package com.jp.protection.pub;

import java.util.Date;
import java.util.Properties;

public class License {

    private final Properties properties = new Properties();
    private String licenseNumber;
    private String activationKey;
    private Date startDate;
    private Date expirationDate;

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
