/*
 * Records what a conditional-match merge changed, as a Jackson-serializable record. It holds two
 * rename maps for duplicate match and signature configs, three item lists, and one EntityMetaData
 * each for signatures, matches and responses. Record components cannot be reassigned, so later
 * changes can only come from mutating the collections passed in.
 */
package com.welvitro.servicev.model.virt.merge;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public record ConditionalMatchMergeMetaData(@JsonProperty("updatedNamesOfDuplicateMatchConfig") Map<String, String> updatedNamesOfDuplicateMatchConfig,
                                            @JsonProperty("updatedNamesOfDuplicateSignatureConfig") Map<String, String> updatedNamesOfDuplicateSignatureConfig,
                                            @JsonProperty("modifiedItems") List<String> modifiedItems,
                                            @JsonProperty("addedItems") List<String> addedItems,
                                            @JsonProperty("removedItems") List<String> removedItems,
                                            @JsonProperty("signatureMetaData") EntityMetaData signatureMetaData,
                                            @JsonProperty("matchMetaData") EntityMetaData matchMetaData,
                                            @JsonProperty("responseMetaData") EntityMetaData responseMetaData) implements Serializable {

    /**
     * Change set for one entity kind. MergeStrategy builds each one with a LinkedHashMap and
     * ArrayLists, so entries are written to JSON in insertion order.
     */
    public record EntityMetaData(@JsonProperty("updatedEntities") Map<String, String> updatedEntities,
                                 @JsonProperty("addedEntities") List<String> addedEntities,
                                 @JsonProperty("removedEntities") List<String> removedEntities) implements Serializable {
    }
}
