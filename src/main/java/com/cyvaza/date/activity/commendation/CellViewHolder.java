/*
 * Holds the three views of one grid cell, filled by CommendationViewFactory.
 */
package com.cyvaza.date.activity.commendation;

import android.view.View;
import android.widget.ImageView;

public class CellViewHolder {

    // 整个格子
    public View layout;

    // 格子里面的图片
    public ImageView photo;

    // 约会类型的图标
    public ImageView dateTypeIcon;
}
