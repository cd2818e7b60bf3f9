package com.eviware.soapui.impl.multiconfiguration.panels.parameters;

/**
 * The columns of the metadata parameter tables, in their order: name, type, value.
 */
public enum BaseParamsTableColumns {
    NAME("Name", String.class),
    TYPE("Type", String.class),
    VALUE("Value", String.class);

    private final String name;
    private final Class<?> clazz;

    BaseParamsTableColumns(String name, Class<?> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public static BaseParamsTableColumns of(int column) {
        return values()[column];
    }

    public String getName() {
        return name;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
