package com.welvitro.servicev.core.model;

/**
 * What a virt produced for one dispatched request.
 */
public interface VirtResponse {
}
