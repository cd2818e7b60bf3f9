/*
 * Unchecked exception whose message comes from this class's message resources under one fixed key,
 * filled with engine name and language.
 */
package com.welvitro.servicev.core.model.impl.tcp.exceptions;

import com.eviware.soapui.support.MessageSupport;

public class ScriptEngineNotFoundException extends RuntimeException {

    public static final String SCRIPT_ENGINE_NOT_FOUND_MESSAGE_KEY = "ScriptEngineNotFoundException.Message";
    private static final MessageSupport messages = MessageSupport.getMessages(ScriptEngineNotFoundException.class);

    public ScriptEngineNotFoundException(String language, String engineName) {
        // Engine name goes before language here, the reverse of the constructor's parameters, so
        // the message text must expect that order.
        super(messages.get(SCRIPT_ENGINE_NOT_FOUND_MESSAGE_KEY, engineName, language));
    }
}
