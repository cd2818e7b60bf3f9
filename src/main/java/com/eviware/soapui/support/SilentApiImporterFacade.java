package com.eviware.soapui.support;

import com.welvitro.ready.ui.project.definitions.DefinitionType;

import java.util.ArrayList;
import java.util.List;

/**
 * What the API import reads without asking the user anything: the definition formats it knows.
 */
public final class SilentApiImporterFacade {
    private SilentApiImporterFacade() {
    }

    /**
     * The names of the definition formats that can be imported, as the import fields hint them.
     */
    public static List<String> getSupportedFormatNames() {
        List<String> names = new ArrayList<>();
        for (DefinitionType type : DefinitionType.values()) {
            names.add(type.getName());
        }
        return names;
    }
}
