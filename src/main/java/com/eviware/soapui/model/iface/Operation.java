package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

import java.util.Collections;
import java.util.List;

/**
 * An operation of an interface (a SOAP operation, a REST method, ...).
 */
public interface Operation extends ModelItem {
	Interface getInterface();

	/**
	 * The requests kept under this operation; an operation kind that keeps none has an empty list.
	 */
	default List<Request> getRequestList() {
		return Collections.emptyList();
	}

	default int getRequestCount() {
		return getRequestList().size();
	}

	default Request getRequestAt(int index) {
		return getRequestList().get(index);
	}

	default Request getRequestByName(String requestName) {
		for (Request request : getRequestList()) {
			if (request.getName().equals(requestName)) {
				return request;
			}
		}
		return null;
	}

	/**
	 * A one-way operation: a request with no response.
	 */
	default boolean isUnidirectional() {
		return false;
	}

	/**
	 * An operation that both sends and receives (a request and a response).
	 */
	default boolean isBidirectional() {
		return !isUnidirectional();
	}

	default MessagePart[] getDefaultRequestParts() {
		return new MessagePart[0];
	}

	default MessagePart[] getDefaultResponseParts() {
		return new MessagePart[0];
	}

	/**
	 * A request message built from the operation's definition (optional elements when the flag is
	 * set); null when the operation has no message definition to build one from.
	 */
	default String createRequest(boolean buildOptional) {
		return null;
	}

	default String createResponse(boolean buildOptional) {
		return null;
	}
}
