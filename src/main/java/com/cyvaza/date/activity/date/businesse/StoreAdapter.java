/*
 * Binds store entries of a PackageDetailInfo to item_store_list rows for StoreList, showing name,
 * address, distance and a formatted sale price. getView inflates a row and stores its views in a
 * ViewHolder tag only when no convertView is offered; bindView then fills the row. A date type of
 * "211" appends a price-range text and hides the phone area. Tapping the phone area hands that
 * store's tel to StoreList.showTypeOneTip.
 */
package com.cyvaza.date.activity.date.businesse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter implements View.OnClickListener {

	class ViewHolder {

		TextView storeName;
		TextView storeLocation;
		ImageView onlineIcon;
		TextView distance;
		TextView money;
		Button telButton;
		ViewGroup telLayout;
		ImageView divider;
	}


	/**
	 * Owning activity; it supplies strings and inflater and receives phone taps from onClick.
	 */
	protected StoreList activity;
	/**
	 * Starts empty, so getCount is 0 before setItems is called.
	 */
	protected List<PackageDetailInfo> items = new ArrayList<PackageDetailInfo>();
	protected UserManager dataService;
	
	/**
	 * Compared only with "211"; any other value, including null, takes the plain layout.
	 */
	protected String dateType;
	
	public StoreAdapter(StoreList activity2) {
		this.activity = activity2;
		this.dataService = ServiceManager.getInstance(activity).getAccountManager();
	}

	private void bindView(View convertView, int position) {

		PackageDetailInfo info = items.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.storeName.setText(info.storeName);
		holder.storeLocation.setText(info.address);
		
		if ("211".equals(dateType)) {
			// For salePrice "88", String.format puts 88 into date_gift_money, and seat_price_range
			// is appended after it.
			holder.money.setText(String.format(activity.getString(R.string.date_gift_money), info.salePrice) + activity.getString(R.string.seat_price_range));
		} else {
			holder.money.setText(String.format(activity.getString(R.string.date_gift_money), info.salePrice));
		}
		holder.distance.setText(info.distance);

		// The row's info is kept as the tag so a click handler can recover the store without
		// knowing the position.
		holder.telButton.setTag(info);

		holder.telLayout.setTag(info);
		holder.telLayout.setOnClickListener(this);
		
		
		// Visibility is only set to GONE here, so rows are never made visible again by bindView.
		if ("211".equals(dateType)) {
			holder.telLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} 
	}

	public List<PackageDetailInfo> getItems() {
		return items;
	}

	public void setDateType(String dateType) {
		
		this.dateType = dateType;
	}
	

	/**
	 * Replaces the list reference; the caller must call notifyDataSetChanged, as StoreList does,
	 * for the rows to refresh.
	 */
	public void setItems(List<PackageDetailInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0; nothing in this adapter reads ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mContentView;
		// Only a fresh row gets a ViewHolder; a recycled convertView already carries one from this
		// branch.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContentView = inflater.inflate(R.layout.item_store_list, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.storeName = (TextView) mContentView.findViewById(R.id.text_store_name);
			holder.storeLocation = (TextView) mContentView.findViewById(R.id.text_store_locatoin);
			holder.distance = (TextView) mContentView.findViewById(R.id.text_distance);
			holder.money = (TextView) mContentView.findViewById(R.id.text_money);
			holder.onlineIcon = (ImageView) mContentView.findViewById(R.id.img_online);
			holder.telButton = (Button) mContentView.findViewById(R.id.button_telphone);
			holder.telLayout = (ViewGroup) mContentView.findViewById(R.id.button_telphone_layout);
			holder.divider = (ImageView) mContentView.findViewById(R.id.iv_divider);
			
			
			mContentView.setTag(holder);

		} else
			mContentView = convertView;

		bindView(mContentView, position);
		return mContentView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Only the phone layout registers this listener, in bindView, and its tag holds that row's
		// PackageDetailInfo.
		case R.id.button_telphone_layout:
			PackageDetailInfo info = (PackageDetailInfo) v.getTag();
			activity.showTypeOneTip(info.tel);
			break;
		default:
			break;

		}
	}
}
