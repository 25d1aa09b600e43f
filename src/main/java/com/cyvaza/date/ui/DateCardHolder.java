/*
 * Fills a profile card with a row of up to eight photos and two summary sections, one for dates
 * the user started and one for finished dates. Each section shows a count, a goods name, a price
 * and a picture, or an empty-state tip. Callers construct it with a context, set the photo wall
 * width, then call bindViews to look up every child view and size the photos. setImageLoader must
 * run before any bind method that loads an image. bindPhotos first sets visibility through
 * showPhotoCount, then loads each shown photo with its own RetryImageListener, which reloads
 * failed images through the same shared loader.
 */
package com.cyvaza.date.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 交友卡片
 *
 */
public class DateCardHolder {

    /**
     * 照片墙：RelativeLayout
     */
    private RelativeLayout photoWall;
    /**
     * Eight photo slots filled left to right by bindPhotos; slot N shows photo index N-1 and is
     * hidden when the user has fewer than N photos.
     */
    public ImageView photo1;
    public ImageView photo2;
    public ImageView photo3;
    public ImageView photo4;
    public ImageView photo5;
    public ImageView photo6;
    public ImageView photo7;
    public ImageView photo8;

    /**
     * 发起交友：RelativeLayout
     */
    public RelativeLayout sponsorSection;
    /**
     * Sponsor section views: the count text, a container shown when a date exists, a tip shown
     * instead when there is none, and the goods name, price and picture inside the container.
     */
    public TextView sponsorCount;
    public RelativeLayout sponsorDataView;
    public TextView sponsorEmptyTip;
    public TextView sponsorStoreName;
    public TextView sponsorStorePrice;
    public ImageView sponsorImage;

    /**
     * 完成交友:RelativeLayout
     */
    public RelativeLayout finishSection;
    /**
     * Finish section views, laid out the same way as the sponsor views above.
     */
    public TextView finishCount;
    public RelativeLayout finishDataView;
    public TextView finishEmptyTip;
    public TextView finishStoreName;
    public TextView finishStorePrice;
    public ImageView finishImage;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 动态宽度
     */
    private int photoWallWidth;

    /**
     * 图片加载器
     */
    private ImageLoader imageLoader;

    /**
     * Keeps the context for dp conversion and string lookups; no views are bound until bindViews
     * runs.
     */
    public DateCardHolder(Context context) {
        this.context = context;

    }

    /**
     * 设置照片墙宽度
     *
     * @param width
     */
    public void setPhotoWallWidth(int width) {
        // Width in pixels read by layoutPhotos, which runs only inside bindViews, so it must be
        // set before bindViews to take effect.
        this.photoWallWidth = width;
    }

    /**
     * 计算图片尺寸
     */
    private void layoutPhotos() {

        // Each of the eight photos gets a 1dp left margin, so 4 × 2 = 8dp of the wall width is set
        // aside before the rest is split into eight equal squares.
        int slot = 4;
        int basePadding = 2;

        // Example: a 720px wall where 8dp converts to 16px gives (720 - 16) / 8 = 88px per side;
        // integer division drops any remainder.
        int size = (photoWallWidth - CommonUtils2.dpToPx(context, slot * basePadding)) / 8;
        // One shared LayoutParams object is applied to all eight slots, so every photo gets the
        // same size and margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = CommonUtils2.dpToPx(context, 1);
        photo1.setLayoutParams(params);
        photo2.setLayoutParams(params);
        photo3.setLayoutParams(params);
        photo4.setLayoutParams(params);
        photo5.setLayoutParams(params);
        photo6.setLayoutParams(params);
        photo7.setLayoutParams(params);
        photo8.setLayoutParams(params);
    }

