/*
 * Reads data-source rows from a UTF-8 text file whose path is expanded in the run's context. load
 * takes the settings, prepare opens the file and drops the header line when asked, and getNextRow
 * returns the next non-blank line split on the separator. finish closes the reader. getNextRow
 * needs prepare to have run. Example: with separator "," and trim on, the line "a, b," gives a, b
 * and an empty value.
 */
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;
import com.welvitro.ready.core.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

/**
 * Rows from a text file, one per line, the values split by a separator (a comma unless set);
 * empty lines are skipped and the first line may be a header.
 */
public class FileDataSource extends AbstractDataSource {
    public static final String TYPE = "File";

    private String fileName;
    private String separator;
    private boolean skipFirstLine;
    private boolean trim;
    private BufferedReader reader;

    public FileDataSource() {
        super(TYPE);
    }

    @Override
    protected void load(XmlObjectConfigurationReader config) {
        // Defaults: no file, a comma separator, no header skipping, trimming on.
        fileName = config.readString("file", "");
        separator = config.readString("separator", ",");
        skipFirstLine = config.readBoolean("skipFirstLine", false);
        trim = config.readBoolean("trim", true);
    }

    /**
     * Opens the file, its name expanded in the run's context.
     */
    @Override
    public void prepare(TestCaseRunner runner, TestCaseRunContext context) throws IOException {
        reader = Files.newBufferedReader(Path.of(PropertyExpander.expandProperties(context, fileName)), StandardCharsets.UTF_8);
        if (skipFirstLine) {
            // The header line is dropped even when it is blank; an empty file simply yields no
            // rows.
            reader.readLine();
        }
    }

    @Override
    public String[] getNextRow(TestCaseRunner runner, TestCaseRunContext context) throws IOException {
        String line = reader.readLine();
        // isBlank skips lines of only whitespace as well as empty ones.
        while (line != null && line.isBlank()) {
            line = reader.readLine();
        }
        if (line == null) {
            return null;
        }
        // Pattern.quote makes the separator literal, so characters such as a pipe or dot split as
        // plain text; the limit -1 keeps trailing empty values.
        String[] values = line.split(Pattern.quote(separator), -1);
        if (trim) {
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i].trim();
            }
        }
        return values;
    }

    @Override
    public void finish(TestCaseRunner runner, TestCaseRunContext context) {
        // A second call, or a call without prepare, does nothing, since the reader is checked and
        // then cleared.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // A close failure is only logged, so finish never throws.
                Logging.logError(e);
            }
            reader = null;
        }
    }
}
