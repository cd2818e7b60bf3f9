/*
 * Compares the conditional matches, responses and signatures of a source REST mock action with
 * those of a target action before a merge, and does all the work in the constructor, so every
 * later query only reads maps and lists that are already filled. When deep merge is on, matches
 * are first compared by a content hash, and signatures always are. A source item whose key equals
 * a target item's is mapped onto that target item. Otherwise it is flagged only if its name is
 * already taken in the target. Responses, and matches without deep merge, are compared by name
 * alone. Each flagged name then gets a new suffixed name, and getMergeMetaData bundles the
 * renames, the items still to add and the count messages.
 */
package com.welvitro.servicev.utils;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.MatchToStringGenerator;
import com.eviware.soapui.support.ModelItemNamer;
import com.welvitro.servicev.model.virt.merge.ConditionalMatchMergeMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;

public class DuplicateConditionalMatchDetector {

    /**
     * Maps a source match name to the name of the target match with the same hash. It is filled
     * only in deep-merge mode, so without deep merge isMatchConfigDuplicate always returns false.
     */
    private final Map<String, String> sourceMatchToDuplicateTargetMatch = new LinkedHashMap<>();
    /**
     * Source match names that clash by name with a target match and are not config duplicates.
     * Only these are renamed.
     */
    private final List<String> duplicateConditionalMatchesInSource = new ArrayList<>();
    /**
     * Maps old to new names for clashing matches. LinkedHashMap keeps the order in which the
     * renames were made, and the map's size is the count of modified matches.
     */
    private final Map<String, String> oldConditionalMatchNameToNew = new LinkedHashMap<>();
    private final List<String> duplicateResponsesInSource = new ArrayList<>();
    private final Map<String, String> oldResponseNameToNew = new LinkedHashMap<>();
    /**
     * Signature versions of the three match fields above. Signatures are always compared by
     * content key, whatever the deep-merge flag says.
     */
    private final Map<String, String> sourceSignatureToDuplicateTargetSignature = new LinkedHashMap<>();
    private final List<String> duplicateSignatureNamesInSource = new ArrayList<>();
    private final Map<String, String> oldSignatureNameToNew = new LinkedHashMap<>();

    private final RESTMockActionConfig sourceActionConfig;
    private final RESTMockActionConfig targetActionConfig;

    public DuplicateConditionalMatchDetector(RESTMockActionConfig sourceActionConfig,
                                             RESTMockActionConfig targetActionConfig,
                                             boolean deepMergeForConditionalMatches) {
        this.sourceActionConfig = sourceActionConfig;
        this.targetActionConfig = targetActionConfig;
        // Each of the three detections fills its own lists and then its own rename map, and every
        // public query reads those. These calls must therefore finish before any getter is used.
        findDuplicateMatchesByConfigAndName(deepMergeForConditionalMatches);
        findDuplicateConditionalMatchResponsesByName();
        findDuplicateConditionalMatchSignaturesByConfigAndName();
    }

    private void findDuplicateMatchesByConfigAndName(boolean deepMergeForConditionalMatches) {
        if (deepMergeForConditionalMatches) {
            detectDuplicateMatches();
        } else {
            // In name-only mode, every name present in both the source and target match lists
            // counts as a clash.
            duplicateConditionalMatchesInSource.addAll(ListUtils.intersection(getConditionalMatches(sourceActionConfig), getConditionalMatches(targetActionConfig)));
        }
        // Runs in both modes. In deep mode, only the name clashes left after the hash check are
        // renamed.
        renameDuplicateConditionalMatches();
    }

