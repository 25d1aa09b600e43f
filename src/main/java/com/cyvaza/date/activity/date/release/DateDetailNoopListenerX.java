package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class DateDetailNoopListenerX implements DialogInterface.OnClickListener
{

    final DateDetail detail;

    DateDetailNoopListenerX(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
