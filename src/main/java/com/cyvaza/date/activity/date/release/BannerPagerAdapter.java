/*
 * Supplies the pages of the DateReleaseList advert banner from the list's shared adItems. Each
 * page is a freshly inflated image view whose picture is loaded through the list's resourceHelper.
 * With two or more ads the count is made effectively endless, so the auto-scrolling pager can keep
 * moving forward. Positions are folded back onto the list with a modulo.
 */
package com.cyvaza.date.activity.date.release;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.date.R;

class BannerPagerAdapter extends PagerAdapter {

    final DateReleaseList list;

    BannerPagerAdapter(DateReleaseList list) {
        this.list = list;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for every page; the view is not recycled.
        View convertView = createAdView(container);
        DateReleaseList.ViewHolder holder = (DateReleaseList.ViewHolder) convertView.getTag();
        // The same modulo wrap as in the click listener. Position 5 over 2 ads shows ad 1.
        list.resourceHelper.displayImage(holder.imageView, list.adItems.get(position % list.adItems.size()).getImageUrl());
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One ad, or none, gives the real size so that a single banner does not scroll. Two or
        // more give Integer.MAX_VALUE, so the pager can loop without end.
        return list.adItems.size() > 1 ? Integer.MAX_VALUE : list.adItems.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        // instantiateItem returns the page view itself as its key, so identity with the view is
        // the match.
        return arg0.equals(arg1);
    }

    @Override
    public int getItemPosition(Object object) {
        list.logger.info("------         getItemPosition       ------");
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, which is how a new ad list replaces the old images.
        return POSITION_NONE;
    }


    private View createAdView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) list.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.item_release_list_ad, parent, false);
        // ViewHolder is an inner class of DateReleaseList, so it needs an enclosing instance.
        DateReleaseList.ViewHolder holder = list.new ViewHolder();

        holder.imageView = (ImageView) convertView.findViewById(R.id.iv_view_pager_ad);
        convertView.setTag(holder);
        return convertView;
    }
}
