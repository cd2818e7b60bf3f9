/*
 * Holds a byte array, optionally taken from the virt request's binary data by the second
 * constructor; the array is stored by reference and no hash is kept.
 */
package com.welvitro.servicev.core.model.impl.tcp;

public class TcpMockRequestFacade implements TcpDataHolder {

  private byte[] data;

  public TcpMockRequestFacade() {
  }

  public TcpMockRequestFacade(TcpMockRequest mockRequest) {
    this.data = mockRequest.getVirtRequest().getBinaryData();
  }

  @Override
  public byte[] getBinaryData() {
    return data;
  }

  @Override
  public void setBinaryData(byte[] binaryData) {
    this.data = binaryData;
  }
}
