/*
 * Static helpers that find a signature, conditional match or response in a REST action's
 * configuration by name, and add renamed copies of signatures and matches to a target
 * configuration. Each lookup walks its list in order and returns the first item whose name equals
 * the given one, or null when none does.
 */
package com.welvitro.servicev.model.virt.merge.impl;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;

import java.util.List;

/**
 * Looks up the conditional match parts of a REST action's configuration by name.
 */
final class ConditionalMatchItems {

    private ConditionalMatchItems() {
    }

    static ConditionalMatchSignatureModelConfig signature(RESTMockActionConfig config, String name) {
        return find(config.getSignatureList(), name);
    }

    static ConditionalMatchModelConfig match(RESTMockActionConfig config, String name) {
        return find(config.getConditionalMatchList(), name);
    }

    static RESTMockResponseConfig response(RESTMockActionConfig config, String name) {
        for (RESTMockResponseConfig response : config.getResponseList()) {
            if (response.getName() != null && response.getName().equals(name)) {
                return response;
            }
        }
        return null;
    }

    private static <T> T find(List<T> items, String name) {
        for (T item : items) {
            // The list's element type is not checked: an item that is neither a match nor a
            // signature config throws ClassCastException, so only signature and match lists are
            // passed in.
            String itemName = item instanceof ConditionalMatchModelConfig ? ((ConditionalMatchModelConfig) item).getName()
                    : ((ConditionalMatchSignatureModelConfig) item).getName();
            // A null item name never matches, even when the name looked up is null.
            if (itemName != null && itemName.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds a copy of a signature under the given name.
     */
    static void addSignature(RESTMockActionConfig target, ConditionalMatchSignatureModelConfig source, String name) {
        ConditionalMatchSignatureModelConfig copy = target.addNewSignature();
        // set copies the whole source content, name included, so setName must come after it or the
        // source name would stay.
        copy.set(source);
        copy.setName(name);
    }

    /**
     * Adds a copy of a match under the given name, pointing at the given signature and response.
     */
    static void addMatch(RESTMockActionConfig target, ConditionalMatchModelConfig source, String name, String signature, String response) {
        ConditionalMatchModelConfig copy = target.addNewConditionalMatch();
        // set runs first so the name, signature and response given here overwrite the ones copied
        // from the source match.
        copy.set(source);
        copy.setName(name);
        copy.setSignature(signature);
        copy.setResponse(response);
    }
}