    private void detectDuplicateMatches() {
        // Built once per detector. If two target matches share a hash, HashMap keeps the later
        // one's name, so a source match with that hash maps to the later match.
        Map<String, String> targetConfigMatchNames = calculateHashForTargetActionMatches();

        for (ConditionalMatchModelConfig conditionalMatchModelConfig : sourceActionConfig.getConditionalMatchList()) {
            // Equal hashes mark the source match as a duplicate of a target match whatever their
            // names. For example, source "A" and target "B" with equal hashes record A -> B and
            // rename nothing.
            String configAsString = MatchToStringGenerator.hashForMatch(conditionalMatchModelConfig);

            if (targetConfigMatchNames.containsKey(configAsString)) {
                sourceMatchToDuplicateTargetMatch.put(conditionalMatchModelConfig.getName(), targetConfigMatchNames.get(configAsString));
            } else {
                // Reached only when no target match has the same hash. A same-named match with a
                // different hash then counts as a name clash and needs a rename.
                checkDuplicateMatchesNames(conditionalMatchModelConfig, new HashSet<>(getConditionalMatches(targetActionConfig)));
            }
        }
    }

    private Map<String, String> calculateHashForTargetActionMatches() {
        final Map<String, String> matches = new HashMap<>();
        for (ConditionalMatchModelConfig conditionalMatchModelConfig : targetActionConfig.getConditionalMatchList()) {
            matches.put(MatchToStringGenerator.hashForMatch(conditionalMatchModelConfig), conditionalMatchModelConfig.getName());
        }
        return matches;
    }

    private void checkDuplicateMatchesNames(ConditionalMatchModelConfig conditionalMatchModelConfig, Set<String> targetConfigMatchesNames) {

        if (targetConfigMatchesNames.contains(conditionalMatchModelConfig.getName())) {
            duplicateConditionalMatchesInSource.add(conditionalMatchModelConfig.getName());
        }
    }

    private List<String> getConditionalMatches(RESTMockActionConfig mockActionConfig) {
        return mockActionConfig.getConditionalMatchList().stream()
                .map(ConditionalMatchModelConfig::getName)
                .collect(Collectors.toList());
    }

    private void findDuplicateConditionalMatchResponsesByName() {
        // Responses get no content comparison: any source response whose name also occurs in the
        // target is renamed.
        duplicateResponsesInSource.addAll(ListUtils.intersection(getResponses(sourceActionConfig), getResponses(targetActionConfig)));
        renameDuplicateResponses();
    }

    private List<String> getResponses(RESTMockActionConfig mockActionConfig) {
        return mockActionConfig.getResponseList().stream()
                .map(ModelItemConfig::getName)
                .collect(Collectors.toList());
    }

    private void findDuplicateConditionalMatchSignaturesByConfigAndName() {
        detectDuplicates();
        renameDuplicateSignatures();
    }

    private void detectDuplicates() {
        // Keys come from SignatureToStringGenerator, so the order of headers and body items inside
        // a signature does not affect whether it counts as a duplicate.
        Map<String, String> targetConfigSignatureNames = calculateHashForTargetActionSignatures();

        for (ConditionalMatchSignatureModelConfig signatureModelConfig : sourceActionConfig.getSignatureList()) {
            String signatureAsString = SignatureToStringGenerator.convertToStringForEqualsComparison(signatureModelConfig);

            if (targetConfigSignatureNames.containsKey(signatureAsString)) {
                sourceSignatureToDuplicateTargetSignature.put(signatureModelConfig.getName(), targetConfigSignatureNames.get(signatureAsString));
            } else {
                // Same rule as for matches: a signature whose content is new but whose name is
                // taken is recorded for renaming.
                checkDuplicateSignatureNames(signatureModelConfig, getSignatures(targetActionConfig));
            }
        }
    }

    private Map<String, String> calculateHashForTargetActionSignatures() {
        Map<String, String> targetConfigSignatureNames = new HashMap<>();
        for (ConditionalMatchSignatureModelConfig conditionalMatchSignatureModelConfig : targetActionConfig.getSignatureList()) {
            targetConfigSignatureNames.put(SignatureToStringGenerator.convertToStringForEqualsComparison(conditionalMatchSignatureModelConfig), conditionalMatchSignatureModelConfig.getName());
        }
        return targetConfigSignatureNames;
    }

