/*
 * Walks the publishing flow from the release guide to lists of offers, from an offer to the
 * declaration screen, and from there to the server, and checks the results through stub-server
 * search calls. Each test starts on a reset server. The book helper logs in with 13800000001,
 * opens coffee offer 302 and follows its book button into DateRelease, so the last three tests
 * share that path. Activities a screen starts are rebuilt from its shadow's next started intent,
 * and until waits out the background loads before each step.
 */
package com.cyvaza.date.activity.date.release;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static com.cyvaza.date.activity.date.home.DateHomeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.date.ActiveItem;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.date.thanks.RecordSound;
import com.date.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
	}

	/** The guide's "eat" opens the list of eating offers, which loads after the ad reply; an offer opens its page. */
	@Test
	public void guideOpensTheListWhoseItemsOpenTheirOffer() {
		login("13800000002");
		ReleaseDateGuide guide = Robolectric.buildActivity(ReleaseDateGuide.class).setup().get();
		guide.findViewById(R.id.rl_share_life).performClick();
		// Only the class of the intent the share-life tile started is checked;
		// getNextStartedActivity consumes that intent, so the eat button's intent is the next one
		// read.
		assertEquals(ShareLife.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		guide.findViewById(R.id.btn_meet_eat).performClick();
		final DateReleaseList list = Robolectric.buildActivity(DateReleaseList.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		// The list fills after network replies; reading it earlier would see an empty adapter.
		until(() -> list.listAdapter.getDataList().size() > 0);
		ActiveItem first = list.listAdapter.getDataList().get(0);
		for (ActiveItem item : list.listAdapter.getDataList())
			assertEquals("202", item.type);
		// The click position is offset past the list's leading rows, 2 when hasHeader is set and 1
		// otherwise, so it lands on the first data item whose activeId is checked below.
		list.listView.performItemClick(null, list.hasHeader ? 2 : 1, 0);
		Intent offer = shadowOf(list).getNextStartedActivity();
		assertEquals(BusinessesDetail.class.getName(), offer.getComponent().getClassName());
		assertEquals(first.activeId, offer.getStringExtra("activeId"));
	}

	/** The eat list's price sorts: lowest price puts the free steak first, highest price the hotpot. */
	@Test
	public void priceSortsOrderTheListByPrice() {
		login("13800000002");
		ReleaseDateGuide guide = Robolectric.buildActivity(ReleaseDateGuide.class).setup().get();
		guide.findViewById(R.id.btn_meet_eat).performClick();
		final DateReleaseList list = Robolectric.buildActivity(DateReleaseList.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		// Exactly two offers are expected before sorting, so a change after each pick is a reorder
		// and not a reload with other items.
		until(() -> list.listAdapter.getDataList().size() == 2);
		pick(list.findViewById(R.id.view_close), 1); // 价格最低
		// The size check keeps the test from reading the first item of a list emptied in the
		// middle of a reload.
		until(() -> list.listAdapter.getDataList().size() == 2 && "301".equals(list.listAdapter.getDataList().get(0).activeId));
		pick(list.findViewById(R.id.view_close), 2); // 价格最高
		until(() -> list.listAdapter.getDataList().size() == 2 && "303".equals(list.listAdapter.getDataList().get(0).activeId));
	}

	/** The guide's flower button lists the flowers; a flower opens the gift's page. */
	@Test
	public void flowerButtonListsFlowersThatOpenTheGiftPage() {
		login("13800000002");
		ReleaseDateGuide guide = Robolectric.buildActivity(ReleaseDateGuide.class).setup().get();
		guide.findViewById(R.id.btn_gift_flower).performClick();
		final DateReleaseList list = Robolectric.buildActivity(DateReleaseList.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		until(() -> list.listAdapter.getDataList().size() > 0);
		// The flower list must hold exactly one offer, the rose whose activeId 306 is checked
		// after the click.
		assertEquals(1, list.listAdapter.getDataList().size());
		assertEquals("一束玫瑰", list.listAdapter.getDataList().get(0).activeName);
		list.listView.performItemClick(null, list.hasHeader ? 2 : 1, 0);
		Intent gift = shadowOf(list).getNextStartedActivity();
		assertEquals(GiftDetail.class.getName(), gift.getComponent().getClassName());
		assertEquals("306", gift.getStringExtra("activeId"));
	}

	/** A woman books the coffee offer, which leads to the declaration screen. */
	static DateRelease book() {
		login("13800000001");
		final BusinessesDetail offer = Robolectric.buildActivity(BusinessesDetail.class,
				new Intent().putExtra("activeId", "302").putExtra("storeId", "").putExtra("act_type", "205")).setup().get();
		// A filled title marks that the offer's detail has loaded, after which the book button can
		// be pressed.
		until(() -> ((TextView) offer.findViewById(R.id.text_title)).getText().length() > 0);
		offer.findViewById(R.id.button_book).performClick();
		// Booking starts DateRelease only after a reply; peek leaves the intent for the build on
		// the next line.
		until(() -> shadowOf(offer).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(DateRelease.class, shadowOf(offer).getNextStartedActivity()).setup().get();
	}

	/** A recorded declaration is uploaded and the date published with it. */
	@Test
	public void voiceDeclarationIsUploadedAndPublished() throws Exception {
		final DateRelease release = book();
		// Selects the recording tab, then presses its record button, which must start RecordSound.
		release.findViewById(R.id.ll_audio_recording).performClick();
		release.findViewById(R.id.btn_audio_recording).performClick();
		Intent record = shadowOf(release).getNextStartedActivity();
		assertEquals(RecordSound.class.getName(), record.getComponent().getClassName());
		// Instead of a real recording, a temporary .amr file holding an AMR header is returned as
		// RecordSound's OK result under voicePath.
		File voice = File.createTempFile("voice", ".amr");
		Files.write(voice.toPath(), "#!AMR\n".getBytes());
		shadowOf(release).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("voicePath", voice.getPath()));
		release.findViewById(R.id.button_finish).performClick();
		until(release::isFinishing);
		String dates = call("SearchPublishActiveMember?a_t=205&s_t=0&sex_limit=0&pageNo=1&pageSize=30&c_id=3").toString();
		// The search reply must contain the text _v.amr, which shows a voice file was published
		// with the date.
		assertTrue(dates, dates.contains("_v.amr"));
	}

	/** Booking an offer leads to the declaration: a blocked word is refused, a clean one publishes the date. */
	@Test
	public void declarationWithABlockedWordIsRefusedAndACleanOnePublishes() throws Exception {
		final DateRelease release = book();
		EditText note = (EditText) release.findViewById(R.id.text_date_note);
		note.setText("一起去赌博吧");
		release.findViewById(R.id.button_finish).performClick();
		// Waits until the latest dialog holds a tv_above view; its text must name the blocked
		// word, and the page stays open.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_above) != null);
		String tip = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_above)).getText().toString();
		assertTrue(tip, tip.contains("赌博"));
		assertTrue(!release.isFinishing());

		// setText replaces the refused note completely before the second attempt.
		note.setText("周末一起喝下午茶");
		release.findViewById(R.id.button_finish).performClick();
		until(release::isFinishing);
		String dates = call("SearchPublishActiveMember?a_t=0&s_t=0&sex_limit=0&pageNo=1&pageSize=30&c_id=3").toString();
		assertTrue(dates, dates.contains("周末一起喝下午茶"));
	}

	/** A declaration picked from the template tab is the one published. */
	@Test
	public void templateDeclarationIsPublished() throws Exception {
		final DateRelease release = book();
		release.findViewById(R.id.ll_template_note).performClick();
		ListView options = (ListView) release.findViewById(R.id.list_view_option);
		// Passes 3 as both position and row id to choose the fourth template line.
		options.performItemClick(null, 3, 3); // 一起喝杯咖啡吧
		release.findViewById(R.id.button_finish).performClick();
		until(release::isFinishing);
		String dates = call("SearchPublishActiveMember?a_t=0&s_t=0&sex_limit=0&pageNo=1&pageSize=30&c_id=3").toString();
		assertTrue(dates, dates.contains("一起喝杯咖啡吧"));
	}
}
