/*
 * Base class for strategies that merge conditional-match data from a source REST mock action into
 * a target one. mergeConditionalMatch is a template method: subclass hooks back up data, then
 * merge responses, signatures and matches, and the base class writes one JSON change log. A single
 * MergeInfo is built in the constructor, and the hooks that run before serialization can add to
 * its mutable collections. Factory picks the subclass from an integer code.
 */
package com.welvitro.servicev.model.virt.merge;

import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.ready.virt.rest.RestMockActionPro;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.servicev.model.virt.merge.impl.AppendStrategy;
import com.welvitro.servicev.model.virt.merge.impl.KeepAllStrategy;
import com.welvitro.servicev.model.virt.merge.impl.OverwriteStrategy;
import com.welvitro.servicev.utils.DuplicateConditionalMatchDetector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MergeStrategy {
    private static final Logger log = LoggerFactory.getLogger(MergeStrategy.class);
    protected final RestMockActionPro sourceVirtAction;
    protected final RestMockActionPro targetVirtAction;

    protected final MergeInfo mergeInfo;

    /**
     * Both actions must return a non-null project and mock service, because their names are read
     * here. A null move throws NullPointerException when it is unboxed into MergeInfo.
     */
    protected MergeStrategy(RestMockActionPro sourceVirtAction, RestMockActionPro targetVirtAction, Boolean move) {
        this.sourceVirtAction = sourceVirtAction;
        this.targetVirtAction = targetVirtAction;

        // Each entity kind gets its own empty collections, so entries added for signatures,
        // matches and responses stay separate.
        ConditionalMatchMergeMetaData.EntityMetaData signatureMetaData = new ConditionalMatchMergeMetaData.EntityMetaData(new LinkedHashMap<>(), new ArrayList<>(), new ArrayList<>());
        ConditionalMatchMergeMetaData.EntityMetaData matchMetaData = new ConditionalMatchMergeMetaData.EntityMetaData(new LinkedHashMap<>(), new ArrayList<>(), new ArrayList<>());
        ConditionalMatchMergeMetaData.EntityMetaData responseMetaData = new ConditionalMatchMergeMetaData.EntityMetaData(new LinkedHashMap<>(), new ArrayList<>(), new ArrayList<>());

        // The two duplicate-rename maps start as null and serialize as JSON null unless they are
        // replaced.
        this.mergeInfo = new MergeInfo(move, sourceVirtAction.getProject().getName(), sourceVirtAction.getMockService().getName(),
                targetVirtAction.getProject().getName(), targetVirtAction.getMockService().getName(),
                new ConditionalMatchMergeMetaData(null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), signatureMetaData, matchMetaData, responseMetaData));
    }

    /**
     * backUpDataForLogs runs before any merge step changes the target, and createLogs runs only
     * after all three merge steps have finished.
     */
    public void mergeConditionalMatch() {
        backUpDataForLogs();
        mergeResponses();
        mergeSignatures();
        mergeMatches();
        createLogs();
    }

    protected abstract void backUpDataForLogs();

    protected abstract void mergeResponses();

    protected abstract void mergeSignatures();

    protected abstract void mergeMatches();

    private void createLogs() {
        File file = createLogFile();
        // If the file cannot be created, no log is written and the target's log path stays
        // unchanged.
        if (file == null) {
            return;
        }
        // A write failure is only logged, so the target config still receives the path afterward.
        addSummaryInfoLogs();
        addChangeLogs();
        writeToFile(file, mergeInfo);
        ((RESTMockActionConfig) targetVirtAction.getConfig()).setLogFilePath(file.getPath());
    }

    /**
     * For example, mock service "a/b" and action "c" give "a_b_c_conditional-match-merge_" plus
     * the current epoch millis and ".log", inside the Ready API log directory.
     */
    private File createLogFile() {
        String logFileName = replaceFileSeparator(targetVirtAction.getMockService().getName()) + "_" +
                replaceFileSeparator(targetVirtAction.getName()) + "_conditional-match-merge_" + System.currentTimeMillis() + ".log";
        Path path = ReadyApiPaths.relativeToReadyApiLogDir(logFileName);
        File file = new File(path.toUri());
        File result = null;
        try {
            // An existing file is reused. Only an IOException makes this method return null.
            if (!file.exists()) {
                file.createNewFile();
            }
            result = file;
        } catch (IOException e) {
            log.error("Error while creating log file: {} due to: ", logFileName, e);
        }
        return result;
    }

    private String replaceFileSeparator(String name) {
        // Turns each run of forward or back slashes into one underscore, e.g. "x//y" becomes
        // "x_y", so names cannot add directory levels.
        return name.replaceAll("[/\\\\]+", "_");
    }

    protected abstract void addSummaryInfoLogs();

    private void addChangeLogs() {
        addSignatureLogs();
        addMatchLogs();
        addResponseLogs();
    }

    protected abstract void addSignatureLogs();

    protected abstract void addMatchLogs();

    protected abstract void addResponseLogs();

    /**
     * Uses a fresh ObjectMapper to write the whole record over the file. IO failures are logged
     * and never thrown.
     */
    public static void writeToFile(File file, MergeInfo mergeInfo) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(file, mergeInfo);
        } catch (IOException e) {
            log.error("Error while writing log data to the file: {} due to: ", file.getAbsolutePath(), e);
        }
    }

    /**
     * Adds phrases in the order matches, responses, signatures and skips counts of zero or less.
     * For example, (2, 1, 0) gives "2 Matches" and "1 Response".
     */
    protected List<String> addItemsCount(int matchCount, int responseCount, int signatureCount) {
        List<String> changes = new ArrayList<>();
        addMatchCount(changes, matchCount);
        addResponseCount(changes, responseCount);
        addSignatureCount(changes, signatureCount);
        return changes;
    }

    private void addMatchCount(List<String> changes, int matchCount) {
        if (matchCount > 0) {
            changes.add(matchCount + " Match" + (isPlural(matchCount) ? "es" : ""));
        }
    }

    private void addResponseCount(List<String> changes, int responseCount) {
        if (responseCount > 0) {
            changes.add(responseCount + " Response" + (isPlural(responseCount) ? "s" : ""));
        }
    }

    private void addSignatureCount(List<String> changes, int signatureCount) {
        if (signatureCount > 0) {
            changes.add(signatureCount + " Signature" + (isPlural(signatureCount) ? "s" : ""));
        }
    }

    /**
     * Only counts above one are plural. Callers pass only positive counts.
     */
    private boolean isPlural(int number) {
        if (number > 1) {
            return true;
        }
        return false;
    }

    /**
     * Maps type codes to strategies: 0 is overwrite, 1 is keep-all and 3 is append. Only keep-all
     * and append receive the duplicate detector.
     */
    public final static class Factory {
        private Factory() {
        }

        // Unknown types yield null
        public static MergeStrategy newInstance(int type, RestMockActionPro sourceVirtAction, RestMockActionPro targetVirtAction,
                                                DuplicateConditionalMatchDetector duplicateDetector, Boolean move) {
            MergeStrategy strategy = null;
            switch (type) {
                case 0 -> strategy = new OverwriteStrategy(sourceVirtAction, targetVirtAction, move);
                case 1 -> strategy = new KeepAllStrategy(sourceVirtAction, targetVirtAction, duplicateDetector, move);
                case 3 -> strategy = new AppendStrategy(sourceVirtAction, targetVirtAction, duplicateDetector, move);
                default -> {
                }
            }
            return strategy;
        }
    }

}
