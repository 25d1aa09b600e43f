/*
 * Stand-in for the TuSDK photo-editing SDK's FilterManager, which no registry serves.
 * There are no filters here; TuSdk.checkFilterManager only tells the delegate the manager is ready.
 */
package org.lasque.tusdk.core.gpuimage.extend;

public class FilterManager {
    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }
}