    private void checkDuplicateSignatureNames(ConditionalMatchSignatureModelConfig signatureModelConfig, Set<String> targetConfigSignatureNames) {
        if (targetConfigSignatureNames.contains(signatureModelConfig.getName())) {
            duplicateSignatureNamesInSource.add(signatureModelConfig.getName());
        }
    }

    private void renameDuplicateConditionalMatches() {
        // The pool of taken names starts with every target name and every source name, so a new
        // name cannot reuse an existing name on either side.
        List<String> targetItemNames = getConditionalMatches(targetActionConfig);
        targetItemNames.addAll((getConditionalMatches(sourceActionConfig)));
        duplicateConditionalMatchesInSource.forEach(conditionalMatchName -> {
            String newName = ModelItemNamer.createName(conditionalMatchName, targetItemNames, getStrategy());
            // Each new name joins the pool before the next clash is named, so two renames in one
            // pass never receive the same name.
            targetItemNames.add(newName);
            oldConditionalMatchNameToNew.put(conditionalMatchName, newName);
        });
    }

    private void renameDuplicateResponses() {
        // Uses the same pooling as renameDuplicateConditionalMatches, over response names.
        List<String> targetResponsesNames = getResponses(targetActionConfig);
        targetResponsesNames.addAll(getResponses(sourceActionConfig));
        duplicateResponsesInSource.forEach(responseName -> {
            String newName = ModelItemNamer.createName(responseName, targetResponsesNames, getStrategy());
            targetResponsesNames.add(newName);
            oldResponseNameToNew.put(responseName, newName);
        });
    }

    private void renameDuplicateSignatures() {
        // Uses the same pooling as the other renamers, with the pool held as a set.
        Set<String> targetSignatureNames = getSignatures(targetActionConfig);
        targetSignatureNames.addAll(getSignatures(sourceActionConfig));
        duplicateSignatureNamesInSource.forEach(signatureName -> {
            final String newName = ModelItemNamer.createName(signatureName, targetSignatureNames, getStrategy());
            targetSignatureNames.add(newName);
            oldSignatureNameToNew.put(signatureName, newName);
        });
    }

    /**
     * Shared by all three renamers, so renamed matches, responses and signatures all use the same
     * numbering strategy.
     */
    private ModelItemNamer.NumberSuffixStrategy getStrategy() {
        return ModelItemNamer.NumberSuffixStrategy.ALWAYS_SUFFIX;
    }

    private Set<String> getSignatures(RESTMockActionConfig mockActionConfig) {
        return mockActionConfig.getSignatureList().stream()
                .map(ConditionalMatchSignatureModelConfig::getName)
                .collect(Collectors.toSet());
    }

    public ConditionalMatchMergeMetaData getMergeMetaData() {
        // Each EntityMetaData pairs an entity's rename map with the source names to copy
        // unchanged. The added and modified message lists are rebuilt on each call.
        ConditionalMatchMergeMetaData.EntityMetaData signatureMetaData = new ConditionalMatchMergeMetaData.EntityMetaData(oldSignatureNameToNew, signaturesToBeAddedInTarget(), null);
        ConditionalMatchMergeMetaData.EntityMetaData matchMetaData = new ConditionalMatchMergeMetaData.EntityMetaData(oldConditionalMatchNameToNew, matchesToBeAddedInTarget(), null);
        ConditionalMatchMergeMetaData.EntityMetaData responseMetaData = new ConditionalMatchMergeMetaData.EntityMetaData(oldResponseNameToNew, responsesToBeAddedInTarget(), null);
        return new ConditionalMatchMergeMetaData(sourceMatchToDuplicateTargetMatch, sourceSignatureToDuplicateTargetSignature, getModifiedItems(), getAddedItems(), null, signatureMetaData, matchMetaData, responseMetaData);
    }