    /**
     * 绑定视图
     */
    public void bindViews(View root, boolean showingMyHome) {

        // 照片墙
        photoWall = (RelativeLayout) root.findViewById(R.id.rl_photo_wall);
        photo1 = (ImageView) root.findViewById(R.id.img_photo1);
        photo2 = (ImageView) root.findViewById(R.id.img_photo2);
        photo3 = (ImageView) root.findViewById(R.id.img_photo3);
        photo4 = (ImageView) root.findViewById(R.id.img_photo4);
        photo5 = (ImageView) root.findViewById(R.id.img_photo5);
        photo6 = (ImageView) root.findViewById(R.id.img_photo6);
        photo7 = (ImageView) root.findViewById(R.id.img_photo7);
        photo8 = (ImageView) root.findViewById(R.id.img_photo8);

        // 我发起的交友
        sponsorSection = (RelativeLayout) root.findViewById(R.id.view_sponsor_date);

        sponsorCount = (TextView) root.findViewById(R.id.tv_sponsor_count);

        sponsorDataView = (RelativeLayout) root.findViewById(R.id.rl_sponsor_has_data_view);
        sponsorEmptyTip = (TextView) root.findViewById(R.id.tv_sponsor_no_data_tip);

        sponsorStoreName = (TextView) root.findViewById(R.id.tv_sponsor_store_name);
        sponsorStorePrice = (TextView) root.findViewById(R.id.tv_sponsor_store_price);
        sponsorImage = (ImageView) root.findViewById(R.id.iv_sponsor_good_img);

        // 已完成的
        finishSection = (RelativeLayout) root.findViewById(R.id.view_finish_date);

        finishCount = (TextView) root.findViewById(R.id.tv_finish_count);

        finishDataView = (RelativeLayout) root.findViewById(R.id.rl_finish_has_data_view);
        finishEmptyTip = (TextView) root.findViewById(R.id.tv_finish_no_data_tip);

        finishStoreName = (TextView) root.findViewById(R.id.tv_finish_store_name);
        finishStorePrice = (TextView) root.findViewById(R.id.tv_finish_store_price);
        finishImage = (ImageView) root.findViewById(R.id.iv_finish_good_img);

        // Sizing runs last because it needs every photo view found above.
        layoutPhotos();
    }

    /**
     * 绑定我的已完成交友信息
     */
    public void bindFinishDate(DateFinishBean dateInfo, int sya, UserInfo user) {

        // Non-null data makes the section clickable and swaps the tip for the data view; the count
        // shown is the sya argument, and the price is the currency symbol string, a space and
        // getGoodsPrice.
        if (dateInfo != null) {
            finishSection.setClickable(true);
            finishEmptyTip.setVisibility(View.GONE);
            finishDataView.setVisibility(View.VISIBLE);

            finishCount.setText(String.valueOf(sya));

            finishStoreName.setText(dateInfo.getGoodsName());
            finishStorePrice.setText(context.getString(R.string.rmb_symbol) + " " + dateInfo.getGoodsPrice());

            // Relies on setImageLoader having been called, since imageLoader is used here without
            // a null check.
            imageLoader.load(finishImage, dateInfo.getGoodsPic());
        } else {
            // With no data the section is not clickable, the count reads 0 whatever sya is, and
            // the fixed no-data tip is shown.
            finishSection.setClickable(false);
            finishDataView.setVisibility(View.GONE);
            finishEmptyTip.setVisibility(View.VISIBLE);

            finishCount.setText(String.valueOf(0));
            finishEmptyTip.setText(R.string.person_center_finishdate_no_data_tip);
        }
    }

