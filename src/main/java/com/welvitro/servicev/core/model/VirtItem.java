/*
 * Describes one virt item as callers read and update it: title, description and icon, running
 * state, received, sent and error counters, timing, assertion summary, properties and data source
 * statuses. The two updateFrom methods refresh it. The default methods report support for data
 * sources and for every dispatch type unless an implementation overrides them.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.google.common.collect.ImmutableList;

import java.util.Map;

import javax.swing.Icon;

public interface VirtItem extends Releasable {
  /**
   * A fixed list of six entries; ImmutableList rejects any attempt to change it.
   */
  ImmutableList<String> SUPPORTED_DATA_SOURCES =
      ImmutableList.of(
          "Excel", "File", "Grid", "JDBC", "Data Connection", "Data Generator");

  String getTitle();

  void setTitle(String title);

  String getDescription();

  void setDescription(String description);

  boolean isRunning();

  long getReceived();

  long getSent();

  long getErrors();

  String getVirtID();

  Icon getIcon();

  void setIcon(Icon icon);

  boolean hasCoverage();

  String getUrl();

  AssertionSummaryContainer getVirtAssertionsSummary();

  Map<String, String> getVirtPropertiesMap();

  boolean isTitleEditable();

  Virt getVirt();

  void updateFrom(RemoteVirtState state);

  void updateFrom(VirtItem item);

  void updateTime();

  Map<String, DataSourceStatus> getDataSourceStatuses();

  long getStartTime();

  String getTime();

  String getLocation();

  boolean getAutoStart();

  default boolean supportsDataSources() {
    return true;
  }

  default boolean supportsDispatchType(final String dispatchTypeName) {
    return true;
  }

  /**
   * Delegates through getVirt().getGenericMockService(), so it throws NullPointerException if
   * either call returns null.
   */
  default String[] getCompleteAnalyticsStrings() {
    return getVirt().getGenericMockService().getCompleteAnalyticsStrings();
  }
}
