/*
 * Receives the filter-manager-ready callback that QDateApplication registers through
 * TuSdk.checkFilterManager. It keeps the application, but its callback does nothing.
 */
package com.cyvaza.date;

import org.lasque.tusdk.core.gpuimage.extend.FilterManager;

class FilterInitListener implements FilterManager.FilterManagerDelegate
{
  final QDateApplication application;

  FilterInitListener(QDateApplication paramQDateApplication)
  {
    this.application = paramQDateApplication;
  }

  @Override
  public void onFilterManagerInited(FilterManager manager)
  {
  }
}
