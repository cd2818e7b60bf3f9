package com.welvitro.servicev.model.virt.merge.impl;

import com.eviware.soapui.ready.virt.rest.RestMockActionPro;
import com.welvitro.servicev.utils.DuplicateConditionalMatchDetector;

/**
 * Keeps the items of both actions: source items whose names are taken in the target are added
 * under new names; items the target already has with the same content are not added twice.
 */
public class KeepAllStrategy extends DetectedDuplicatesStrategy {

    public KeepAllStrategy(RestMockActionPro sourceVirtAction, RestMockActionPro targetVirtAction,
                           DuplicateConditionalMatchDetector duplicateDetector, Boolean move) {
        super(sourceVirtAction, targetVirtAction, duplicateDetector, move);
    }

    @Override
    protected boolean keepsRenamedItems() {
        return true;
    }
}
