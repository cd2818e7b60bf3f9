/*
 * Creates a single DiagnosticsApiServiceImpl at class initialization; each getDiagnosticsApi call
 * returns it, so all callers work against one shared object.
 */
package com.welvitro.virtserver.gen.resource.api.v3.factories;

import com.welvitro.virtserver.gen.resource.api.v3.DiagnosticsApiService;
import com.welvitro.virtserver.gen.resource.api.v3.impl.DiagnosticsApiServiceImpl;

public class DiagnosticsApiServiceFactory {
   private final static DiagnosticsApiService service = new DiagnosticsApiServiceImpl();

   public static DiagnosticsApiService getDiagnosticsApi()
   {
      return service;
   }
}
