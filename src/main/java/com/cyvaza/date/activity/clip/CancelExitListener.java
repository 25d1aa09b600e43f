/*
 * Dialog button handler that dismisses the dialog, sets result code 0 (RESULT_CANCELED) on the
 * crop activity and then finishes it.
 */
package com.cyvaza.date.activity.clip;

import android.content.DialogInterface;

class CancelExitListener
  implements DialogInterface.OnClickListener
{
  final ImageFilterCropActivity activity;

  CancelExitListener(ImageFilterCropActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.setResult(0);
    this.activity.finish();
  }
}
