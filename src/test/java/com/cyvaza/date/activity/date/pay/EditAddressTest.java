/*
 * Drives the address form under Robolectric against the stub server in two cases: a new address
 * reached from the no-address dialog, and an existing gift's delivery address. Each test resets
 * the stub server and logs in before building the activity, because the form loads its city list
 * and saved address in the background. The polling helper until waits for those replies rather
 * than assuming any order. The second test also builds a request manager whose handler records
 * each reply's message object as text, so the number of recorded replies shows when each request
 * has finished.
 */
package com.cyvaza.date.activity.date.pay;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.date.gift.AddressVo;
import com.cyvaza.date.activity.date.gift.GiftRequestManager;
import com.date.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditAddressTest {

	/**
	 * Replaces the whole text of the field with the given id, so a second call on the same field
	 * overwrites the first; the phone retry below relies on this.
	 */
	private static void type(EditAddress edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	/**
	 * From the no-address dialog: the city comes from the city panel, a phone that breaks the rule
	 * is refused, a valid one saves the address and closes the form.
	 */
	@Test
	public void newAddressIsSavedOnlyWithAValidPhone() {
		StubServer.ensureStarted().reset();
		login("13800000001");
		final EditAddress edit = Robolectric.buildActivity(EditAddress.class,
				new Intent().putExtra("fromClassName", "DialogNoAddress")).setup().get();
		// The city list arrives in the background, and searching the adapter before it is filled
		// would find nothing.
		until(() -> edit.cityList != null && edit.cityList.size() > 0);

		edit.findViewById(R.id.tv_current_address).performClick();
		// Linear search for 北京; if the city were absent, get would throw IndexOutOfBoundsException
		// and fail the test.
		int beijing = 0;
		while (!"北京".equals(edit.cityAdapter.getCityList().get(beijing).name))
			beijing++;
		ListView cities = (ListView) edit.findViewById(R.id.lv_city);
		// Passes the found index as both the clicked position and the row id.
		cities.performItemClick(null, beijing, beijing);
		assertEquals("北京", ((TextView) edit.findViewById(R.id.tv_current_address)).getText().toString());

		type(edit, R.id.text_detailed_address, "三里屯路19号");
		type(edit, R.id.text_post, "100020");
		type(edit, R.id.text_consignee, "小雪");
		// 12800000001 has eleven digits but fails the form's phone rule, so the format-error toast
		// appears and the activity stays open.
		type(edit, R.id.text_phone, "12800000001");
		edit.findViewById(R.id.button_finish).performClick();
		assertEquals(edit.getString(R.string.send_reg_vali_num_format_error), toastText());
		assertFalse(edit.isFinishing());

		type(edit, R.id.text_phone, "13800000001");
		edit.findViewById(R.id.button_finish).performClick();
		// The save goes through the server, so the test waits for the activity to finish before it
		// reads the success toast.
		until(edit::isFinishing);
		assertEquals(edit.getString(R.string.toast_save_success), toastText());
	}

	/** A gift's receiver opens its delivery address (notice 901 gives its id), changes the street and saves it. */
	@Test
	public void giftAddressIsModified() throws Exception {
		StubServer.ensureStarted().reset();
		login("13800000001");
		// Shared with the handler below: each reply appends one string, and the list's size counts
		// the completed requests.
		final List<String> replies = new ArrayList<String>();
		GiftRequestManager manager = new GiftRequestManager(Robolectric.buildActivity(Activity.class).create().get());
		manager.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(String.valueOf(msg.obj));
			}
		});
		// Saves an address with city id 3 through the manager; the first reply is JSON whose id
		// field is then passed to the form as giftid.
		AddressVo address = new AddressVo();
		address.setTelNum("小雪");
		address.setPostalCode("13800000001");
		address.setCityName("三里屯路19号");
		address.setCityId("3");
		manager.saveAddress(address);
		until(() -> replies.size() == 1);

		final EditAddress edit = Robolectric.buildActivity(EditAddress.class,
				new Intent().putExtra("giftid", new JSONObject(replies.get(0)).getString("id"))).setup().get();
		// The form fills in the stored address in the background; seeing 北京 for city id 3 confirms
		// the saved address was loaded before it is edited.
		until(() -> "北京".equals(((TextView) edit.findViewById(R.id.tv_current_address)).getText().toString()));
		type(edit, R.id.text_detailed_address, "工体北路1号");
		type(edit, R.id.text_post, "100020");
		edit.findViewById(R.id.button_finish).performClick();
		until(edit::isFinishing);
		// Asks the server for the address again; the second reply's consignee.address must hold
		// the new street, which shows the edit reached the server and not only the form.
		manager.requestAddress();
		until(() -> replies.size() == 2);
		assertEquals("工体北路1号", new JSONObject(replies.get(1)).getJSONObject("consignee").getString("address"));
	}
}