    /**
     * 绑定发起交友信息
     */
    public void bindSponsorDate(OwnerDateBean owndata, int sya, UserInfo user, boolean isMe) {

        // Same pattern as bindFinishDate, but the price comes from getDatePrice and the section's
        // clickability is left unchanged.
        if (owndata != null) {
            sponsorEmptyTip.setVisibility(View.GONE);
            sponsorDataView.setVisibility(View.VISIBLE);

            sponsorCount.setText(String.valueOf(sya));

            sponsorStoreName.setText(owndata.getGoodsName());
            sponsorStorePrice.setText(context.getString(R.string.rmb_symbol) + " " + owndata.getDatePrice());

            imageLoader.load(sponsorImage, owndata.getGoodsPic());
        } else {
            sponsorDataView.setVisibility(View.GONE);
            sponsorEmptyTip.setVisibility(View.VISIBLE);

            // The count is forced to 0 regardless of sya.
            sponsorCount.setText(String.valueOf(0));

            // For another user's profile the tip is picked by sex: "1" selects the girl-worded
            // string and any other value the boy-worded one, with the nickname formatted in; user
            // and user.sex must be non-null on this path. Viewing your own profile reuses the
            // finished-date no-data tip.
            if (!isMe) {
                int tipId = user.sex.equals("1") ? R.string.other_Sponsor_date_tv_msg_girl : R.string.other_Sponsor_date_tv_msg_boy;
                sponsorEmptyTip.setText(String.format(context.getString(tipId), user.nickName));
            } else {
                sponsorEmptyTip.setText(R.string.person_center_finishdate_no_data_tip);
            }
        }
    }

    /**
     * 绑定图片
     *
     * @param user
     */
    public void bindPhotos(UserInfo user) {
        // Visibility is set before loading so that slots beyond the photo count are hidden even if
        // an earlier bind showed them.
        showPhotoCount(user.photos.size());
        // Each case loads the first N photos into the first N slots, and the default case covers
        // eight or more, so photos past index 7 are never shown. Example: 3 photos fill photo1 to
        // photo3 while showPhotoCount hides photo4 to photo8.
        switch (user.photos.size()) {
            case 0:
                // 没有照片，照片墙已隐藏
                break;
            case 1:
                // A new listener for each load keeps the retry counts separate for each slot.
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                break;
            case 2:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                break;
            case 3:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                imageLoader.load(photo3, user.photos.get(2).url, new RetryImageListener());
                break;
            case 4:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                imageLoader.load(photo3, user.photos.get(2).url, new RetryImageListener());
                imageLoader.load(photo4, user.photos.get(3).url, new RetryImageListener());
                break;
            case 5:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                imageLoader.load(photo3, user.photos.get(2).url, new RetryImageListener());
                imageLoader.load(photo4, user.photos.get(3).url, new RetryImageListener());
                imageLoader.load(photo5, user.photos.get(4).url, new RetryImageListener());
                break;
            case 6:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                imageLoader.load(photo3, user.photos.get(2).url, new RetryImageListener());
                imageLoader.load(photo4, user.photos.get(3).url, new RetryImageListener());
                imageLoader.load(photo5, user.photos.get(4).url, new RetryImageListener());
                imageLoader.load(photo6, user.photos.get(5).url, new RetryImageListener());
                break;
            case 7:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                imageLoader.load(photo3, user.photos.get(2).url, new RetryImageListener());
                imageLoader.load(photo4, user.photos.get(3).url, new RetryImageListener());
                imageLoader.load(photo5, user.photos.get(4).url, new RetryImageListener());
                imageLoader.load(photo6, user.photos.get(5).url, new RetryImageListener());
                imageLoader.load(photo7, user.photos.get(6).url, new RetryImageListener());
                break;
            default:
                imageLoader.load(photo1, user.photos.get(0).url, new RetryImageListener());
                imageLoader.load(photo2, user.photos.get(1).url, new RetryImageListener());
                imageLoader.load(photo3, user.photos.get(2).url, new RetryImageListener());
                imageLoader.load(photo4, user.photos.get(3).url, new RetryImageListener());
                imageLoader.load(photo5, user.photos.get(4).url, new RetryImageListener());
                imageLoader.load(photo6, user.photos.get(5).url, new RetryImageListener());
                imageLoader.load(photo7, user.photos.get(6).url, new RetryImageListener());
                imageLoader.load(photo8, user.photos.get(7).url, new RetryImageListener());
                break;
        }
    }

