/*
 * Writes any value as a one-field JSON object whose "object" string holds the Base64 of the
 * value's Java-serialized bytes, so ObjectDeserializer can restore the exact type.
 */
package com.welvitro.servicev.core.model.jdbc;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.xml.bind.DatatypeConverter;

/**
 * This class accepts Java Object and serializes it to json object in a "object->base64String" way.
 *
 * @see com.welvitro.servicev.core.model.jdbc.ObjectDeserializer
 */
public class ObjectSerializer extends JsonSerializer {

    /**
     * ObjectDeserializer uses the same field name, so changing it stops previously written JSON
     * from being read.
     */
    public static final String OBJECT_ATTRIBUTE = "object";

    @Override
    public void serialize(Object rowSet, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ObjectOutputStream writer = new ObjectOutputStream(buffer)) {

            // The object is fully serialized into the buffer before any JSON is emitted, so a
            // NotSerializableException leaves the generator untouched.
            writer.writeObject(rowSet);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField(OBJECT_ATTRIBUTE, DatatypeConverter.printBase64Binary(buffer.toByteArray()));
            jsonGenerator.writeEndObject();
        }
    }
}
