/*
 * Opens the detail screen of a finished date when its detail button is clicked, choosing both the
 * screen and the id extra by the bean's main type.
 */
package com.cyvaza.date.ownerdate;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;

/**
 * 已完成列表查看约会详情
 */
class DateDetailClickListener implements View.OnClickListener {
    final DateFinishBean bean;
    final OwnerDateAdapter adapter;

    DateDetailClickListener(OwnerDateAdapter adapter, DateFinishBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // 点击约会详情
        Intent intent;
        // Main type 0 opens DateDetail with the id under "mid". Any other value opens
        // GiftBookDetail with it under "g_id". Both send the id as a string.
        if (bean.getDateMainType() == 0) {
            // 普通约会类型
            intent = new Intent(adapter.context, DateDetail.class);
            intent.putExtra("mid", String.valueOf(bean.getDateId()));
        } else {// 预约单
            intent = new Intent(adapter.context, GiftBookDetail.class);
            intent.putExtra("g_id", String.valueOf(bean.getDateId()));
        }
        // Both branches also pass the publisher's sex.
        intent.putExtra("pubSex", bean.getDatePublishSex());
        adapter.context.startActivity(intent);
    }

}
