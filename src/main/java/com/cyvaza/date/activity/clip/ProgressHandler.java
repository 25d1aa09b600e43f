/*
 * Handler that shows the crop activity's progress bar on message 0. On message 1 it first drops
 * pending 0 messages from the activity's handler, so a queued show cannot bring the bar back, and
 * then hides it.
 */
package com.cyvaza.date.activity.clip;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ProgressHandler extends Handler
{
  final ImageFilterCropActivity activity;

  ProgressHandler(ImageFilterCropActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      this.activity.progressBar.setVisibility(View.VISIBLE);
      break;
    case 1:
      this.activity.handler.removeMessages(0);
      this.activity.progressBar.setVisibility(View.INVISIBLE);
    }
  }
}
