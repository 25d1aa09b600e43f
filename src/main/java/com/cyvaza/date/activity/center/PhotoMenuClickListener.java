/*
 * Routes a choice from the long-press photo menu: item 0 sets the selected photo as head picture,
 * 1 asks for delete confirmation, and 2 reopens the camera/gallery menu on the anchor view. Any
 * other index does nothing.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

class PhotoMenuClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final OwnerPhotoFragment owner;

    PhotoMenuClickListener(OwnerPhotoFragment ownerphotoactivity)
    {
        this.owner = ownerphotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        switch (i)
        {
        default:
            return;

        case 0:
            owner.setAsHeadPhoto();
            return;

        case 1:
            owner.showDeleteDialog();
            return;

        case 2:
            owner.activity.openContextMenu(owner.anchorView);
            break;
        }
    }
}
