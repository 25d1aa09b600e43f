/*
 * Activity that lists the stores of one package and returns the chosen one. onCreate reads actType
 * from the intent and builds the views and adapter. It then takes the PackageDetailInfo kept under
 * "store_list" in the "store_list" cache and shows its store list and count. Selecting a row
 * returns that store's storeId with result code 3009 and finishes. A phone tap goes through
 * showTypeOneTip, which dials directly or offers several numbers in a BottomPopWindow.
 */
package com.cyvaza.date.activity.date.businesse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.widget.MyListView;
import com.cyvaza.date.widget.popupwindow.BottomPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;
import com.cyvaza.date.widget.popupwindow.PopCell;

import java.util.ArrayList;
import java.util.List;

public class StoreList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnItemSelectedListener {
	
	protected Button backButton;
	protected Context context;
	protected TextView storeCountText;
	protected MyListView storeListView;

	protected StoreAdapter adapter;
	protected ActivityStack activityStack = ActivityStack.getInstance(this);
	
	private CacheRegistry dataService;
	private Cache cache;
	
	private String actType;

	@Override
	public void dismiss() {

	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		storeCountText = (TextView) findViewById(R.id.text_store_count);

		// initView runs after onCreate reads actType, so setDateType gets the intent value instead
		// of null.
		adapter = new StoreAdapter(this);
		adapter.setDateType(actType);
		storeListView = (MyListView) findViewById(R.id.date_store_list);
		storeListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		findViewById(R.id.rl_bt_back).setOnClickListener(this);
		storeListView.setOnItemClickListener(this);
	}

	/**
	 * Dials the selected cell's name directly as a tel: URI with ACTION_CALL.
	 */
	@Override
	public void onChangeValue(int id, OptionCell cell) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ cell.name));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bt_back:
		// Both back controls finish without setResult, so the caller gets RESULT_CANCELED and no
		// storeId.
		case R.id.button_back:
			this.finish();
			break;
		case R.id.button_telphone:
			PackageDetailInfo info = (PackageDetailInfo) v.getTag();

			showTypeOneTip(info.tel);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		// Pushed here and removed in onDestroy, so ActivityStack holds this screen only while it
		// exists.
		activityStack.push(this);
		this.context = this;
		this.dataService = ServiceManager.getInstance(context).getCacheRegistry();
		this.cache = dataService.getCache("store_list");
		
		// Read before initView, which hands it to the adapter.
		actType = getIntent().getStringExtra("actType");
		
		initView();
		initListener();
		
		// A missing cache entry or a null store list leaves the list empty and the count text as
		// laid out.
		PackageDetailInfo info = (PackageDetailInfo) cache.get("store_list");
		if(info != null){
			List<PackageDetailInfo> startList = info.getStoreList();
			if (startList != null) {
				storeCountText.setText(String.format(getString(R.string.date_store_count), startList.size()));
				adapter.setItems(startList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		activityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		
		// The view position is one ahead of the adapter index, so the row at position 1 maps to
		// the first item.
		String storeId = adapter.getItems().get(position - 1).storeId;
		
		Intent intent = new Intent();
		intent.putExtra("storeId", storeId);
		// The caller must check for result code 3009; the store id travels in the "storeId" extra.
		this.setResult(3009, intent);
		
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A number with "-" or "/" is split into a prefix, "-", then one or more "/"-separated locals,
	 * and text after the first space is dropped. "010-1234/5678 x" offers 0101234 and 0105678 in a
	 * popup, while "010-1234" dials 0101234 directly. Input with "/" but no "-" has no prefix, so
	 * "1234/5678" offers 1234 and 5678.
	 */
	public void showTypeOneTip(String tel) {
		logger.warn(tel);

		try {
			String[] temp = null;

			if (tel.contains("-") || tel.contains("/")) {
				String[] subs = tel.split(" ");
				if (subs.length > 1)
					temp = subs[0].split("-");
				else
					temp = tel.split("-");

				// For "010-1234-5678", temp is [010, 1234, 5678], so the prefix is 010 and only
				// the last piece is used, dialing 0105678.
				String prefix = temp.length > 1 ? temp[0] : "";
				String[] temp1 = temp[temp.length - 1].split("/");
				if (temp1.length == 1) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + prefix + temp1[0]));
					startActivity(intent);
				} else {
					List<PopCell> phones = new ArrayList<PopCell>();

					for (String tel1 : temp1) {
						PopCell pop = new PopCell();
						pop.content = prefix + tel1;
						// Each popup entry carries only its number in content; id is left empty.
						pop.id = "";
						phones.add(pop);
					}

					new BottomPopWindow(context, R.id.button_telphone, findViewById(R.id.layout_stores), this, phones)
							.show();
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure, including a null tel or a call activity that cannot start, is logged
			// and the tap does nothing.
			logger.error("parse telnum error ", e);
		}
	}
}
