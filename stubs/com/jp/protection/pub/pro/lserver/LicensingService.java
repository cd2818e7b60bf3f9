// Stand-in for a connection to a floating licence server of the "Protection!" licensing toolkit
// (commercial, not served on Maven Central).
package com.jp.protection.pub.pro.lserver;

public interface LicensingService {
}
