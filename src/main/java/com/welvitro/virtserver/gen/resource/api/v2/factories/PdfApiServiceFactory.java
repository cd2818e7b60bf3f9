/*
 * Holds one PdfApiServiceImpl, created when the class initializes, and returns it from every
 * getPdfApi call.
 */
package com.welvitro.virtserver.gen.resource.api.v2.factories;

import com.welvitro.virtserver.gen.resource.api.v2.PdfApiService;
import com.welvitro.virtserver.gen.resource.api.v2.impl.PdfApiServiceImpl;

public class PdfApiServiceFactory {
    private final static PdfApiService service = new PdfApiServiceImpl();

    public static PdfApiService getPdfApi() {
        return service;
    }
}
