package com.welvitro.servicev.model.virt.merge.impl;

import com.eviware.soapui.ready.virt.rest.RestMockActionPro;
import com.welvitro.servicev.utils.DuplicateConditionalMatchDetector;

/**
 * Appends only the source items new to the target: items whose names are taken in the target
 * are left out (the target's items win), as are items the target has with the same content.
 */
public class AppendStrategy extends DetectedDuplicatesStrategy {

    public AppendStrategy(RestMockActionPro sourceVirtAction, RestMockActionPro targetVirtAction,
                          DuplicateConditionalMatchDetector duplicateDetector, Boolean move) {
        super(sourceVirtAction, targetVirtAction, duplicateDetector, move);
    }

    @Override
    protected boolean keepsRenamedItems() {
        return false;
    }
}
