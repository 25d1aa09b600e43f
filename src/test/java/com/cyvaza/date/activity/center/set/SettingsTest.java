/*
 * Exercises the settings area against the stub server: the push toggle, cache clearing, FAQ, About
 * with its update check, exit, feedback and reporting. Each test logs seeded user 13800000001 in
 * through CenterSession and drives the screens by clicks. Results are read from preferences,
 * toasts, the intent a click started (CenterSession.started) and the records the stub server
 * stored (serverRecords). Robolectric does not launch started activities, so each next screen is
 * built from the intent its click started.
 */
package com.cyvaza.date.activity.center.set;

import static com.cyvaza.date.activity.center.CenterSession.login;
import static com.cyvaza.date.activity.center.CenterSession.serverRecords;
import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.center.CenterSession.text;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.AppPreferences;
import com.date.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
		// Clears Robolectric's latest alert dialog, so one left by earlier work cannot answer this
		// test's dialog lookups.
		ShadowAlertDialog.reset();
	}

	/** Toggles are saved and read back; the cache size is shown and cleared; FAQ, about and exit work. */
	@Test
	public void settingsSaveTogglesClearCacheAndOpenScreens() throws Exception {
		login("13800000001");
		// A 20000-byte file in the cache dir gives the cache size something to show and the clear
		// action a file to delete.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[20000]);
		}
		final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		boolean push = AppPreferences.isPushMsg(setting);
		setting.findViewById(R.id.toggle_remind).performClick();
		// One click flips the stored push setting, whichever value it started with.
		assertEquals(!push, AppPreferences.isPushMsg(setting));
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(push, again.findViewById(R.id.toggle_remind).isSelected());

		// The cache size is filled in asynchronously, so the test waits for it before clearing;
		// clearing empties the label and deletes the file.
		until(() -> text(setting, R.id.text_cachesize).trim().length() > 0);
		setting.findViewById(R.id.view_clear_cache).performClick();
		until(() -> text(setting, R.id.text_cachesize).trim().isEmpty());
		assertFalse(cached.exists());

		setting.findViewById(R.id.rl_faq).performClick();
		// FAQ adds one child view to ll_faq for each entry of faq_questions.
		Faq faq = Robolectric.buildActivity(Faq.class, started()).setup().get();
		assertEquals(faq.getResources().getStringArray(R.array.faq_questions).length,
				((LinearLayout) faq.findViewById(R.id.ll_faq)).getChildCount());
		setting.findViewById(R.id.view_about).performClick();
		assertEquals(QDateAbout.class.getName(), started().getComponent().getClassName());

		final List<String> events = new ArrayList<String>();
		EventListener listener = (sender, name) -> events.add(name);
		// The listener hears only the "exit_app_date" event, which is sent once the exit dialog's
		// positive button is pressed.
		ServiceManager.getInstance(setting).getErrorReporter().addListener(listener, "exit_app_date");
		setting.findViewById(R.id.exit_app).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> events.contains("exit_app_date"));
	}

	/** Feedback picked in settings refuses empty text and sends the text with its type to the server. */
	@Test
	public void feedbackRefusesEmptyTextAndStoresSentText() throws Exception {
		login("13800000001");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.view_suggest).performClick();
		until(() -> true);
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) types.getContentView().findViewById(R.id.list_telnum);
		// Row 1 of the feedback-type popup puts type "1" into the intent for Feedback.
		list.performItemClick(null, 1, 1);
		Intent intent = started();
		assertEquals("1", intent.getStringExtra("type"));

		final Feedback feedback = Robolectric.buildActivity(Feedback.class, intent).setup().get();
		// With no text, Feedback shows a toast and sends nothing, so the server has no feedback
		// record.
		feedback.findViewById(R.id.button_do).performClick();
		assertEquals(feedback.getString(R.string.toast_please_input_feedback), toastText());
		assertTrue(serverRecords("feedback").isEmpty());

		((EditText) feedback.findViewById(R.id.text_feedback)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.button_do).performClick();
		until(() -> feedback.isFinishing());
		assertEquals(1, serverRecords("feedback").size());
		String record = String.valueOf(serverRecords("feedback").get(0));
		assertTrue(record.contains("希望增加夜间模式"));
		// The stored record holds the typed text together with the type chosen in the popup.
		assertTrue(record.contains("\"type\":\"1\""));
	}

	/** Feedback text with an ampersand reaches the server whole. */
	@Test
	public void feedbackWithAnAmpersandIsStoredWhole() throws Exception {
		login("13800000001");
		// The type extra is set directly, which skips the popup.
		final Feedback feedback = Robolectric.buildActivity(Feedback.class, new Intent().putExtra("type", "1")).setup().get();
		((EditText) feedback.findViewById(R.id.text_feedback)).setText("夜间模式&大字体");
		feedback.findViewById(R.id.button_do).performClick();
		until(() -> feedback.isFinishing());
		// If the text went unescaped into a form body, the '&' would split it and the stored
		// content would end before the ampersand; the check needs the full string.
		assertTrue(String.valueOf(serverRecords("feedback").get(0)).contains("\"content\":\"夜间模式&大字体\""));
	}

	/** An up-to-date client keeps the "latest" text; an older one gets the dialog with the download URL. */
	@Test
	public void aboutChecksForUpdates() throws Exception {
		login("13800000001");
		QDateAbout current = Robolectric.buildActivity(QDateAbout.class).setup().get();
		// The sleep and the wait give the background version check time to answer, so the
		// null-dialog check cannot pass merely because the check has not yet replied.
		Thread.sleep(300);
		until(() -> true);
		assertEquals(current.getString(R.string.set_about_latest), text(current, R.id.check_version));
		assertNull(ShadowDialog.getLatestDialog());

		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// The version name is changed in the package manager's own record, so the next About
		// screen reports 0.9, which is older than the 1.0 it is expected to show, and offers the
		// update.
		info.versionName = "0.9";
		final QDateAbout older = Robolectric.buildActivity(QDateAbout.class).setup().get();
		until(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(text(older, R.id.check_version).contains("1.0"));
		Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.btn_update_now).performClick();
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The update button opens the download address with ACTION_VIEW, not an in-app download.
		assertTrue(download.getDataString().endsWith("/img/qdate-latest.apk"));
	}

	/** Reporting needs a reason and, on the details screen, a text; both reports reach the server. */
	@Test
	public void reportNeedsReasonAndDetailsAndIsStored() throws Exception {
		login("13800000001");
		// The extras tie the report to a post: the stored record later carries informFrom "1" and
		// relateId "7".
		Intent intent = new Intent().putExtra("uid", "10002").putExtra("sex", "0").putExtra("source", 159000)
				.putExtra("dynamicId", "7").putExtra("dynamicContent", "周末打了一场球赛");
		final ReportNew report = Robolectric.buildActivity(ReportNew.class, intent).setup().get();
		// No reason has been picked yet, so the report is refused with a toast.
		report.findViewById(R.id.bt_do_report).performClick();
		assertEquals(report.getString(R.string.toast_please_report_reason), toastText());

		report.findViewById(R.id.tv_select_ad).performClick();
		report.findViewById(R.id.tv_want_add).performClick();
		// Choosing the ad reason and asking to add details opens ReportNewWithContent, which
		// refuses to send until details are typed.
		final ReportNewWithContent details = Robolectric.buildActivity(ReportNewWithContent.class, started()).setup().get();
		details.findViewById(R.id.bt_do_report).performClick();
		assertEquals(details.getString(R.string.toast_please_report_details), toastText());
		assertTrue(serverRecords("reports").isEmpty());
		((EditText) details.findViewById(R.id.et_reason_detail)).setText("发广告");
		details.findViewById(R.id.bt_do_report).performClick();
		until(() -> serverRecords("reports").size() == 1);
		String record = String.valueOf(serverRecords("reports").get(0));
		assertTrue(record.contains("\"uid\":\"10002\""));
		// The ad reason reaches the server as type "5".
		assertTrue(record.contains("\"type\":\"5\""));
		assertTrue(record.contains("\"content\":\"发广告\""));
		assertTrue(record.contains("\"informFrom\":\"1\""));
		assertTrue(record.contains("\"relateId\":\"7\""));

		report.findViewById(R.id.bt_do_report).performClick();
		until(() -> serverRecords("reports").size() == 2);
		// Back on the first screen the ad reason is still selected, so reporting without details
		// sends a second record whose content is 无内容.
		assertTrue(String.valueOf(serverRecords("reports").get(1)).contains("无内容"));
	}
}
