/*
 * Robolectric tests of the date thanks screens run against a stub server that is reset before each
 * test, with the acting user switched by phone number through login. The helpers fetch the seeded
 * date's id from a business detail reply, open the thanks screen from that date's page, and draw a
 * small PNG. The tests cover three flows: thanking with a gallery photo, viewing a photo thanks
 * with a timed hold, and recording a voice clip. The viewing test depends on call order: the photo
 * thanks must be sent and acknowledged before the second login opens the date.
 */
package com.cyvaza.date.activity.date.thanks;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.date.businesse.BusinessLoader;
import com.cyvaza.date.activity.date.businesse.PackageDetailInfo;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThanksTest {

	@Before
	public void server() throws Exception {
		// Clearing the server state keeps a thanks sent by one test from changing what another
		// test's date page shows.
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/** Id of the seeded steak date of 阿杰 (10002) that Lily (10003) answered. */
	private static String steakDateId() {
		// BusinessLoader needs an Activity, and a bare one is enough to host it.
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		final PackageDetailInfo[] info = new PackageDetailInfo[1];
		BusinessLoader loader = new BusinessLoader(host);
		// The handler runs on the main looper and only stores the reply object, so until can poll
		// the array slot.
		loader.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				info[0] = (PackageDetailInfo) msg.obj;
			}
		});
		loader.requestDetail("301", "");
		until(() -> info[0] != null);
		// The first date item of the detail reply is taken as the date whose id is returned.
		return info[0].dateItems.get(0).dateId;
	}

	/** Opens the date's page and taps its thanks button; returns the screen it starts. */
	private static Intent openThanksFromDate(String dateId) {
		final DateDetail date = Robolectric.buildActivity(DateDetail.class, new Intent().putExtra("mid", dateId)).setup().get();
		// The thanks area becomes visible only after the date detail has loaded, so tapping
		// earlier would hit a hidden button.
		until(() -> date.findViewById(R.id.view_date_thank).getVisibility() == View.VISIBLE);
		date.findViewById(R.id.button_date_thank).performClick();
		// Only the intent is captured; callers build the started screen from it themselves.
		return shadowOf(date).getNextStartedActivity();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 60×40 ARGB bitmap is compressed losslessly; PNG ignores the quality value of 100.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** From the date's page Lily thanks it with a photo from her gallery; the screen reports the thanks as sent. */
	@Test
	public void thankDateWithPhoto() throws Exception {
		login("13800000003");
		Intent open = openThanksFromDate(steakDateId());
		assertEquals(DateThanks.class.getName(), open.getComponent().getClassName());
		final DateThanks thanks = Robolectric.buildActivity(DateThanks.class, open).setup().get();
		thanks.findViewById(R.id.upload_private_photo).performClick();
		Intent pick = shadowOf(thanks).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// The delivered result carries a file Uri, and the preview turning visible shows it was
		// accepted.
		shadowOf(thanks).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CenterSession.picture())));
		assertEquals(View.VISIBLE, thanks.findViewById(R.id.thanks_preview_photo).getVisibility());

		thanks.findViewById(R.id.button_do).performClick();
		// Sending is asynchronous, so the test waits until the screen finishes itself before
		// reading its result.
		until(() -> thanks.isFinishing());
		assertEquals(3001, shadowOf(thanks).getResultCode());
		assertTrue(shadowOf(thanks).getResultIntent().getBooleanExtra("isHavedThank", false));
	}

	/**
	 * 阿杰 gets Lily's photo thanks: he downloads it, holds to see it, and after six seconds it is
	 * destroyed and the screen closes.
	 */
	@Test
	public void seePhotoThanksForAtMostSixSeconds() {
		login("13800000003");
		String dateId = steakDateId();
		final boolean[] sent = new boolean[1];
		// Here the thanks is sent straight through the presenter rather than the UI, as the test
		// is about the receiving side.
		ThanksPresenter sender = new ThanksPresenter(Robolectric.buildActivity(Activity.class).create().get());
		sender.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any reply message sets the flag, so the wait covers only the round trip and not
				// the reply's content.
				sent[0] = true;
			}
		});
		ThanksRequest request = new ThanksRequest();
		request.setActiveType("0");
		request.setActiveId(dateId);
		request.setThankType("1");
		request.setPhoto(png());
		sender.sendThanks(request);
		until(() -> sent[0]);

		// The second login switches to the date's owner, who receives the thanks.
		login("13800000002");
		Intent open = openThanksFromDate(dateId);
		assertEquals(ExpressThanksResult.class.getName(), open.getComponent().getClassName());
		final ExpressThanksResult result = Robolectric.buildActivity(ExpressThanksResult.class, open).setup().get();
		until(() -> result.currentThanks != null);
		// The tip is the resource string formatted with the sender's nickname.
		assertEquals(String.format(result.getString(R.string.thank_send_photo_tip), "Lily"),
				((TextView) result.findViewById(R.id.text_audio_photo_tip)).getText().toString());

		result.downloadButton.performClick();
		until(() -> result.longPressButton.getVisibility() == View.VISIBLE);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent and never ACTION_UP, so the button stays held for the rest of
		// the test.
		result.longPressButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// idleFor advances the main looper's clock, so two seconds of the hold pass without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, result.picContainer.getVisibility());

		// Six more seconds bring the hold to eight in total, beyond the six-second limit, so the
		// screen must have closed with 3003.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(result.isFinishing());
		assertEquals(3003, shadowOf(result).getResultCode());
	}

	/** Recording a voice declaration for a date release returns the recorded file. */
	@Test
	public void recordVoiceForRelease() {
		login("13800000002");
		RecordSound record = Robolectric.buildActivity(RecordSound.class,
				new Intent().putExtra("className", "DateRelease")).setup().get();
		// The recorder's callbacks are called directly instead of waiting on a real recording
		// clock.
		record.onStartPress();
		record.onRepeat(false, 9000);
		record.onRepeat(true, 4000);
		// The send button shows only after the repeat callbacks have run.
		assertEquals(View.VISIBLE, record.findViewById(R.id.btn_send).getVisibility());

		record.findViewById(R.id.btn_send).performClick();
		assertEquals(3008, shadowOf(record).getResultCode());
		assertTrue(shadowOf(record).getResultIntent().getStringExtra("voicePath").endsWith(".amr"));
		assertTrue(record.isFinishing());
	}
}
