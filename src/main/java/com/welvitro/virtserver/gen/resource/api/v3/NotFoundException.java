/*
 * Exception carrying a numeric code and message, both handed to ApiException, with the code also
 * kept in its own field.
 */
package com.welvitro.virtserver.gen.resource.api.v3;

public class NotFoundException extends ApiException {
  private int code;
  public NotFoundException (int code, String msg) {
    super(code, msg);
    this.code = code;
  }
}
