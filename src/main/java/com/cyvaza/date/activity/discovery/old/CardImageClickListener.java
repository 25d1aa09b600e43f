package com.cyvaza.date.activity.discovery.old;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.entity.discovery.NearPeopleBean;

/**
 * A tap on a card's photo opens that user's profile. The result comes back to the fragment as
 * request 9001 (like state through OtherMain.isLiked, reported avatar, hidden user).
 */
class CardImageClickListener implements View.OnClickListener {
    final SingleMatchFragment.SingleCardAdapter adapter;
    final int position;

    CardImageClickListener(SingleMatchFragment.SingleCardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SingleMatchFragment fragment = adapter.getFragment();
        if (fragment.people == null || position >= fragment.people.size()) {
            return;
        }
        NearPeopleBean person = fragment.people.get(position);
        fragment.currentIndex = position;
        Intent intent = new Intent(fragment.getActivity(), OtherMain.class);
        intent.putExtra("isOwner", false);
        intent.putExtra("source", "searchsingle");
        intent.putExtra("uid", person.uid);
        intent.putExtra("nick", person.nickName);
        intent.putExtra("sex", person.sex);
        intent.putExtra("isBadHeadSuc", person.isBadHeadSuc);
        fragment.startActivityForResult(intent, 9001);
    }
}
