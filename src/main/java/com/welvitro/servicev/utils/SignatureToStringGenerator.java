/*
 * Builds a string key from a conditional-match signature so that two signatures can be compared
 * for equal content regardless of the order of their headers or body items. The key joins the
 * sorted header names with a chain of body-item hash codes, taken depth-first over items and their
 * children, with each level sorted.
 */
package com.welvitro.servicev.utils;

import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ComparableConditionalMatchSignatureBodyItemModelConfig;

import java.util.List;

public class SignatureToStringGenerator {

    private SignatureToStringGenerator() {
    }

    public static String convertToStringForEqualsComparison(ConditionalMatchSignatureModelConfig signatureModelConfig) {
        // For example, headers B and A with one body item holding one child give
        // Headers_A_B_Body_<item hash>_<child hash>. Only the headers' names enter the key.
        return "Headers_" + getHeadersFromSignature(signatureModelConfig) + "_Body" + getBodyFromSignature(signatureModelConfig);
    }

    private static String getHeadersFromSignature(ConditionalMatchSignatureModelConfig signature) {
        return String.join("_", signature.getHeaderList().stream()
                .map(ConditionalMatchSignatureHeaderModelConfig::getName)
                .sorted()
                .toList());
    }

    private static String getBodyFromSignature(ConditionalMatchSignatureModelConfig signature) {
        String bodyHash = "";
        // Sorting through the Comparable wrapper makes the key independent of the order of items
        // in the signature.
        List<ConditionalMatchSignatureBodyItemModelConfig> bodyItems = getSortedItemList(signature.getBodyItemList());
        for (ConditionalMatchSignatureBodyItemModelConfig item : bodyItems) {
            bodyHash = getHashForSignatureBody(item, bodyHash);
        }
        return bodyHash;
    }

    private static List<ConditionalMatchSignatureBodyItemModelConfig> getSortedItemList(List<ConditionalMatchSignatureBodyItemModelConfig> list) {
        return list.stream()
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::new)
                .sorted()
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::bodyItemModelConfig)
                .toList();
    }

    private static String getHashForSignatureBody(ConditionalMatchSignatureBodyItemModelConfig item, String bodyHash) {
        // Each item appends its wrapper hash code, and then its sorted children are appended
        // recursively before the next sibling, giving a pre-order chain. Two signatures therefore
        // match when their header names and this chain of hash codes agree.
        String childHash = bodyHash + "_" + new ComparableConditionalMatchSignatureBodyItemModelConfig(item).hashCode();
        List<ConditionalMatchSignatureBodyItemModelConfig> childItems = getSortedItemList(item.getChildList());
        for (ConditionalMatchSignatureBodyItemModelConfig child : childItems) {
            childHash = getHashForSignatureBody(child, childHash);
        }
        return childHash;
    }
}
