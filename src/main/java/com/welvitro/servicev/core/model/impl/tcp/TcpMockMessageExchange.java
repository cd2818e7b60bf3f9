/*
 * Presents a TCP mock result as a message exchange, reading timing, content and raw bytes from the
 * wrapped result's mock request and mock response. The superclass gets the response's mock
 * operation as its model item, and getOperation later returns that same item. Endpoint, headers
 * and Response return null, each attachment query returns an empty array, and the request and
 * response are always reported as present.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.impl.wsdl.submit.AbstractMessageExchange;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

public class TcpMockMessageExchange extends AbstractMessageExchange implements
    MockResultMessageExchange {

  private final TcpMockResult mockResult;

  public TcpMockMessageExchange(TcpMockResult mockResult) {
    // Reads the mock response before anything else, so a null result or a result without a
    // response throws NullPointerException here.
    super(mockResult.getMockResponse().getMockOperation());
    this.mockResult = mockResult;
  }

  @Override
  public long getTimestamp() {
    return mockResult.getTimestamp();
  }

  @Override
  public long getTimeTaken() {
    return mockResult.getTimeTaken();
  }

  @Override
  public boolean isDiscarded() {
    return false;
  }

  /**
   * Raw data is reported as available because both directions serve their bytes through
   * getRawRequestData and getRawResponseData.
   */
  @Override
  public boolean hasRawData() {
    return true;
  }

  @Override
  public String getRequestContent() {
    // Gives the request bytes as a hex string, the form TcpMockRequest builds from its virt
    // request.
    return mockResult.getMockRequest().getRequestContent();
  }

  @Override
  public String getResponseContent() {
    // Gives the response's stored hex text rather than a decoding of its bytes.
    return mockResult.getMockResponse().getResponseContent();
  }

  @Override
  public Operation getOperation() {
    return (Operation) getModelItem();
  }

  @Override
  public String getEndpoint() {
    return null;
  }

  @Override
  public StringToStringsMap getRequestHeaders() {
    return null;
  }

  @Override
  public StringToStringsMap getResponseHeaders() {
    return null;
  }

  @Override
  public Attachment[] getRequestAttachments() {
    return new Attachment[0];
  }

  @Override
  public Attachment[] getResponseAttachments() {
    return new Attachment[0];
  }

  @Override
  public byte[] getRawRequestData() {
    return mockResult.getMockRequest().getRawRequestData();
  }

  @Override
  public byte[] getRawResponseData() {
    return mockResult.getMockResponse().getBinaryData();
  }

  @Override
  public Attachment[] getRequestAttachmentsForPart(String partName) {
    return new Attachment[0];
  }

  @Override
  public Attachment[] getResponseAttachmentsForPart(String partName) {
    return new Attachment[0];
  }

  @Override
  public Response getResponse() {
    return null;
  }

  /**
   * Returns true whatever ignoreEmpty says, even when the request carries no bytes.
   */
  @Override
  public boolean hasRequest(boolean ignoreEmpty) {
    return true;
  }

  @Override
  public boolean hasResponse() {
    return true;
  }

  public TcpMockRequest getMockRequest() {
    return mockResult.getMockRequest();
  }

  public TcpMockResponse getMockResponse() {
    return mockResult.getMockResponse();
  }

  @Override
  public TcpMockResult getMockResult() {
    return mockResult;
  }
}
