/*
 * Builds a suggested log file name from both project names and the current time in milliseconds,
 * asks for a save location through a file dialog, writes the log text to the chosen file, and
 * reports success or the failure's message in a dialog box.
 */
package com.welvitro.servicev.utils;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Objects;

public class MergeLogsSaver {

    private static final String LOGS = "Save logs";
    private static final String LOG_FILE_EXTENSION = ".txt";
    private static final String LOG_FILTER_DESCRIPTION = "Txt files (*.txt)";
    private static final String SUCCESS_MESSAGE = "Log file saved successfully";
    private static final String SUCCESS_TITLE = "Log file saved";
    private static final String ERROR_MESSAGE = "Error while saving log file: ";

    /**
     * Holds only static members, and the private constructor prevents instances.
     */
    private MergeLogsSaver() {
    }

    /**
     * For projects "A" and "B" the suggested name is "A_B_conditional-match-merge_<millis>.txt".
     * Forbidden characters in the project names become "_".
     */
    public static void saveMergeLogs(String logs, String sourceProjectName, String targetProjectName) {
        String fileName = FileUtils.escapeForbiddenCharacters(sourceProjectName, "_") + "_" +
                FileUtils.escapeForbiddenCharacters(targetProjectName, "_") + "_conditional-match-merge_" +
                System.currentTimeMillis() + LOG_FILE_EXTENSION;
        File defaultFile = new File(fileName);
        File saveFile = UISupport.getFileDialogs().saveAs(null, LOGS, LOG_FILE_EXTENSION,
                LOG_FILTER_DESCRIPTION, defaultFile);
        // No file chosen: nothing is written and no message is shown.
        if (Objects.isNull(saveFile)) {
            return;
        }
        // FileWriter replaces any existing content of the chosen file.
        try (PrintWriter printWriter = new PrintWriter(new FileWriter(saveFile.getAbsolutePath()))) {
            printWriter.print(logs);
            // PrintWriter does not throw on write failures, so checkError turns them into an
            // IOException that reaches the error dialog.
            if (printWriter.checkError()) {
                throw new IOException("could not write " + saveFile.getAbsolutePath());
            }
            UISupport.showInfoMessage(SUCCESS_MESSAGE, SUCCESS_TITLE);
        } catch (Exception e) {
            // Any exception, including one thrown while opening the file, ends here and is not
            // rethrown; a null message is shown as "null" after ERROR_MESSAGE.
            UISupport.showErrorMessage(buildErrorMessage(e.getMessage()));
        }
    }

    private static String buildErrorMessage(String exception) {
        return ERROR_MESSAGE + exception;
    }
}
