/*
 * Presents one finished JDBC mock call, held in a JdbcMockResult, as a message exchange. Timing,
 * request content and response content all come from that result: the request content is the
 * request's SQL. Headers, endpoint and the Response object are reported as null, and attachments
 * and raw data as empty arrays.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.impl.wsdl.submit.AbstractMessageExchange;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

public class JdbcMockMessageExchange extends AbstractMessageExchange implements MockResultMessageExchange {

  private final JdbcMockResult mockResult;

  public JdbcMockMessageExchange(JdbcMockResult mockResult) {
    // The superclass gets the operation of the result's mock response as its model item, so
    // mockResult and its response must be non-null here.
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

  @Override
  public boolean hasRawData() {
    // There is no raw data to report, matching the empty arrays from getRawRequestData and
    // getRawResponseData.
    return false;
  }

  @Override
  public String getRequestContent() {
    return mockResult.getMockRequest().getRequestContent();
  }

  @Override
  public String getResponseContent() {
    return mockResult.getMockResponse().getResponseContent();
  }

  public Operation getOperation() {
    // Returns the model item given to the superclass constructor, cast to Operation.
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

  public Attachment[] getResponseAttachments() {
    return new Attachment[0];
  }

  @Override
  public byte[] getRawRequestData() {
    return new byte[0];
  }

  @Override
  public byte[] getRawResponseData() {
    return new byte[0];
  }

  public Attachment[] getRequestAttachmentsForPart(String partName) {
    return new Attachment[0];
  }

  public Attachment[] getResponseAttachmentsForPart(String partName) {
    return new Attachment[0];
  }

  @Override
  public Response getResponse() {
    return null;
  }

  /**
   * The ignoreEmpty flag has no effect, because every exchange built from a result is treated as
   * holding both a request and a response.
   */
  public boolean hasRequest(boolean ignoreEmpty) {
    return true;
  }

  public boolean hasResponse() {
    return true;
  }

  public JdbcMockRequest getMockRequest() {
    return mockResult.getMockRequest();
  }

  public JdbcMockResponse getMockResponse() {
    return mockResult.getMockResponse();
  }

  @Override
  public JdbcMockResult getMockResult() {
    return mockResult;
  }
}
