/*
 * Supplies the shared part of a MessageExchange: the owning model item, a mutable name-to-value
 * property map, and answers derived from the subclass's contents, headers and attachments. The XML
 * accessors return the contents unchanged. Header metadata is turned into a single-valued map and
 * passed to MetadataUtils. Attachment lookup by part filters whatever getRequestAttachments or
 * getResponseAttachments returns. Response attachments and messages default to empty arrays.
 */
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.impl.wsdl.teststeps.common.MetadataUtils;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of message exchanges: the model item they belong to, their properties, and the parts that
 * follow from the contents (XML forms, attachments by part, presence of request and response).
 */
public abstract class AbstractMessageExchange implements MessageExchange {
	private final ModelItem modelItem;
	private final StringToStringMap properties = new StringToStringMap();

	protected AbstractMessageExchange(ModelItem modelItem) {
		this.modelItem = modelItem;
	}

	public ModelItem getModelItem() {
		return modelItem;
	}

	/**
	 * The operation of the model item, when it is an operation or a mock operation.
	 */
	public Operation getOperation() {
		// An Operation model item is returned as it is, a MockOperation gives its underlying
		// operation, and any other item gives null.
		if (modelItem instanceof Operation) {
			return (Operation) modelItem;
		}
		return modelItem instanceof MockOperation ? ((MockOperation) modelItem).getOperation() : null;
	}

	public StringToStringMap getProperties() {
		return properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * A put under an existing name replaces the earlier value.
	 */
	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getRequestContentAsXml() {
		return getRequestContent();
	}

	public String getResponseContentAsXml() {
		return getResponseContent();
	}

	/**
	 * The request headers in the XML form assertions work on.
	 */
	public String getRequestMetadata() {
		StringToStringsMap headers = getRequestHeaders();
		// Null headers are passed on as null rather than as an empty map.
		return MetadataUtils.createAssertableMetadata(headers == null ? null : headers.toStringToStringMap());
	}

	public String getResponseMetadata() {
		StringToStringsMap headers = getResponseHeaders();
		return MetadataUtils.createAssertableMetadata(headers == null ? null : headers.toStringToStringMap());
	}

	public Attachment[] getResponseAttachments() {
		return new Attachment[0];
	}

	public Attachment[] getRequestAttachmentsForPart(String partName) {
		return attachmentsForPart(getRequestAttachments(), partName);
	}

	public Attachment[] getResponseAttachmentsForPart(String partName) {
		return attachmentsForPart(getResponseAttachments(), partName);
	}

	/**
	 * Keeps the attachments whose name equals partName, in their original order. A null array or a
	 * null partName gives an empty array, not null.
	 */
	private static Attachment[] attachmentsForPart(Attachment[] attachments, String partName) {
		List<Attachment> result = new ArrayList<>();
		if (attachments != null) {
			for (Attachment attachment : attachments) {
				if (partName != null && partName.equals(attachment.getName())) {
					result.add(attachment);
				}
			}
		}
		return result.toArray(new Attachment[0]);
	}

	public String[] getMessages() {
		return new String[0];
	}

	/**
	 * With ignoreEmpty false, any non-null content counts, even ""; with true, the content must
	 * also contain non-whitespace text. For example, "  " counts only when ignoreEmpty is false.
	 */
	public boolean hasRequest(boolean ignoreEmpty) {
		String content = getRequestContent();
		return content != null && (!ignoreEmpty || !content.trim().isEmpty());
	}

	/**
	 * Unlike hasRequest, whitespace-only response content always counts as no response.
	 */
	public boolean hasResponse() {
		String content = getResponseContent();
		return content != null && !content.trim().isEmpty();
	}
}
