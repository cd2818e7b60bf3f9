package com.welvitro.ready.custom;

/**
 * Turns a bound value into the text it is stored as, and back.
 */
public abstract class TypeConverter<T> {

    public abstract T convert(String value);

    /**
     * The stored form; null for null.
     */
    public String asString(T value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The value of a field that has nothing stored.
     */
    public T defaultValue() {
        return null;
    }
}
