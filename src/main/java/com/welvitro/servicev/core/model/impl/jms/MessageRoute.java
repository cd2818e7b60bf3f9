/*
 * Adapts a JMS mock result to the MessageContainer view, so timing, content, headers, the model
 * item and the request and response objects are all read through the wrapped JmsMockResult. Text
 * messages are read directly, while a bytes message is decoded only on the request side, using the
 * charset found by walking from the result to its mock request, virt request and mock operation.
 * Any missing link in that chain, or an empty setting, falls back to the JMSUtils default
 * encoding. Caller-added properties live in a separate string map that the wrapped result never
 * sees.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.util.JMSUtils;
import com.eviware.soapui.impl.wsdl.teststeps.common.MetadataUtils;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.Logging;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.TextMessage;

public class MessageRoute implements MessageContainer {

  private final JmsMockResult mockResult;
  /**
   * Owned by this route and handed out as-is by getProperties, so entries put through that
   * returned map are visible to getProperty as well.
   */
  private final StringToStringMap properties = new StringToStringMap();

  public MessageRoute(JmsMockResult mockResult) {
    this.mockResult = mockResult;
  }

  public JmsMockResult getMockResult() {
    return mockResult;
  }

  @Override
  public long getTimestamp() {
    return mockResult.getTimestamp();
  }

  public long getTimeTaken() {
    return mockResult.getTimeTaken();
  }

  /**
   * No log messages are kept for a route, so callers get an empty array rather than null.
   */
  public String[] getMessages() {
    return new String[0];
  }

  public boolean isDiscarded() {
    return false;
  }

  public boolean hasRawData() {
    return false;
  }

  /**
   * Each null link in the chain returns the default at once. For example, when the operation
   * exists but its byte-data encoding is null or "", defaultIfEmpty still yields
   * JMSUtils.DEFAULT_BYTES_ENCODING.
   */
  private String getBytesEncoding() {
    if (mockResult == null) {
      return JMSUtils.DEFAULT_BYTES_ENCODING;
    }
    JmsMockRequest jmsMockRequest = mockResult.getMockRequest();
    if (jmsMockRequest == null) {
      return JMSUtils.DEFAULT_BYTES_ENCODING;
    }
    JmsVirtRequest jmsVirtRequest = jmsMockRequest.getVirtRequest();
    if (jmsVirtRequest == null) {
      return JMSUtils.DEFAULT_BYTES_ENCODING;
    }
    JmsMockOperation jmsMockOperation = jmsVirtRequest.getMockOperation();

    if (jmsMockOperation == null) {
      return JMSUtils.DEFAULT_BYTES_ENCODING;
    }
    String charsetEncoding = jmsMockOperation.getByteDataEncoding();
    String result = StringUtils.defaultIfEmpty(charsetEncoding, JMSUtils.DEFAULT_BYTES_ENCODING);
    return result;
  }

  /**
   * Returns the content of a TextMessage, or of a BytesMessage when it is a request.
   */
  private String getMessageContentAsString(Message message, boolean isRequest) {
    if (message instanceof TextMessage) {
      return JMSUtils.extractStringMessage((TextMessage) message);
    } else if (message instanceof BytesMessage && isRequest) {
      // BytesMessage content is only extracted for requests
      String encoding = getBytesEncoding();
      // The encoding is looked up again on every call, so a change to the operation's setting
      // applies to the next read.
      return JMSUtils.extractStringMessage((BytesMessage) message, encoding);
    } else {
      // A null message fails both instanceof tests and ends here too. So does a response sent as a
      // BytesMessage, because bytes are only decoded when isRequest is true.
      throw new IllegalArgumentException(
          "Currently getMessageContentAsString only supports textMessages");
    }
  }

  public String getRequestContent() {
    Message message = mockResult.getIncomingMessage();
    // Passing true lets a BytesMessage request be decoded; any other non-text message, or null,
    // makes this throw IllegalArgumentException.
    return getMessageContentAsString(message, true);
  }

  public String getRequestMetadata() {
    // The request headers are turned into text that assertions can match against.
    return MetadataUtils.createAssertableMetadata(mockResult.getRequestHeaders());
  }

  public String getResponseContent() {
    // The outgoing message must be a TextMessage, or this throws.
    return getMessageContentAsString(getOutgoingMessage(), false);
  }

  public void addProperty(String name, String value) {
    properties.put(name, value);
  }

  public String getProperty(String name) {
    return properties.get(name);
  }

  public boolean hasRequest(boolean ignoreEmpty) {
    Message message = mockResult.getIncomingMessage();

    // Only text messages count as a request, so a BytesMessage or a null message gives false here.
    if (message instanceof TextMessage) {
      try {
        // With ignoreEmpty false, any text message counts as a request. With it true, a message
        // whose text is "" gives false.
        return !ignoreEmpty || !((TextMessage) message).getText().isEmpty();
      } catch (JMSException e) {
        Logging.log("Could not get JMS TextMessage contents due to " + e);
        // A JMS failure while reading the text is logged and reported as no request instead of
        // being rethrown.
        return false;
      }
    }
    return false;
  }

  public StringToStringMap getProperties() {
    return properties;
  }

  @Override
  public MockOperation<JmsMockRequest, JmsMockResponse> getModelItem() {
    return mockResult.getMockOperation();
  }

  public Message getIncomingMessage() {
    return mockResult.getIncomingMessage();
  }

  public Message getOutgoingMessage() {
    return mockResult.getOutgoingMessage();
  }

  public JmsMockResponse getResponse() {
    return mockResult.getMockResponse();
  }

  public JmsMockRequest getRequest() {
    return mockResult.getMockRequest();
  }

  public JmsVirtResponse getVirtResponse() {
    return mockResult.getJmsVirtResponse();
  }
}
