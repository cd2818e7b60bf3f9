/*
 * Defines how a builder turns an uploaded project stream into a Virt. Each builder reports the
 * content types it accepts and whether a virt ID must be supplied. build and buildTemporarily take
 * the same inputs.
 */
package com.welvitro.virtserver.virt;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.Virt;

import java.io.InputStream;
import java.util.List;

public interface VirtBuilder {
    Virt build(InputStream projectFile, RemoteVirtState state, String suppliedId) throws Exception;

    Virt buildTemporarily(InputStream projectFile, RemoteVirtState state, String suppliedId) throws Exception;

    List<String> getContentTypes();

    boolean requiresVirtId();
}
