/*
 * A TCP mock response whose payload bytes are stored as hex in the "responseData" property. The
 * constructor decodes that property into memory, and setBinaryData updates the bytes, their
 * murmur3 hash and the property together. getResponseContent returns the stored hex text rather
 * than the decoded bytes. Execution is handed to the superclass unchanged.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.ready.virt.mock.CustomMockRequest;
import com.eviware.soapui.ready.virt.mock.CustomMockResponse;
import com.eviware.soapui.support.types.StringToStringMap;
import com.google.common.hash.Hashing;
import com.welvitro.ready.core.Logging;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class TcpMockResponse extends CustomMockResponse implements TcpDataHolder {

  private static final String RESPONSE_DATA = "responseData";
  public static final String ICON_NAME = "/jms_response.png";

  private byte[] data;
  /**
   * Set only by setBinaryData, so a response built from config keeps a null hash until its bytes
   * are set.
   */
  private String hash;

  public TcpMockResponse(CustomResponseConfig config, CustomMockOperation customMockOperation) {
    super(config, customMockOperation, ICON_NAME);
    try {
      String hexData = propertyHolder.getPropertyValue(RESPONSE_DATA);
      if (StringUtils.isNotEmpty(hexData)) {
        // Hex that fails to decode is logged and leaves data null.
        this.data = Hex.decodeHex(hexData.toCharArray());
      }
    } catch (DecoderException e) {
      Logging.logError(e);
    }
  }

  @Override
  public String getResponseContent() {
    // Returns the stored hex text; for example, bytes 0x01 and 0x02 are stored and returned as
    // "0102".
    return propertyHolder.getPropertyValue(RESPONSE_DATA);
  }

  @Override
  public void setResponseContent(String responseContent) {

  }

  @Override
  public String getDataSourceName() {
    return null;
  }

  @Override
  public void setDataSourceName(String name) {

  }

  @Override
  public StringToStringMap getAdditionalContextProperties(MockRunContext context) {
    return null;
  }

  @Override
  public MockResult execute(CustomMockRequest request, MockResult result)
      throws DispatchException {
    return super.execute(request, result);
  }

  @Override
  public byte[] getBinaryData() {
    return data;
  }

  @Override
  public void setBinaryData(byte[] binaryData) {
    // The field is assigned before hashing, so a null argument replaces data and then throws,
    // leaving the hash and the property unchanged.
    this.data = binaryData;
    this.hash = Hashing.murmur3_32().hashBytes(binaryData).toString();
    propertyHolder.setPropertyValue(RESPONSE_DATA, Hex.encodeHexString(binaryData));
  }

  public String getHash() {
    return hash;
  }
}
