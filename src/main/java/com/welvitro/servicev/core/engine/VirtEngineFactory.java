package com.welvitro.servicev.core.engine;

/**
 * Plug-in point for protocol engines that are not bound in the core module: the SvpEngine asks
 * every registered factory for one engine.
 */
public interface VirtEngineFactory {

    VirtEngine buildProtocolEngine();
}
