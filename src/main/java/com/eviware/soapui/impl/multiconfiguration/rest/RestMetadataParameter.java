/*
 * A name/value metadata parameter with a mutable RestParameterType. The holder uses this type to
 * decide whether the entry is also sent as a request header.
 */
package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.impl.multiconfiguration.BaseMetadataParameter;

public class RestMetadataParameter extends BaseMetadataParameter {
   private RestParameterType type;

   public RestMetadataParameter(String _name, RestParameterType _type, String _value) {
      super(_name, _value);
      type = _type;
   }

   public RestParameterType getType() {
      return type;
   }

   public void setType(RestParameterType type) {
      this.type = type;
   }
}
