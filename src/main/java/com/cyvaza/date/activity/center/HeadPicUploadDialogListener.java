/*
 * Dialog button handler that starts a head-picture upload: it shows upload progress on OwnerMain,
 * hands the stored headBitmap to registerDataAccess, requests the upload and then clears
 * isPhotoReady.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

import com.cyvaza.date.utils.NetworkUtils;

class HeadPicUploadDialogListener implements DialogInterface.OnClickListener {
    final OwnerMain owner;
    
    HeadPicUploadDialogListener(OwnerMain main) {
        this.owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!NetworkUtils.isNetworkAvailable(owner) && owner.isPhotoReady) {
            owner.showUploadProgress(owner);
            owner.registerDataAccess.setHeadBm(owner.headBitmap);
            owner.registerDataAccess.uploadHeadPic("0");
            // Clearing the flag after the request means a repeated click cannot send the same
            // photo again until something sets isPhotoReady true again.
            owner.isPhotoReady = false;
        }
    }

}
