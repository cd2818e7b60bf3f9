/*
 * Copies a source REST action's responses, signatures and conditional matches into the target
 * action, letting a duplicate detector decide for each item whether it is added as is, added under
 * a new name, or skipped. backUpDataForLogs must run before the summary and log hooks, since they
 * read the detector meta data it stores. The three merge hooks fill the skipped name lists that
 * the log hooks read, so the logs are only complete once the merges have run. A merged match's
 * signature and response names are rewritten so that it points at whatever the target ends up
 * holding.
 */
package com.welvitro.servicev.model.virt.merge.impl;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.ready.virt.rest.RestMockActionPro;
import com.welvitro.servicev.model.virt.merge.ConditionalMatchMergeMetaData;
import com.welvitro.servicev.model.virt.merge.MergeStrategy;
import com.welvitro.servicev.utils.DuplicateConditionalMatchDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges by what the duplicate detector found: a source item with the same content as a target
 * item is never added twice (matches then point at the target's signature), and a source item
 * whose name is taken in the target is either added under the detector's new name or left out,
 * as the subclass decides.
 */
abstract class DetectedDuplicatesStrategy extends MergeStrategy {

    protected final DuplicateConditionalMatchDetector duplicateDetector;
    /**
     * Null until backUpDataForLogs runs; the summary and log hooks dereference it.
     */
    private ConditionalMatchMergeMetaData detected;
    /**
     * Names left out because they were taken in the target; these lists only grow when
     * keepsRenamedItems is false.
     */
    private final List<String> skippedSignatures = new ArrayList<>();
    private final List<String> skippedMatches = new ArrayList<>();
    private final List<String> skippedResponses = new ArrayList<>();

    DetectedDuplicatesStrategy(RestMockActionPro sourceVirtAction, RestMockActionPro targetVirtAction,
                               DuplicateConditionalMatchDetector duplicateDetector, Boolean move) {
        super(sourceVirtAction, targetVirtAction, move);
        this.duplicateDetector = duplicateDetector;
    }

    /**
     * Whether a source item whose name is taken in the target is added under a new name (true)
     * or left out (false).
     */
    protected abstract boolean keepsRenamedItems();

    private static RESTMockActionConfig config(RestMockActionPro action) {
        return action.getConfig();
    }

    @Override
    protected void backUpDataForLogs() {
        detected = duplicateDetector.getMergeMetaData();
    }

    @Override
    protected void mergeResponses() {
        // Responses are checked only for a taken name, never for same content, so every source
        // response is either added or skipped.
        for (RESTMockResponseConfig source : config(sourceVirtAction).getResponseList()) {
            String name = source.getName();
            if (!duplicateDetector.isResponseNameChanged(name)) {
                targetVirtAction.addResponseCopy(source, name);
            } else if (keepsRenamedItems()) {
                targetVirtAction.addResponseCopy(source, duplicateDetector.getUpdatedResponseName(name));
            } else {
                skippedResponses.add(name);
            }
        }
    }

    @Override
    protected void mergeSignatures() {
        RESTMockActionConfig target = config(targetVirtAction);
        for (ConditionalMatchSignatureModelConfig source : config(sourceVirtAction).getSignatureList()) {
            String name = source.getName();
            // A signature with the same content as one in the target is skipped whatever the
            // subclass decides, and is not counted as skipped.
            if (duplicateDetector.isSignatureConfigDuplicate(name)) {
                continue;
            }
            if (!duplicateDetector.isSignatureNameChanged(name)) {
                ConditionalMatchItems.addSignature(target, source, name);
            } else if (keepsRenamedItems()) {
                ConditionalMatchItems.addSignature(target, source, duplicateDetector.getUpdatedSignatureName(name));
            } else {
                skippedSignatures.add(name);
            }
        }
    }

    @Override
    protected void mergeMatches() {
        RESTMockActionConfig target = config(targetVirtAction);
        for (ConditionalMatchModelConfig source : config(sourceVirtAction).getConditionalMatchList()) {
            String name = source.getName();
            // Same-content matches are dropped in both modes, like signatures.
            if (duplicateDetector.isMatchConfigDuplicate(name)) {
                continue;
            }
            // References are resolved before the name check, so in append mode a match whose
            // signature name was taken keeps that name and points at the target's signature of
            // that name.
            String signature = signatureFor(source.getSignature());
            String response = responseFor(source.getResponse());
            if (!duplicateDetector.isMatchNameChanged(name)) {
                ConditionalMatchItems.addMatch(target, source, name, signature, response);
            } else if (keepsRenamedItems()) {
                ConditionalMatchItems.addMatch(target, source, duplicateDetector.getUpdatedMatchName(name), signature, response);
            } else {
                skippedMatches.add(name);
            }
        }
    }

    /**
     * The target signature a merged match uses: the target's one of the same content, the
     * renamed copy, or the one of the same name.
     */
    private String signatureFor(String name) {
        // The content check comes first, so a signature that is both a content duplicate and
        // renamed resolves to the target's equal copy, not to a new name.
        if (duplicateDetector.isSignatureConfigDuplicate(name)) {
            return duplicateDetector.getUpdatedSignatureNameWithSameConfig(name);
        }
        if (keepsRenamedItems() && duplicateDetector.isSignatureNameChanged(name)) {
            return duplicateDetector.getUpdatedSignatureName(name);
        }
        return name;
    }

    /**
     * With keepsRenamedItems false a renamed response is skipped, so the match keeps the old name
     * and uses the target response of that name.
     */
    private String responseFor(String name) {
        if (keepsRenamedItems() && duplicateDetector.isResponseNameChanged(name)) {
            return duplicateDetector.getUpdatedResponseName(name);
        }
        return name;
    }

    @Override
    protected void addSummaryInfoLogs() {
        // Added items are always reported; renames are reported as modified only when kept,
        // otherwise the three skip counts are passed to addItemsCount and its result is reported
        // as removed.
        mergeInfo.mergeMetaData().addedItems().addAll(detected.addedItems());
        if (keepsRenamedItems()) {
            mergeInfo.mergeMetaData().modifiedItems().addAll(detected.modifiedItems());
        } else {
            mergeInfo.mergeMetaData().removedItems().addAll(addItemsCount(skippedMatches.size(), skippedResponses.size(), skippedSignatures.size()));
        }
    }

    @Override
    protected void addSignatureLogs() {
        log(detected.signatureMetaData(), mergeInfo.mergeMetaData().signatureMetaData(), skippedSignatures);
    }

    @Override
    protected void addMatchLogs() {
        log(detected.matchMetaData(), mergeInfo.mergeMetaData().matchMetaData(), skippedMatches);
    }

    @Override
    protected void addResponseLogs() {
        log(detected.responseMetaData(), mergeInfo.mergeMetaData().responseMetaData(), skippedResponses);
    }

    /**
     * Renamed items are logged old name to new name; items left out as removed.
     */
    private void log(ConditionalMatchMergeMetaData.EntityMetaData found, ConditionalMatchMergeMetaData.EntityMetaData log, List<String> skipped) {
        // Renames go into the log only when kept; the skipped list is empty in that case, so
        // nothing is logged as removed.
        log.addedEntities().addAll(found.addedEntities());
        if (keepsRenamedItems()) {
            log.updatedEntities().putAll(found.updatedEntities());
        }
        log.removedEntities().addAll(skipped);
    }
}
