/*
 * Defines a contract over a parsed API specification of type SpecType. It exposes the spec, its
 * extensions, its title and virt type, creates a temp file, and fills a REST mock service from the
 * spec.
 */
package com.welvitro.virtserver.virt;

import com.eviware.soapui.impl.rest.mock.RestMockService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface SwaggerVirtBuilderHelper<SpecType> {

    SpecType getParsedSpec();

    Map<String, Object> getExtensions();

    void buildMock(RestMockService virtService) throws IOException;

    String getTitle();

    String getVirtType();

    File createTempFile();
}
