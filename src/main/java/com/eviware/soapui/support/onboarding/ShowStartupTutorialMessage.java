package com.eviware.soapui.support.onboarding;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the start-up tutorial should be offered (for example once the licence manager that
 * opened at start has closed).
 */
public class ShowStartupTutorialMessage implements ReadyApiMessage
{
}
