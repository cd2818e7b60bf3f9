package com.welvitro.ready.ui.toolbar;

import com.google.inject.Singleton;

/**
 * The one registry of the main toolbar's components, handed to the core when it is created.
 */
@Singleton
public class ReadyApiToolbarComponentRegistry {
}
