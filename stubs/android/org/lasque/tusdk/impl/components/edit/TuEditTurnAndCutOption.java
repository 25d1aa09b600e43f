/*
 * Stand-in for the TuSDK photo-editing SDK's TuEditTurnAndCutOption, which no registry serves.
 * Options of the cut step; fragment() makes the step that cuts to the size set here.
 */
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuEditTurnAndCutOption {
    private TuSdkSize cutSize;
    private boolean autoRemoveTemp;

    public void setCutSize(TuSdkSize cutSize) {
        this.cutSize = cutSize;
    }

    /** Kept; this stand-in leaves every file in place. */
    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    public TuEditTurnAndCutFragment fragment() {
        return new TuEditTurnAndCutFragment(cutSize);
    }
}
