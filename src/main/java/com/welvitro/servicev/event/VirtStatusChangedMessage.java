/*
 * Immutable record saying that the virt with the given id started or stopped. The two factories
 * fix the status, so callers pass only the id.
 */
package com.welvitro.servicev.event;

import jakarta.validation.constraints.NotNull;

public record VirtStatusChangedMessage(
    @NotNull String id,
    @NotNull VirtStatus status)
    implements SvpMessage
{
  public static VirtStatusChangedMessage started(String id)
  {
    return new VirtStatusChangedMessage(id, VirtStatus.STARTED);
  }

  public static VirtStatusChangedMessage stopped(String id)
  {
    return new VirtStatusChangedMessage(id, VirtStatus.STOPPED);
  }

  public enum VirtStatus
  {
    STARTED, STOPPED,
  }
}
