/*
 * Collects the bean's fields once, at construction, but looks up each field's converter only when
 * that field is read or written. A converter for a field type without a built-in one must
 * therefore be added before population. Values come in from the property holder during population
 * and go back out through storeChange or setField. release detaches the listener, and a later
 * population attaches it again. Fields are set by reflection, not through setters, so population
 * does not pass through the bean's change reporting.
 */
package com.welvitro.ready.custom;

import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the fields of a bean in step with properties of a model item: each field (except static
 * and transient ones) is stored as the property named propertyKey(bean class) followed by the
 * field name, as text made by the type converter of the field's type. populateAndWatchBindableObject
 * reads the stored values into the bean and from then on stores every change the bean reports
 * through its addPropertyChangeListener(PropertyChangeListener) method.
 */
public class CustomPropertiesSupport<T> {
    private static final Logger log = LoggerFactory.getLogger(CustomPropertiesSupport.class);

    private final XmlBeansPropertiesTestPropertyHolder propertyHolder;
    private final T bindable;
    private final boolean storeDefaults;
    private final Map<Class<?>, TypeConverter<?>> converters = new HashMap<>();
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final PropertyChangeListener listener = this::storeChange;
    /**
     * Prevents the listener from being added twice when population runs more than once.
     */
    private boolean watching;

