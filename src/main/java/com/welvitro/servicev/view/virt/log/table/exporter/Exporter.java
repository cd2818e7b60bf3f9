package com.welvitro.servicev.view.virt.log.table.exporter;

import com.eviware.soapui.support.UISupport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.welvitro.servicev.view.virt.log.table.model.TransactionLogData;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes an exported transaction log to a file.
 */
public interface Exporter {

    /**
     * @return true when the file was written; a failure has been shown to the user
     */
    boolean export(TransactionLogData data, File file);

    final class Factory {
        private Factory() {
        }

        /**
         * The exporter for a file extension. JSON is the only format, so every extension gets it.
         */
        public static Exporter getExporter(String extension) {
            return new JsonExporter();
        }
    }

    /**
     * The log as one indented JSON object.
     */
    class JsonExporter implements Exporter {
        private static final Logger log = LoggerFactory.getLogger(JsonExporter.class);

        @Override
        public boolean export(TransactionLogData data, File file) {
            try {
                new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValue(file, data);
                return true;
            } catch (IOException e) {
                log.error("Failed to export the transaction log to {}", file, e);
                UISupport.showErrorMessage("Failed to download transaction log. " + e.getMessage());
                return false;
            }
        }
    }
}
