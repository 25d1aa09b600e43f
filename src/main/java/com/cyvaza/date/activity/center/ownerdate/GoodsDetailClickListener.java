/*
 * Opens a detail screen for the goods behind the evaluation loaded into the activity's
 * evaluationBean, and does nothing until that bean has been set. The goods type picks the target:
 * "207" opens GiftDetail, and any other type opens BusinessesDetail. Ids are passed as strings.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;

class GoodsDetailClickListener implements View.OnClickListener// 活动详情
{
    /** 当前界面对象 */
    final EvaluationDetailActivity activity;

    /** 构造函数 */
    GoodsDetailClickListener(EvaluationDetailActivity ac)
    {
        this.activity = ac;
    }

    @Override
    public void onClick(View arg0)
    {
        if (activity.evaluationBean == null)
        {
            return;
        }
        // equals is called on the goods type itself, so the type string must be non-null. "207"
        // goes to the gift screen with only activeId and storeId.
        if (activity.evaluationBean.getGoodsType().equals("207"))
        {
            // 礼物详情页面
            Intent intent = new Intent(activity, GiftDetail.class);
            intent.putExtra("activeId", String.valueOf(activity.evaluationBean.getGoodsId()));
            intent.putExtra("storeId", String.valueOf(activity.evaluationBean.getStoreId()));

            activity.startActivity(intent);
        }
        else
        {
            // Every other goods type goes here, and the type travels as act_type so the business
            // screen knows which kind it is showing, e.g. a type of "100" gives act_type "100".
            Intent intent = new Intent(activity, BusinessesDetail.class);
            intent.putExtra("activeId", String.valueOf(activity.evaluationBean.getGoodsId()));
            intent.putExtra("act_type", String.valueOf(activity.evaluationBean.getGoodsType()));
            intent.putExtra("storeId", String.valueOf(activity.evaluationBean.getStoreId()));

            activity.startActivity(intent);
        }
    }
}
