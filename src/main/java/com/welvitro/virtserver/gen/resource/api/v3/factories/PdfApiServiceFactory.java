/*
 * Keeps one PdfApiServiceImpl, built at class initialization, and returns it from each getPdfApi
 * call, so all callers share it.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.PdfApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.PdfApiServiceImpl;

public class PdfApiServiceFactory {
   private final static PdfApiService service = new PdfApiServiceImpl();

   public static PdfApiService getPdfApi()
   {
      return service;
   }
}
