/*
 * Bridges the image-editing component's finish callback back to ImageEditHelper. It passes the
 * result, error and fragment unchanged to showCutter.
 */
package com.cyvaza.date.activity.date.release;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

class ComponentFinishDelegate implements TuSdkComponent.TuSdkComponentDelegate {
    final ImageEditHelper outer;

    ComponentFinishDelegate(ImageEditHelper imageEditHelper) {
        this.outer = imageEditHelper;
    }

    @Override
    public void onComponentFinished(TuSdkResult tuSdkResult, Error error, TuFragment tuFragment) {

        this.outer.showCutter(tuSdkResult,error,tuFragment);
    }

}
