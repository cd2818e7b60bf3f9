/*
 * Streams a HAR log into one file through a single Jackson generator, the only state the methods
 * share. The constructor, reached through Builder.build, writes everything up to an open entries
 * array; addEntry appends entries one by one, and closeHar must be called last to finish the JSON
 * and release the file.
 */
package com.welvitro.har.creator;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.har.model.HarCreator;
import com.welvitro.har.model.HarEntry;
import com.welvitro.har.model.HarPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a HAR 1.2 log as JSON to a file. The log header (version, creator, comment and pages) and
 * the opening of the entries array are written when the writer is built; each entry is written and
 * flushed when it is added, and closeHar ends the arrays and objects.
 */
public class DefaultHarStreamWriter implements HarStreamWriter {
    public static final String HAR_VERSION = "1.2";

    /**
     * Shared by all writers; it serializes the model objects directly into the generator, so their
     * annotations set the field order and drop null fields.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonGenerator generator;

    private DefaultHarStreamWriter(File outputFile, String comment, HarCreator creator, List<HarPage> pages, boolean usePrettyPrint) throws IOException {
        // Taking the absolute file first gives a bare name such as out.har the working directory
        // as its parent, which getParentFile alone would report as null.
        File parent = outputFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        generator = MAPPER.getFactory().createGenerator(outputFile, JsonEncoding.UTF8);
        if (usePrettyPrint) {
            generator.useDefaultPrettyPrinter();
        }
        generator.writeStartObject();
        generator.writeObjectFieldStart("log");
        generator.writeStringField("version", HAR_VERSION);
        generator.writeFieldName("creator");
        MAPPER.writeValue(generator, creator);
        // A null comment leaves the field out instead of writing null.
        if (comment != null) {
            generator.writeStringField("comment", comment);
        }
        generator.writeArrayFieldStart("pages");
        // Pages appear in the order they were added to the builder; with none, an empty array is
        // written.
        for (HarPage page : pages) {
            MAPPER.writeValue(generator, page);
        }
        generator.writeEndArray();
        generator.writeArrayFieldStart("entries");
        generator.flush();
    }

    @Override
    public synchronized void addEntry(HarEntry entry) throws IOException {
        MAPPER.writeValue(generator, entry);
        // Each entry is flushed at once, so the file holds everything added so far, but it lacks
        // its closing brackets until closeHar runs.
        generator.flush();
    }

    @Override
    public synchronized void closeHar() throws IOException {
        // Ends the entries array, then the log object, then the root object, matching the three
        // starts the constructor left open.
        generator.writeEndArray();
        generator.writeEndObject();
        generator.writeEndObject();
        generator.close();
    }

    public static class Builder {
        private File outputFile;
        private String comment;
        private HarCreator creator;
        private final List<HarPage> pages = new ArrayList<>();
        private boolean usePrettyPrint;

        public Builder withOutputFile(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        public Builder withComment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder withCreator(HarCreator creator) {
            this.creator = creator;
            return this;
        }

        public Builder addPage(HarPage page) {
            pages.add(page);
            return this;
        }

        public Builder withUsePrettyPrint(boolean usePrettyPrint) {
            this.usePrettyPrint = usePrettyPrint;
            return this;
        }

        public DefaultHarStreamWriter build() throws IOException {
            return new DefaultHarStreamWriter(outputFile, comment, creator, pages, usePrettyPrint);
        }
    }
}