    private List<String> signaturesToBeAddedInTarget() {
        // Source signatures left after removing config duplicates, which already exist in the
        // target, and name clashes, which are carried by the rename map instead. For example,
        // source [s1, s2, s3] with s1 a config duplicate and s2 a name clash yields [s3].
        List<String> itemNames = sourceActionConfig.getSignatureList().stream()
                .map(ConditionalMatchSignatureModelConfig::getName)
                .collect(Collectors.toList());
        // removeAll drops every occurrence of each listed name.
        itemNames.removeAll(sourceSignatureToDuplicateTargetSignature.keySet());
        itemNames.removeAll(duplicateSignatureNamesInSource);
        return itemNames;
    }

    private List<String> matchesToBeAddedInTarget() {
        List<String> itemNames = sourceActionConfig.getConditionalMatchList().stream()
                    .map(ConditionalMatchModelConfig::getName)
                    .collect(Collectors.toList());
        itemNames.removeAll(sourceMatchToDuplicateTargetMatch.keySet());
        itemNames.removeAll(duplicateConditionalMatchesInSource);
        return itemNames;
    }

    private List<String> responsesToBeAddedInTarget() {
        List<String> itemNames = sourceActionConfig.getResponseList().stream()
                .map(ModelItemConfig::getName)
                .collect(Collectors.toList());
        // Responses have only name clashes to exclude.
        itemNames.removeAll(duplicateResponsesInSource);
        return itemNames;
    }

    // Matches
    public boolean isMatchNameChanged(String currentMatchName) {
        // Returns true only for a source match that was renamed. A config-duplicate match is not
        // renamed and returns false here.
        if (oldConditionalMatchNameToNew.get(currentMatchName) != null) {
            return true;
        }
        return false;
    }

    public String getUpdatedMatchName(String currentMatchName) {
        // Returns null for names that were not renamed, including names not in the source.
        return oldConditionalMatchNameToNew.get(currentMatchName);
    }

    public int getCountOfDuplicateMatches() {
        // Counts renamed matches only, not config duplicates.
        return oldConditionalMatchNameToNew.size();
    }

    public boolean isMatchConfigDuplicate(String currentMatchName) {
        // Returns true when the source match's hash equals some target match's hash. Always false
        // without deep merge.
        if (sourceMatchToDuplicateTargetMatch.get(currentMatchName) != null) {
            return true;
        }
        return false;
    }

    // Responses
    public boolean isResponseNameChanged(String currentResponseName) {
        if (oldResponseNameToNew.get(currentResponseName) != null) {
            return true;
        }
        return false;
    }

    public String getUpdatedResponseName(String currentResponseName) {
        // Returns null unless the response was renamed.
        return oldResponseNameToNew.get(currentResponseName);
    }

    public int getCountOfDuplicateResponses() {
        return oldResponseNameToNew.size();
    }

    // Signatures
    public boolean isSignatureNameChanged(String currentSignatureName) {
        if (oldSignatureNameToNew.get(currentSignatureName) != null) {
            return true;
        }
        return false;
    }

    public String getUpdatedSignatureName(String currentSignatureName) {
        return oldSignatureNameToNew.get(currentSignatureName);
    }

    public int getCountOfDuplicateSignatures() {
        // Counts renamed signatures; config duplicates are counted separately in
        // sourceSignatureToDuplicateTargetSignature.
        return oldSignatureNameToNew.size();
    }

    public boolean isSignatureConfigDuplicate(String currentSignatureName) {
        if (sourceSignatureToDuplicateTargetSignature.get(currentSignatureName) != null) {
            return true;
        }
        return false;
    }

    public String getUpdatedSignatureNameWithSameConfig(String currentSignatureName) {
        // Returns the name of the target signature with an equal content key, or null when there
        // is none.
        return sourceSignatureToDuplicateTargetSignature.get(currentSignatureName);
    }

