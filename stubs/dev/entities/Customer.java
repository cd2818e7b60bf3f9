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

    public String getEmail() {
        return properties.get(PROPERTY_EMAIL);
    }
}
