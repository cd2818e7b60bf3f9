package com.welvitro.ready.slm.services;

/**
 * A client of one part of the SLM licence server's API.
 */
public interface Service {
}
