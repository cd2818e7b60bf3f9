/*
 * Writes an HttpVirtResponse as one JSON object with a request member followed by a response
 * member, each with its own headers and body. Headers become an array of name/value objects. Both
 * bodies go through writeBinary, which Jackson encodes as Base64 text.
 */
package com.welvitro.servicev.resources.json;

import com.eviware.soapui.support.types.StringToStringMap;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.welvitro.servicev.model.http.HttpVirtRequest;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpVirtResponseJsonSerializer extends JsonSerializer<HttpVirtResponse>
{
	@Override
	public void serialize(HttpVirtResponse value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException
	{
		HttpVirtRequest virtRequest = value.getVirtRequest();
		gen.writeStartObject();
		writeRequest(gen, virtRequest);
		writeResponse(value, gen);
		gen.writeEndObject();
	}

	private void writeResponse(HttpVirtResponse value, JsonGenerator gen) throws IOException
	{
		gen.writeFieldName("response");
		gen.writeStartObject();
		writeNumber(gen, "status", value.getStatusCode());
		writeNumber(gen, "timeTaken", value.getTimeTaken());
		writeHeaders(gen, value.getResponseHeaders());
		gen.writeFieldName("body");
		gen.writeBinary(value.getResponseBody());
		gen.writeEndObject();
	}

	private void writeRequest(JsonGenerator gen, HttpVirtRequest virtRequest) throws IOException
	{
		gen.writeFieldName("request");
		gen.writeStartObject();
		gen.writeFieldName("timestamp");
		// A SimpleDateFormat built without a pattern uses the default locale's short date and time
		// style, so this text varies with the server's locale.
		gen.writeString(new SimpleDateFormat().format(new Date(virtRequest.getTimestamp())));
		writeString(gen, "method", virtRequest.getMethod());
		writeString(gen, "uri", virtRequest.getUri());
		writeHeaders(gen, virtRequest.getRequestHeaders());
		gen.writeFieldName("body");
		gen.writeBinary(virtRequest.getRequestBody());
		gen.writeEndObject();
	}

	/**
	 * Takes a long, so any integer value passed here, such as the status code, is written as a
	 * plain JSON number.
	 */
	private void writeNumber(JsonGenerator gen, String fieldName, long value) throws IOException
	{
		gen.writeFieldName(fieldName);
		gen.writeNumber(value);
	}

	private void writeHeaders(JsonGenerator gen, StringToStringMap headers) throws IOException
	{
		gen.writeFieldName("headers");
		gen.writeStartArray();
		// Entries follow the map's keySet order. For example, {Content-Type: text/xml} becomes
		// [{"name":"Content-Type","value":"text/xml"}], and an empty map gives [].
		for( String name : headers.keySet() )
		{
			gen.writeStartObject();
			writeString(gen, "name", name);
			writeString(gen, "value", headers.get(name));
			gen.writeEndObject();
		}

		gen.writeEndArray();
	}

	private void writeString(JsonGenerator gen, String fieldName, String value) throws IOException
	{
		gen.writeFieldName(fieldName);
		gen.writeString(value);
	}
}
