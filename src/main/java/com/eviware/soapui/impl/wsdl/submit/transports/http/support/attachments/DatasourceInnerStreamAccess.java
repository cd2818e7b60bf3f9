package com.eviware.soapui.impl.wsdl.submit.transports.http.support.attachments;

import java.io.InputStream;

/**
 * A data source whose content can be read as a stream directly.
 */
public interface DatasourceInnerStreamAccess {
	InputStream getInputStream();
}
