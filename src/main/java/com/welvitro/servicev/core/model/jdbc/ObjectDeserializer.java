/*
 * Reverses ObjectSerializer: it reads the JSON object at the current token, takes the Base64 text
 * of its "object" attribute, decodes that to bytes and rebuilds the Java object with Java
 * serialization.
 */
package com.welvitro.servicev.core.model.jdbc;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.xml.bind.DatatypeConverter;

/**
 * This class interprets a json object having object attribute with base64String - encoded object value and
 * deserializes it to the related Java Object.
 *
 * @see com.welvitro.servicev.core.model.jdbc.ObjectSerializer
 */
class ObjectDeserializer extends JsonDeserializer {

    @Override
    public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        ObjectCodec codec = jsonParser.getCodec();
        TreeNode treeNode = codec.readTree(jsonParser);
        // The value must be a JSON object whose "object" field is a text node, as ObjectSerializer
        // writes it.
        String base64EncodedObject = ((JsonNode) treeNode).get(ObjectSerializer.OBJECT_ATTRIBUTE).textValue();
        byte[] objectBytes = DatatypeConverter.parseBase64Binary(base64EncodedObject);

        // ClassNotFoundException is wrapped in IOException because deserialize may only throw
        // IOException; try-with-resources closes the stream either way.
        try (ObjectInputStream reader = new ObjectInputStream(new ByteArrayInputStream(objectBytes))) {
            return reader.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Class not found!", e);
        }

    }
}