    /**
     * @param storeDefaults whether a field with nothing stored gets its default value stored when
     *                      the bean is populated
     */
    public CustomPropertiesSupport(XmlBeansPropertiesTestPropertyHolder propertyHolder, T bindable, boolean storeDefaults) {
        this.propertyHolder = propertyHolder;
        this.bindable = bindable;
        this.storeDefaults = storeDefaults;
        // Walks from the bean's own class up to, but not including, Object. The subclass is
        // visited first, so a superclass field with the same name as a subclass field is never
        // collected.
        for (Class<?> type = bindable.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !fields.containsKey(field.getName())) {
                    // Needed for private fields; without it, reads and writes throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
        // Added after the fields are collected and before the constructor returns, so a later
        // addTypeConverter for the same type replaces the built-in converter.
        addBuiltInConverters();
    }

    /**
     * The prefix of the names of the properties that hold the fields of beans of that class.
     */
    public static String propertyKey(Class<?> bindableClass) {
        // For a bean class MySettings and a field timeout, the full property name is
        // "MySettings@timeout". The package plays no part.
        return bindableClass.getSimpleName() + "@";
    }

    /**
     * Used for fields of exactly that type; replaces the built-in converter for it.
     */
    public <V> void addTypeConverter(Class<V> type, TypeConverter<V> converter) {
        // Lookup is by exact field type, so int and Integer need separate converters, and a
        // converter for a supertype does not serve fields of a subtype.
        converters.put(type, converter);
    }

    @SuppressWarnings("unchecked")
    public <V> TypeConverter<V> getConverter(Class<V> type) {
        // Returns null when nothing is registered for that exact type.
        return (TypeConverter<V>) converters.get(type);
    }

    /**
     * Sets every field from its stored property (or the converter's default) and starts storing
     * the bean's changes.
     */
    public void populateAndWatchBindableObject() {
        for (Field field : fields.values()) {
            TypeConverter<Object> converter = converterFor(field);
            String key = propertyKey(bindable.getClass()) + field.getName();
            Object value;
            if (propertyHolder.hasProperty(key)) {
                value = convert(converter, propertyHolder.getPropertyValue(key), key);
            } else {
                value = converter.defaultValue();
                // Without storeDefaults the holder is left untouched, so the property stays absent
                // and the default is worked out again on each population.
                if (storeDefaults) {
                    propertyHolder.setPropertyValue(key, converter.asString(value));
                }
            }
            // Field.set throws when given null for a primitive field, so such a field keeps its
            // current value. Reference fields do take null.
            if (value != null || !field.getType().isPrimitive()) {
                setFieldValue(field, value);
            }
        }
        if (!watching) {
            invokeListenerMethod("addPropertyChangeListener");
            watching = true;
        }
    }

    /**
     * Sets the field to value and stores asString for it, without the bean reporting a change.
     */
    public void setField(String fieldName, Object value, String asString) {
        Field field = fields.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + bindable.getClass().getName());
        }
        // Set by reflection, so no event fires and storeChange does not write a second time.
        // asString is stored exactly as given, without passing through the converter.
        setFieldValue(field, value);
        propertyHolder.setPropertyValue(propertyKey(bindable.getClass()) + fieldName, asString);
    }

    /**
     * Stops storing the bean's changes.
     */
    public void release() {
        if (watching) {
            invokeListenerMethod("removePropertyChangeListener");
            watching = false;
        }
    }

    private void storeChange(PropertyChangeEvent event) {
        // Only events whose property name equals a collected field name are stored; all other
        // events are ignored.
        Field field = fields.get(event.getPropertyName());
        if (field != null) {
            propertyHolder.setPropertyValue(propertyKey(bindable.getClass()) + field.getName(),
                    converterFor(field).asString(event.getNewValue()));
        }
    }

    private Object convert(TypeConverter<Object> converter, String text, String key) {
        try {
            // For example, stored text "abc" for an int field makes Integer.parseInt throw
            // NumberFormatException. A warning is logged and the int default 0 is used.
            return converter.convert(text);
        } catch (RuntimeException e) {
            log.warn("Could not read stored value '{}' of {}, using the default", text, key, e);
            return converter.defaultValue();
        }
    }

    @SuppressWarnings("unchecked")
    private TypeConverter<Object> converterFor(Field field) {
        TypeConverter<?> converter = converters.get(field.getType());
        if (converter == null) {
            // Thrown when a field's type has no converter, whether during population or
            // storeChange.
            throw new IllegalStateException("No type converter for field " + field.getName() + " of type " + field.getType().getName());
        }
        return (TypeConverter<Object>) converter;
    }

    private void setFieldValue(Field field, Object value) {
        try {
            field.set(bindable, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot set field " + field.getName(), e);
        }
    }

    private void invokeListenerMethod(String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included. A missing method ends
            // in IllegalStateException, and an exception raised inside the bean's method is
            // rethrown with that exception as the cause.
            bindable.getClass().getMethod(methodName, PropertyChangeListener.class).invoke(bindable, listener);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(bindable.getClass().getName() + " has no public " + methodName + "(PropertyChangeListener)", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(methodName + " failed", e.getCause());
        }
    }

    private void addBuiltInConverters() {
        converters.put(String.class, new TypeConverter<String>() {
            @Override
            public String convert(String value) {
                return value;
            }
        });
        TypeConverter<Boolean> booleanConverter = new TypeConverter<Boolean>() {
            @Override
            public Boolean convert(String value) {
                // Null or empty text gives null. Any text other than "true", ignoring case, gives
                // false.
                return value == null || value.isEmpty() ? null : Boolean.valueOf(value);
            }
        };
        converters.put(Boolean.class, booleanConverter);
        converters.put(boolean.class, new TypeConverter<Boolean>() {
            @Override
            public Boolean convert(String value) {
                // parseBoolean does not throw: null or "yes" both give false.
                return Boolean.parseBoolean(value);
            }

            @Override
            public Boolean defaultValue() {
                return false;
            }
        });
        TypeConverter<Integer> integerConverter = new TypeConverter<Integer>() {
            @Override
            public Integer convert(String value) {
                // Empty text gives null. Text that is not a number throws NumberFormatException,
                // which convert turns into the default.
                return value == null || value.isEmpty() ? null : Integer.valueOf(value);
            }
        };
        converters.put(Integer.class, integerConverter);
        converters.put(int.class, new TypeConverter<Integer>() {
            @Override
            public Integer convert(String value) {
                // Null or empty text gives 0 here, where the boxed converter gives null.
                return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
            }

            @Override
            public Integer defaultValue() {
                return 0;
            }
        });
        converters.put(Long.class, new TypeConverter<Long>() {
            @Override
            public Long convert(String value) {
                return value == null || value.isEmpty() ? null : Long.valueOf(value);
            }
        });
        converters.put(long.class, new TypeConverter<Long>() {
            @Override
            public Long convert(String value) {
                // As for int: null or empty text gives 0L, while other non-numbers throw and fall
                // back through convert.
                return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
            }

            @Override
            public Long defaultValue() {
                return 0L;
            }
        });
    }
}
