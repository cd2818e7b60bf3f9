/*
 * Merges a source REST mock action into a target by item name: a source response, signature or
 * match replaces the target's item of that name, or is added when there is none. backUpDataForLogs
 * records the target's names first. The merge methods then sort each source name into replaced or
 * added against that record, not against the live target, which they change as they run. The three
 * Changes objects carry those names to the log methods, which turn them into counts and per-item
 * metadata on mergeInfo.
 */
package com.welvitro.servicev.model.virt.merge.impl;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.ready.virt.rest.RestMockActionPro;
import com.welvitro.servicev.model.virt.merge.ConditionalMatchMergeMetaData;
import com.welvitro.servicev.model.virt.merge.MergeStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Source items replace the target's items of the same name; the others are added. Target items
 * the source does not name stay as they are.
 */
public class OverwriteStrategy extends MergeStrategy {

    /**
     * Target names as they were before merging, filled once by backUpDataForLogs and only read
     * afterwards, so backUpDataForLogs must run before the merge methods for the sorting to be
     * right.
     */
    private final Set<String> targetSignatures = new HashSet<>();
    private final Set<String> targetMatches = new HashSet<>();
    private final Set<String> targetResponses = new HashSet<>();
    /**
     * One record per item kind, filled by the matching merge method and read by the summary and
     * per-kind log methods.
     */
    private final Changes signatures = new Changes();
    private final Changes matches = new Changes();
    private final Changes responses = new Changes();

    public OverwriteStrategy(RestMockActionPro sourceVirtAction, RestMockActionPro targetVirtAction, Boolean move) {
        super(sourceVirtAction, targetVirtAction, move);
    }

    private static RESTMockActionConfig config(RestMockActionPro action) {
        return action.getConfig();
    }

    @Override
    protected void backUpDataForLogs() {
        RESTMockActionConfig target = config(targetVirtAction);
        target.getSignatureList().forEach(signature -> targetSignatures.add(signature.getName()));
        target.getConditionalMatchList().forEach(match -> targetMatches.add(match.getName()));
        target.getResponseList().forEach(response -> targetResponses.add(response.getName()));
    }

    /**
     * A response is replaced by removing the target's response of that name and adding a copy of
     * the source under the same name, rather than by overwriting it in place.
     */
    @Override
    protected void mergeResponses() {
        for (RESTMockResponseConfig source : config(sourceVirtAction).getResponseList()) {
            String name = source.getName();
            RestMockResponse existing = targetVirtAction.getMockResponseByName(name);
            if (existing != null) {
                targetVirtAction.removeMockResponse(existing);
            }
            responses.record(name, targetResponses.contains(name));
            targetVirtAction.addResponseCopy(source, name);
        }
    }

    @Override
    protected void mergeSignatures() {
        RESTMockActionConfig target = config(targetVirtAction);
        for (ConditionalMatchSignatureModelConfig source : config(sourceVirtAction).getSignatureList()) {
            ConditionalMatchSignatureModelConfig existing = ConditionalMatchItems.signature(target, source.getName());
            signatures.record(source.getName(), targetSignatures.contains(source.getName()));
            // A signature of the same name is overwritten in place with set; otherwise a copy is
            // added under the source's name.
            if (existing != null) {
                existing.set(source);
            } else {
                ConditionalMatchItems.addSignature(target, source, source.getName());
            }
        }
    }

    @Override
    protected void mergeMatches() {
        RESTMockActionConfig target = config(targetVirtAction);
        for (ConditionalMatchModelConfig source : config(sourceVirtAction).getConditionalMatchList()) {
            ConditionalMatchModelConfig existing = ConditionalMatchItems.match(target, source.getName());
            matches.record(source.getName(), targetMatches.contains(source.getName()));
            if (existing != null) {
                existing.set(source);
            } else {
                // The new match keeps the source's signature and response names unchanged, since
                // this strategy renames nothing.
                ConditionalMatchItems.addMatch(target, source, source.getName(), source.getSignature(), source.getResponse());
            }
        }
    }

    @Override
    protected void addSummaryInfoLogs() {
        // Replaced names count as modified and new ones as added. For example, if the target had
        // response a and the source has a and b, then 1 goes to modifiedItems and 1 to addedItems.
        mergeInfo.mergeMetaData().modifiedItems().addAll(addItemsCount(matches.replaced.size(), responses.replaced.size(), signatures.replaced.size()));
        mergeInfo.mergeMetaData().addedItems().addAll(addItemsCount(matches.added.size(), responses.added.size(), signatures.added.size()));
    }

    @Override
    protected void addSignatureLogs() {
        signatures.log(mergeInfo.mergeMetaData().signatureMetaData());
    }

    @Override
    protected void addMatchLogs() {
        matches.log(mergeInfo.mergeMetaData().matchMetaData());
    }

    @Override
    protected void addResponseLogs() {
        responses.log(mergeInfo.mergeMetaData().responseMetaData());
    }

    /**
     * Names of one kind of item that replaced a target item and that were added.
     */
    private static class Changes {
        final List<String> replaced = new ArrayList<>();
        final List<String> added = new ArrayList<>();

        void record(String name, boolean existed) {
            (existed ? replaced : added).add(name);
        }

        /**
         * Each replaced item keeps its name, so it maps to itself in updatedEntities.
         */
        void log(ConditionalMatchMergeMetaData.EntityMetaData metaData) {
            replaced.forEach(name -> metaData.updatedEntities().put(name, name));
            metaData.addedEntities().addAll(added);
        }
    }
}
