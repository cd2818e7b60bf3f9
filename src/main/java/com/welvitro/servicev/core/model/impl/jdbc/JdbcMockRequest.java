/*
 * Adapts a JdbcVirtRequest and its run context to the mock request interfaces. The request content
 * is the statement's SQL, and schema, catalog and SQL are all read from the wrapped request. The
 * XML views and the message wrapper return null, and setting the content is unsupported.
 */
package com.welvitro.servicev.core.model.impl.jdbc;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.ready.virt.mock.CustomMockRequest;
import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.core.model.jms.MessageWrapper;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class JdbcMockRequest implements CustomMockRequest, JdbcMockRequestView {

  private final JdbcVirtRequest virtRequest;
  private final WsdlMockRunContext context;

  public JdbcMockRequest(JdbcVirtRequest virtRequest, WsdlMockRunContext context) {
    this.virtRequest = virtRequest;
    this.context = context;
  }

  public MockRunContext getContext() {
    return context;
  }

  @Override
  public MockRunContext getRequestContext() {
    return context;
  }

  public XmlObject getContentElement() throws XmlException {
    return getRequestContentAsXml();
  }

  public String getRequestContent() {
    return getSql();
  }

  public byte[] getRawRequestData() {
    // The bytes are encoded with the platform default charset.
    return getSql().getBytes();
  }

  public String getProtocol() {
    return "jms";
  }

  public XmlObject getRequestXmlObject() throws XmlException {
    return getRequestContentAsXml();
  }

  private XmlObject getRequestContentAsXml() throws XmlException {
    // Always returns null, so getContentElement and getRequestXmlObject also return null and never
    // throw XmlException.
    return null;
  }

  public void setRequestContent(String xml) {
    // The request is read-only, so any attempt to replace its content fails.
    throw new UnsupportedOperationException("setRequestContent");
  }

  public JdbcVirtRequest getVirtRequest() {
    return virtRequest;
  }

  public MessageWrapper getMessageWrapper() {
    return null;
  }

  @Override
  public String getSchema() {
    return virtRequest.getSchema();
  }

  @Override
  public String getCatalog() {
    return virtRequest.getCatalog();
  }

  @Override
  public String getSql() {
    return virtRequest.getSql();
  }
}
