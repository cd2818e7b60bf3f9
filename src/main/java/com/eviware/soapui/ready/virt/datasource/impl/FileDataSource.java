/*
 * Turns a separator-delimited UTF-8 text file into column names and rows keyed by those names.
 * Each read opens the file again, so edits to the file show up on the next readColumnNames or
 * readRows call. Both reads split lines the same way through split, and the file path is also
 * reported as an export dependency.
 */
package com.eviware.soapui.ready.virt.datasource.impl;

import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.support.types.StringToStringMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rows of a delimited text file: the first line names the columns, every further non-empty line
 * is a row. A row with fewer values than columns leaves the rest empty.
 */
public class FileDataSource {

    public static final String TYPE = "File";
    public static final String DEFAULT_SEPARATOR = ",";

    private final String file;
    private final String separator;

    public FileDataSource(String file, String separator) {
        this.file = file;
        // A null or empty separator falls back to a comma, and that comma is what getSeparator
        // returns afterwards.
        this.separator = separator == null || separator.isEmpty() ? DEFAULT_SEPARATOR : separator;
    }

    public String getType() {
        return TYPE;
    }

    public String getFile() {
        return file;
    }

    public String getSeparator() {
        return separator;
    }

    public List<String> readColumnNames() throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            String header = reader.readLine();
            // An empty file has no header line and so yields no columns.
            return header == null ? new ArrayList<>() : split(header);
        }
    }

    public List<StringToStringMap> readRows() throws IOException {
        List<StringToStringMap> rows = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            String header = reader.readLine();
            if (header == null) {
                return rows;
            }
            List<String> columns = split(header);
            String line;
            while ((line = reader.readLine()) != null) {
                // Only truly empty lines are skipped; a line holding just separators still becomes
                // a row of empty values.
                if (line.isEmpty()) {
                    continue;
                }
                List<String> values = split(line);
                StringToStringMap row = new StringToStringMap();
                // The loop runs over the columns, so surplus values are dropped: with header
                // "a,b", the line "1,2,3" gives a=1, b=2 and the line "1" gives a=1, b="".
                for (int i = 0; i < columns.size(); i++) {
                    row.put(columns.get(i), i < values.size() ? values.get(i) : "");
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The file goes along when the project is exported.
     */
    public void addExternalDependencies(List<ExternalDependency> dependencies) {
        dependencies.add(new ExternalDependency(file, TYPE));
    }

    private List<String> split(String line) {
        // Pattern.quote makes the separator literal, so "|" or "." split on that character. The
        // limit -1 keeps trailing empty fields, so "x,y," gives three values.
        return Arrays.asList(line.split(Pattern.quote(separator), -1));
    }
}
