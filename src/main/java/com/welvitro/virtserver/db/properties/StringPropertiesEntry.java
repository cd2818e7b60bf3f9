/*
 * Holds one named string property with a numeric id, mapped to and from JSON by Jackson.
 */
package com.welvitro.virtserver.db.properties;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StringPropertiesEntry {

    /**
     * Annotated private fields let Jackson read and write them directly, without the accessors.
     */
    @JsonProperty
    private long id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String value;

    public StringPropertiesEntry(long id, String name, String value) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    /**
     * Jackson uses this no-argument constructor when deserializing, then fills the fields.
     */
    public StringPropertiesEntry() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