    /**
     * Must be called before bindPhotos, or before bindFinishDate or bindSponsorDate with data,
     * since they call the loader without a null check.
     */
    public void setImageLoader(ImageLoader imageLoader2) {
        this.imageLoader = imageLoader2;
    }

    /**
     * 显示图片
     *
     * @param photoSize
     */
    public void showPhotoCount(int photoSize) {
        // The wall is restored first so that a card which previously had zero photos can show
        // photos again; case 0 then hides it.
        if (photoWall.getVisibility() == View.GONE) {
            photoWall.setVisibility(View.VISIBLE);
        }

        // Each case shows slots 1 to N and hides the rest; the default shows all eight and covers
        // any count above seven.
        switch (photoSize) {
            case 0:
                photoWall.setVisibility(View.GONE);
                photo1.setVisibility(View.GONE);
                photo2.setVisibility(View.GONE);
                photo3.setVisibility(View.GONE);
                photo4.setVisibility(View.GONE);
                photo5.setVisibility(View.GONE);
                photo6.setVisibility(View.GONE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 1:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.GONE);
                photo3.setVisibility(View.GONE);
                photo4.setVisibility(View.GONE);
                photo5.setVisibility(View.GONE);
                photo6.setVisibility(View.GONE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 2:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.GONE);
                photo4.setVisibility(View.GONE);
                photo5.setVisibility(View.GONE);
                photo6.setVisibility(View.GONE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 3:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                photo4.setVisibility(View.GONE);
                photo5.setVisibility(View.GONE);
                photo6.setVisibility(View.GONE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 4:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                photo4.setVisibility(View.VISIBLE);
                photo5.setVisibility(View.GONE);
                photo6.setVisibility(View.GONE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 5:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                photo4.setVisibility(View.VISIBLE);
                photo5.setVisibility(View.VISIBLE);
                photo6.setVisibility(View.GONE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 6:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                photo4.setVisibility(View.VISIBLE);
                photo5.setVisibility(View.VISIBLE);
                photo6.setVisibility(View.VISIBLE);
                photo7.setVisibility(View.GONE);
                photo8.setVisibility(View.GONE);
                break;
            case 7:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                photo4.setVisibility(View.VISIBLE);
                photo5.setVisibility(View.VISIBLE);
                photo6.setVisibility(View.VISIBLE);
                photo7.setVisibility(View.VISIBLE);
                photo8.setVisibility(View.GONE);
                break;
            default:
                photo1.setVisibility(View.VISIBLE);
                photo2.setVisibility(View.VISIBLE);
                photo3.setVisibility(View.VISIBLE);
                photo4.setVisibility(View.VISIBLE);
                photo5.setVisibility(View.VISIBLE);
                photo6.setVisibility(View.VISIBLE);
                photo7.setVisibility(View.VISIBLE);
                photo8.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 重试
     */
    class RetryImageListener implements ImageLoadingListener {

        /**
         * retrying marks that the retry budget is spent, and retryCount counts the reloads already
         * issued; one instance follows one image across its reloads because it passes itself to
         * each load.
         */
        boolean retrying = false;

        int retryCount = 0;

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        }

        @Override
        public void onLoadingFailed(String uri, View view, FailReason arg2) {
            // Trace: failures one and two reload, with retryCount going from 0 to 1 and then to 2;
            // failure three sees retryCount 2, sets retrying and reloads a third time; failure
            // four shows the loading placeholder and resets retrying.
            if (!retrying) {
                if (retryCount >= 2) {
                    retrying = true;
                }
                retryCount++;
                // The cast holds because every load in this class that uses this listener targets
                // an ImageView photo slot.
                imageLoader.load((ImageView) view, uri, this);
            } else {
                ((ImageView) view).setImageResource(R.drawable.icon_loading_img);
                retrying = false;
            }
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }
    };
}
