/*
 * Describes one merge: whether it is a move, the source and target project and virtual service
 * names, and its change metadata. MergeStrategy serializes this record as the JSON log file.
 */
package com.welvitro.servicev.model.virt.merge;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public record MergeInfo(@JsonProperty("move") boolean move,
                        @JsonProperty("sourceProject") String sourceProject,
                        @JsonProperty("sourceVirtualService") String sourceVirtualService,
                        @JsonProperty("targetProject") String targetProject,
                        @JsonProperty("targetVirtualService") String targetVirtualService,
                        @JsonProperty("mergeMetaData") ConditionalMatchMergeMetaData mergeMetaData) implements Serializable {
}
