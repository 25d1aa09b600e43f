/*
 * Save button of ClipActivity: maps the final frame from view coordinates to bitmap pixels and
 * returns the four edges as realleft, realtop, realright and realbottom with RESULT_OK.
 */
package com.cyvaza.date.activity.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

class ClipSaveListener implements View.OnClickListener{
    final ClipActivity activity;

    ClipSaveListener(ClipActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        RectF rectF = activity.clipView.getFinalPos();
        // Each edge is offset from the displayed image edge, then scaled by bitmap size over
        // displayed size. Example: displayed left 100 and right 500, bitmap width 800, frame left
        // 200 gives (200 - 100) * 800 / 400 = 200.
        float rleft = (rectF.left - activity.left) * activity.originalWidth / (activity.right - activity.left);
        float rright = (rectF.right - activity.left) * activity.originalWidth / (activity.right - activity.left);
        float rtop = (rectF.top - activity.top) * activity.originalHeight / (activity.bottom - activity.top);
        float rbottom = (rectF.bottom - activity.top) * activity.originalHeight / (activity.bottom - activity.top);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putFloat("realleft", rleft);
        bundle.putFloat("realtop", rtop);
        bundle.putFloat("realright", rright);
        bundle.putFloat("realbottom", rbottom);
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
