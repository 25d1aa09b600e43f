/*
 * Shows a saved delivery address and lets the user either edit it or go on with a gift action in
 * the activity that opened the dialog. The activity is held through a WeakReference so an open
 * dialog does not keep it alive. Views are looked up in onCreate, so setAddressVo must run after
 * the dialog is shown. The left button opens EditAddress with the address in extras. The right
 * button picks an activity method from fromIndex.
 */
package com.cyvaza.date.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.date.gift.AddressVo;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.date.pay.EditAddress;

import java.lang.ref.WeakReference;

public class DialogAddressManage extends AlertDialog implements View.OnClickListener{
	private TextView textConsignee;
	private TextView textPostalcode;
	private TextView textTelphone;
	private TextView textDetail;
	private Button btnLeft;
	private Button btnRight;
	private WeakReference<Activity> context;
	private AddressVo addressVo;
	/**
	 * Callers set this with setFromIndex; any value other than the three constants makes the right
	 * button only close the dialog.
	 */
	private int fromIndex ;//调用来源，取值为下面的常量
	public static final int BEG_GIFT_FROM_GIFTBOOK = 1;
	public static final int BEG_GIFT_FROM_GIFTBOOKDETAIL = 2;
	public static final int RECEIVE_GIFT = 3;
	public DialogAddressManage(Activity context) {
		super(context);
		this.context = new WeakReference<Activity>(context);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.button_dialog_left:
			forwardAddressManagePage();
			dismiss();
			break;
		case R.id.button_dialog_right:
			// The cast depends on fromIndex: 1 expects the host to be a GiftDetail, and 2 or 3
			// expect a GiftBookDetail.
			if(fromIndex == BEG_GIFT_FROM_GIFTBOOK){
				((GiftDetail)context.get()).requestDate();
			}else if(fromIndex == BEG_GIFT_FROM_GIFTBOOKDETAIL){
				((GiftBookDetail)	context.get()).requestGift();
			}else if(fromIndex == RECEIVE_GIFT){
				((GiftBookDetail)	context.get()).submitAddress();
			}
			
			dismiss();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout_address_manager);
		initViews();
	}

	private void initViews() {
		textConsignee = (TextView) findViewById(R.id.text_consignee);
		textPostalcode = (TextView) findViewById(R.id.text_postalcode);
		textTelphone = (TextView) findViewById(R.id.text_telphone);
		textDetail  = (TextView) findViewById(R.id.text_add_detail);
		btnLeft = (Button)findViewById(R.id.button_dialog_left);
		btnRight = (Button)findViewById(R.id.button_dialog_right);
		
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	
	
	
	/**
	 * Writes into the text views that initViews found, so calling it before onCreate meets null
	 * fields. The object is also kept for forwardAddressManagePage.
	 */
	public void setAddressVo(AddressVo vo){
		addressVo = vo;
		textConsignee.setText(vo.getTelNum());
		// A missing detail or the literal text "null" becomes an empty string, and the change is
		// written back into the value object.
		if(vo.getAddressDetail() == null || vo.getAddressDetail().equals("null")){
			vo.setAddressDetail("");
		}
		textPostalcode.setText(vo.getAddressDetail());
		textTelphone.setText(vo.getPostalCode());
		textDetail.setText(vo.getProvince()+vo.getStreet()+vo.getCityName());
	}
	
	public void setFromIndex(int flag){
		fromIndex = flag;
	}
	/**
	 * 跳转至编辑/添加收货人地址
	 */
	private void forwardAddressManagePage() {
		// context.get() returns null once the activity has been collected; the dialog is expected
		// to live only while its activity does.
		Intent intent = new Intent(context.get(), EditAddress.class);
		// Tells EditAddress which screen launched it.
		intent.putExtra("fromClassName", "DialogAddressManage");
		intent.putExtra("consignee", addressVo.getTelNum());
		if(addressVo.getAddressDetail() == null || addressVo.getAddressDetail().equals("null")){
			addressVo.setAddressDetail("");
		}
		intent.putExtra("postalcode", addressVo.getAddressDetail());
		intent.putExtra("telnum", addressVo.getPostalCode());
		intent.putExtra("cityName", addressVo.getStreet());
		intent.putExtra("addressDetail", addressVo.getCityName());
		intent.putExtra("cityId", addressVo.getDistrict());
		
		
		context.get().startActivity(intent);
	}
}
