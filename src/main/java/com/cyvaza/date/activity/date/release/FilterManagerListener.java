/*
 * TuSdk filter manager delegate bound to a ShareLife screen. Its initialisation callback is empty,
 * so the manager's readiness triggers nothing here.
 */
package com.cyvaza.date.activity.date.release;

import org.lasque.tusdk.core.gpuimage.extend.FilterManager;

class FilterManagerListener implements FilterManager.FilterManagerDelegate {

    final ShareLife life;

    FilterManagerListener(ShareLife life) {

        this.life = life;
    }

    @Override
    public void onFilterManagerInited(FilterManager manager) {
    }

}
