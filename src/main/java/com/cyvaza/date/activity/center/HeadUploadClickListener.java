/*
 * Positive-button handler for the upload dialog that opens after a cropped picture is decoded; it
 * sends the fragment's pending headBitmap to registerDataAccess for upload.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

class HeadUploadClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final OwnerPhotoFragment owner;

    HeadUploadClickListener(OwnerPhotoFragment ownerphotoactivity)
    {
        this.owner = ownerphotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if (owner.hasNewHead)
        {
            owner.showWaitingDialog(owner.context);
            owner.registerDataAccess.setHeadBm(owner.headBitmap);
            owner.registerDataAccess.uploadHeadPic("1");
            // Cleared so a second press on the reused dialog does not upload the same bitmap
            // again; only onPhotoPicked sets it back to true.
            owner.hasNewHead = false;
        }
    }
}
