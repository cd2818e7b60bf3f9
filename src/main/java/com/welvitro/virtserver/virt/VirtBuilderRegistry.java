/*
 * Maps each content type to the builder that handles it, using the builders injected at
 * construction. Lookups strip media type parameters before the map is searched.
 */
package com.welvitro.virtserver.virt;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VirtBuilderRegistry {
    private final Map<String, VirtBuilder> builderMap = new HashMap<>();

    @Inject
    public VirtBuilderRegistry(Set<VirtBuilder> builders) {
        for (VirtBuilder builder : builders) {
            addVirtBuilder(builder);
        }
    }

    /**
     * If two builders claim the same content type, the one added later replaces the earlier one.
     * The order of the injected Set decides this at construction.
     */
    public void addVirtBuilder(VirtBuilder virtBuilder) {
        for (String contentType : virtBuilder.getContentTypes()) {
            builderMap.put(contentType, virtBuilder);
        }
    }

    public VirtBuilder getVirtBuilder(String contentType) {
        // For example, "application/json; charset=UTF-8" is looked up as "application/json". The
        // match is case sensitive, and null is returned when no builder matches.
        String mediaType = contentType.split(";")[0].trim();

        return builderMap.get(mediaType);
    }

    public String[] getContentTypes() {
        return builderMap.keySet().toArray(new String[builderMap.size()]);
    }
}
