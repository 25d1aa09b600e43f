/*
 * Handles results posted back to the evaluation detail screen. Every message first closes the
 * waiting dialog. A -1 then shows a network error toast, and an 11 stores the DateFinishBean from
 * msg.obj on the activity and binds it.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.utils.ToastUtils;

class EvaluationDataHandler extends Handler
{
    /** 当前界面对象 */
    final EvaluationDetailActivity activity;

    /** 构造函数 */
    EvaluationDataHandler(EvaluationDetailActivity ac)
    {
        this.activity = ac;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // 取消waiting
        activity.dismissWaitingDialog();

        switch (msg.what)
        {
            case -1:
                // 提示网络错误
                ToastUtils.show(activity.context, R.drawable.icon_tip_toast_net_error,
                        activity.context.getString(R.string.tip_toast_net_error));
            break;

            case 11:
            {
                // 获取已点评数据
                activity.evaluationBean = (DateFinishBean) msg.obj;

                // A null msg.obj leaves evaluationBean null and skips bindData, so the
                // goods-detail click keeps doing nothing.
                if (activity.evaluationBean != null)
                {
                    // 绑定数据
                    activity.bindData();
                }
            }
            break;

            default:
            break;
        }

        super.handleMessage(msg);
    }
}
