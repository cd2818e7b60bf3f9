/*
 * Builds a Jdbi from the connection details and forwards each call to an on-demand
 * StringPropertiesDAO. initialize must be called before the other methods, because the DAO field
 * stays null until then.
 */
package com.welvitro.virtserver.db.properties;

import com.welvitro.virtserver.db.JdbiUtils;

import java.util.List;

import org.jdbi.v3.core.Jdbi;

public class StringPropertiesService {
    private StringPropertiesDAO stringPropertiesDAO;

    StringPropertiesService() {
    }

    void initialize(String url, String userName, String password) {
        Jdbi jdbi = JdbiUtils.createJdbi(url, userName, password);
        // onDemand opens and closes a handle around each DAO call, so no connection is held
        // between calls.
        stringPropertiesDAO = jdbi.onDemand(StringPropertiesDAO.class);
    }

    List<StringPropertiesEntry> getProperties() {
        return stringPropertiesDAO.getProperties();
    }

    long addProperty(String name, String value) {
        return stringPropertiesDAO.addProperty(name, value);
    }

    void updateProperty(String name, String value) {
        stringPropertiesDAO.updateProperty(name, value);
    }
}
