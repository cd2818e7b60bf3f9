/*
 * Wraps a TCP virt request and its run context as a custom mock request. The request bytes are
 * exposed raw and as hex text. The message wrapper, request context, content element, protocol and
 * XML object all return null.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.ready.virt.mock.CustomMockRequest;
import com.welvitro.servicev.core.model.jms.MessageWrapper;

import org.apache.commons.codec.binary.Hex;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class TcpMockRequest implements CustomMockRequest {

  private final TcpVirtRequest virtRequest;
  /**
   * The run context passed at construction; getContext returns it, while getRequestContext returns
   * null.
   */
  private WsdlMockRunContext context;

  public TcpMockRequest(TcpVirtRequest virtRequest, WsdlMockRunContext context) {
    this.virtRequest = virtRequest;
    this.context = context;
  }

  @Override
  public MessageWrapper getMessageWrapper() {
    return null;
  }

  public MockRunContext getContext() {
    return context;
  }

  @Override
  public MockRunContext getRequestContext() {
    return null;
  }

  @Override
  public XmlObject getContentElement() throws XmlException {
    return null;
  }

  public String getRequestContent() {
    // Encodes as lowercase hex; for example, bytes 0x0A and 0xFF give "0aff".
    return Hex.encodeHexString(virtRequest.getRequestData());
  }

  @Override
  public void setRequestContent(String xml) {

  }

  @Override
  public byte[] getRawRequestData() {
    // Returns the virt request's byte array itself, with no copy made here.
    return virtRequest.getRequestData();
  }

  @Override
  public String getProtocol() {
    return null;
  }

  @Override
  public XmlObject getRequestXmlObject() throws XmlException {
    return null;
  }

  public TcpVirtRequest getVirtRequest() {
    return virtRequest;
  }
}
