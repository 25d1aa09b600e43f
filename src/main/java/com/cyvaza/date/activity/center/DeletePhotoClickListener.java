/*
 * Positive-button handler for the confirmation dialog from OwnerPhotoFragment.showDeleteDialog; a
 * click asks the fragment to delete whichever photo is currently selected.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

class DeletePhotoClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final OwnerPhotoFragment owner;

    DeletePhotoClickListener(OwnerPhotoFragment ownerphotoactivity)
    {
        this.owner = ownerphotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        owner.deleteSelectedPhoto();
    }
}
