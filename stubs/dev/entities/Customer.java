// Stand-in for the customer record of the "Protection!" licensing toolkit (commercial, not served on
// Maven Central): the details sent with an online licence activation. The stand-in toolkit
// activates nothing, so the record is only collected.
package dev.entities;

import java.util.HashMap;
import java.util.Map;

public class Customer {

    public static final String PROPERTY_TITLE = "Title";
    public static final String PROPERTY_FIRST_NAME = "FirstName";
    public static final String PROPERTY_LAST_NAME = "LastName";
    public static final String PROPERTY_COMPANY = "Company";
    public static final String PROPERTY_ADDRESS = "Address";
    public static final String PROPERTY_CITY = "City";
    public static final String PROPERTY_STATE = "State";
    public static final String PROPERTY_COUNTRY = "Country";
    public static final String PROPERTY_PHONE = "Phone";
    public static final String PROPERTY_EMAIL = "EMail";
    public static final String PROPERTY_ZIP = "Zip";

    private final Map<String, String> properties = new HashMap<>();

    public void fromHashMap(HashMap<String, String> values) {
        properties.putAll(values);
    }

    public void setTitle(String value) {
        properties.put(PROPERTY_TITLE, value);
    }

    public void setFirstName(String value) {
        properties.put(PROPERTY_FIRST_NAME, value);
    }

    public void setLastName(String value) {
        properties.put(PROPERTY_LAST_NAME, value);
    }

    public void setCompany(String value) {
        properties.put(PROPERTY_COMPANY, value);
    }

    public void setAddress(String value) {
        properties.put(PROPERTY_ADDRESS, value);
    }

    public void setCity(String value) {
        properties.put(PROPERTY_CITY, value);
    }

    public void setState(String value) {
        properties.put(PROPERTY_STATE, value);
    }

    public void setCountry(String value) {
        properties.put(PROPERTY_COUNTRY, value);
    }

    public void setPhone(String value) {
        properties.put(PROPERTY_PHONE, value);
    }

    public void setEmail(String value) {
        properties.put(PROPERTY_EMAIL, value);
    }

    public void setZip(String value) {
        properties.put(PROPERTY_ZIP, value);
    }

    public String getEmail() {
        return properties.get(PROPERTY_EMAIL);
    }
}