    // Message
    public List<String> getModifiedItems() {
        // Messages come in the fixed order matches, responses, signatures, and each appears only
        // when that kind has renamed items, for example ["2 Matches", "1 Signature"].
        List<String> modifiedItemCountMessages = new ArrayList<>();
        addModifiedConditionalMatches(modifiedItemCountMessages);
        addModifiedResponses(modifiedItemCountMessages);
        addModifiedSignatures(modifiedItemCountMessages);
        return modifiedItemCountMessages;
    }

    private void addModifiedConditionalMatches(List<String> messages) {
        if (hasDuplicateMatches()) {
            addMatchCount(messages, getCountOfDuplicateMatches());
        }
    }

    private void addModifiedResponses(List<String> messages) {
        if (hasDuplicateResponses()) {
            addResponseCount(messages, getCountOfDuplicateResponses());
        }
    }

    private void addModifiedSignatures(List<String> messages) {
        if (hasDuplicateSignatures()) {
            addSignatureCount(messages, getCountOfDuplicateSignatures());
        }
    }

    public List<String> getAddedItems() {
        List<String> addedItemCountMessages = new ArrayList<>();
        addAddedConditionalMatches(addedItemCountMessages);
        addAddedResponses(addedItemCountMessages);
        addAddedSignatures(addedItemCountMessages);
        return addedItemCountMessages;
    }

    private void addAddedConditionalMatches(List<String> messages) {
        // Counts source matches that are neither name clashes nor config duplicates. For example,
        // 5 source matches with 1 config duplicate and 2 name clashes give "2 Matches".
        int countOfAddedMatches = sourceActionConfig.sizeOfConditionalMatchArray() - duplicateConditionalMatchesInSource.size()
                - sourceMatchToDuplicateTargetMatch.size();
        addMatchCount(messages, countOfAddedMatches);
    }

    private void addAddedResponses(List<String> messages) {
        // Responses have no config duplicates, so only name clashes are subtracted.
        int countOfAddedResponses = sourceActionConfig.sizeOfResponseArray() - duplicateResponsesInSource.size();
        addResponseCount(messages, countOfAddedResponses);
    }

    private void addAddedSignatures(List<String> messages) {
        // Same subtraction as for matches, using the signature lists.
        int countOfAddedSignatures = sourceActionConfig.sizeOfSignatureArray() - duplicateSignatureNamesInSource.size()
                                        - sourceSignatureToDuplicateTargetSignature.size();
        addSignatureCount(messages, countOfAddedSignatures);
    }

    private void addMatchCount(List<String> messages, int count) {
        // A count of zero or less adds no message.
        if (count > 0) {
            // isPlural makes a count of 1 singular and 2 or more plural, for example "1 Match" and
            // "3 Matches".
            messages.add(count + " Match" + (isPlural(count) ? "es" : ""));
        }
    }

    private void addResponseCount(List<String> messages, int count) {
        if (count > 0) {
            messages.add(count + " Response" + (isPlural(count) ? "s" : ""));
        }
    }

    private void addSignatureCount(List<String> messages, int count) {
        if (count > 0) {
            messages.add(count + " Signature" + (isPlural(count) ? "s" : ""));
        }
    }

    private boolean isPlural(int count) {
        if (count > 1) {
            return true;
        }
        return false;
    }

    public boolean hasDuplicateConditionalMatchItems() {
        // Based only on the rename maps, so a merge where every overlap is a config duplicate
        // reports no duplicates here.
        if (hasDuplicateMatches() || hasDuplicateResponses() || hasDuplicateSignatures()) {
            return true;
        }
        return false;
    }

    public boolean hasDuplicateMatches() {
        if (getCountOfDuplicateMatches() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasDuplicateResponses() {
        if (getCountOfDuplicateResponses() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasDuplicateSignatures() {
        if (getCountOfDuplicateSignatures() > 0) {
            return true;
        }
        return false;
    }

}
