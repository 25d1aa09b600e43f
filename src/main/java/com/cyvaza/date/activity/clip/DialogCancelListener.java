/*
 * Dialog button handler that cancels the dialog; unlike dismiss, cancel also triggers any cancel
 * listener set on that dialog.
 */
package com.cyvaza.date.activity.clip;

import android.content.DialogInterface;

class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final ImageFilterCropActivity activity;

  DialogCancelListener(ImageFilterCropActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
