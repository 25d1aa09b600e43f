/*
 * Robolectric tests cover the pages reached from OwnerMain: the profile and album fragments, the
 * relation and introduction tabs, the profile and introduction editors, the university picker, the
 * birth-date wheel and the full-screen PhotoShow viewer. Each test starts from reset stub-server
 * data, logs in and drives views or fragment callbacks directly. It then checks both what the UI
 * shows and what the server returns from userinfo. Fragments are reached through OwnerMain's
 * fields and fixed tabAdapter positions, so reordering those tabs changes what these tests reach.
 * Results between activities are passed by calling onActivityResult by hand with the screens'
 * request codes.
 */
package com.cyvaza.date.activity.center;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.center.CenterSession.login;
import static com.cyvaza.date.activity.center.CenterSession.loginWithCodedProfile;
import static com.cyvaza.date.activity.center.CenterSession.openMe;
import static com.cyvaza.date.activity.center.CenterSession.picture;
import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.center.CenterSession.text;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.entity.center.PersonDynamicBean;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.entity.center.RelationCell;
import com.cyvaza.date.relation.adapter.RelationAdapter;
import com.cyvaza.date.widget.PullToRefreshGridView;
import com.cyvaza.date.widget.wheelview.WheelView;
import com.date.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnerPagesTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
		ShadowAlertDialog.reset();
	}

	/** The profile page shows the own photo wall and the own posts; "more" opens the post list. */
	@Test
	public void profilePageShowsOwnPhotosAndPosts() {
		login("13800000001");
		OwnerMain owner = openMe();
		// The profile fragment loads asynchronously, so the test waits until both the owner info
		// and its photo list have arrived.
		final OwnerProfileFragment profile = owner.profileFragment;
		until(() -> profile.ownerInfo != null && profile.ownerInfo.photos != null);
		assertEquals(2, profile.ownerInfo.photos.size());
		final ListView posts = (ListView) profile.getView().findViewById(R.id.xlv_prifile_loading);
		// Position 2 holds a post, so the row count must exceed 2 before that item can be read.
		until(() -> posts.getAdapter().getCount() > 2);
		PersonDynamicBean post = (PersonDynamicBean) posts.getAdapter().getItem(2);
		assertEquals("#晒美食#今天的咖啡拉花很好看", post.getContent());

		// Clicking the row opens the owner's full post list, with uid 10001 as an extra, rather
		// than a single post.
		posts.performItemClick(null, 2, 0);
		Intent list = started();
		assertEquals(PersonDynamicListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("10001", list.getStringExtra("uid"));
	}

	/** The album adds a picked and cropped photo, sets one as avatar and deletes one. */
	@Test
	public void albumAddsSetsAvatarAndDeletesPhotos() throws Exception {
		login("13800000001");
		OwnerMain owner = openMe();
		owner.findViewById(R.id.button_photo).performClick();
		final OwnerPhotoFragment album = owner.photoFragment;
		// The adapter sits on the GridView inside PullToRefreshGridView, not on the wrapper
		// itself.
		final GridView grid = ((PullToRefreshGridView) album.getView().findViewById(R.id.owner_photo_gridView)).getRefreshableView();
		// onRefresh is called directly to load the grid. Three cells for the two server photos
		// means one cell is not a photo: position 0, which starts the add flow below, while
		// position n shows server photo n-1.
		album.onRefresh();
		until(() -> grid.getAdapter().getCount() == 3);

		album.onItemLongClick(grid, null, 1, 0);
		// In the long-press menu, item 0 sets the photo as the avatar; position 1 is the server's
		// first photo, so its URL must become the avatar.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> owner.getString(R.string.toast_photo_set_suc).equals(toastText()));
		JSONObject me = call("userinfo?quid=10001").getJSONObject("userinfo");
		JSONArray photos = me.getJSONArray("photos");
		assertEquals(photos.getJSONObject(0).getString("url"), me.getString("avatar"));

		album.onItemLongClick(grid, null, 2, 0);
		// Item 1 of the same menu deletes the photo, and only after the confirm dialog is
		// accepted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> grid.getAdapter().getCount() == 2);
		// One server photo is left, matching the two grid cells.
		assertEquals(1, call("userinfo?quid=10001").getJSONObject("userinfo").getJSONArray("photos").length());

		// Position 0 brings up the same context menu as the header, and its item with id 1 starts
		// the gallery pick.
		album.onItemClick(grid, null, 0, 0);
		owner.onContextItemSelected(new RoboMenuItem(1));
		// The pick intent is read and thrown away so that the next started() returns the crop
		// intent.
		started();
		owner.onActivityResult(1009, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		ImageFilterCropActivity cropper = Robolectric.buildActivity(ImageFilterCropActivity.class, started()).setup().get();
		// This time the crop is confirmed without turning it.
		cropper.findViewById(R.id.imagefilter_crop_determine).performClick();
		owner.onActivityResult(2000, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> grid.getAdapter().getCount() == 3);
		assertEquals(2, call("userinfo?quid=10001").getJSONObject("userinfo").getJSONArray("photos").length());
		// The uploaded photo appears at grid position 1, the first photo cell, ahead of the
		// remaining one.
		assertTrue(((PhotoCell) grid.getAdapter().getItem(1)).url.contains("/img/p/"));
	}

	/** Who viewed me, whom I like and who likes me come from the server; a row opens that user. */
	@Test
	public void relationsListViewersLikesAndFans() throws Exception {
		// The setup is done on the server over three logins. User 10002 fetches 10001's profile,
		// which the viewer list later shows as a visit, and likes 10001. User 10001 then likes
		// 10003, and each login switches the session that call() uses.
		login("13800000002");
		call("userinfo?quid=10001");
		call("likeUser?likeUid=10001");
		login("13800000001");
		call("likeUser?likeUid=10003");
		OwnerMain owner = openMe();
		owner.findViewById(R.id.button_nav_relation).performClick();
		// The relation page is position 2 of tabAdapter.
		android.view.View page = ((OwnerRelationFragment) owner.tabAdapter.getItem(2)).getView();
		final ListView list = (ListView) page.findViewById(R.id.xlv_owner_relation);
		// The list has a header, so the ListView's adapter wraps the RelationAdapter, and a list
		// position is one more than the matching adapter position.
		final RelationAdapter relations = (RelationAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		page.findViewById(R.id.button_ilike).performClick();
		until(() -> relations.getCount() == 1);
		assertEquals("Lily", relations.getCell(0).getNickname());
		page.findViewById(R.id.button_wholook).performClick();
		until(() -> relations.getCount() == 1);
		assertEquals("阿杰", relations.getCell(0).getNickname());
		page.findViewById(R.id.button_likeme).performClick();
		// The likes-me list also holds one row, so the wait also checks the nickname to be sure
		// this list has replaced the previous one.
		until(() -> relations.getCount() == 1 && "阿杰".equals(relations.getCell(0).getNickname()));

		// Position 1 is the first row after the header and opens user 10002's home.
		list.performItemClick(null, 1, 0);
		Intent other = started();
		assertEquals(OtherMain.class.getName(), other.getComponent().getClassName());
		assertEquals("10002", other.getStringExtra("uid"));
	}

	/** The introduction and the profile (school, birth date from the wheel) are edited, saved on the server and shown after reload. */
	@Test
	public void introductionAndProfileEditsShowAfterReload() throws Exception {
		loginWithCodedProfile("13800000001");
		OwnerMain owner = openMe();
		owner.findViewById(R.id.button_introduction).performClick();
		// The introduction page is position 3 of tabAdapter, and the editor gets the current
		// introduction as the note_text extra.
		final OwnerIntroductionFragment intro = (OwnerIntroductionFragment) owner.tabAdapter.getItem(3);
		intro.getView().findViewById(R.id.text_note).performClick();
		Intent edit = started();
		assertEquals("喜欢看电影和旅行", edit.getStringExtra("note_text"));

		OwnerModifyIntroduction note = Robolectric.buildActivity(OwnerModifyIntroduction.class, edit).setup().get();
		((TextView) note.findViewById(R.id.text_introduction)).setText("周末想去爬山");
		note.findViewById(R.id.button_do).performClick();
		until(() -> note.isFinishing());
		// The editor's own result code and intent go back under request code 3007, and the tab
		// text updates at once, with no server reload.
		owner.onActivityResult(3007, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		assertEquals("周末想去爬山", text(owner, R.id.text_note));

		owner.findViewById(R.id.button_profile_edit).performClick();
		OwnerModifyProfile profile = Robolectric.buildActivity(OwnerModifyProfile.class, started()).setup().get();
		profile.findViewById(R.id.text_university).performClick();
		// Typing a key starts an asynchronous search, so the test waits for names before it picks
		// the first one.
		SelectUniversityActivity school = Robolectric.buildActivity(SelectUniversityActivity.class, started()).setup().get();
		((TextView) school.findViewById(R.id.et_university_key_name)).setText("复旦");
		final ListView names = (ListView) school.findViewById(R.id.lv_university_names_content);
		until(() -> names.getAdapter() != null && names.getAdapter().getCount() > 0);
		names.performItemClick(null, 0, 0);
		school.findViewById(R.id.button_do).performClick();
		// The chosen name comes back as the university extra and is passed to the profile editor
		// under request code 9004.
		String university = shadowOf(school).getResultIntent().getStringExtra("university");
		assertTrue(university.contains("复旦"));
		profile.onActivityResult(9004, Activity.RESULT_OK, shadowOf(school).getResultIntent());
		profile.findViewById(R.id.text_birth).performClick(); // the birth wheel opens
		// The birth picker is a PopupWindow, reached through the application shadow.
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView year = (WheelView) wheel.findViewById(R.id.year);
		// The year wheel starts at the year at index 0, so 1990 minus that year selects 1990.
		// Month and day indexes start at zero, so 2 and 14 give March 15, which matches the
		// 1990-03-15 checked below.
		year.setCurrentItem(1990 - Integer.parseInt(year.getAdapter().getItem(0)));
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(14);
		wheel.findViewById(R.id.button_ok).performClick();

		// Saving sends the profile, and the editor finishes only after the server has stored it.
		profile.findViewById(R.id.button_do).performClick();
		until(() -> profile.isFinishing());
		assertEquals(university, call("userinfo?quid=10001").getJSONObject("userinfo").getString("university"));
		assertEquals("1990-03-15", call("userinfo?quid=10001").getJSONObject("userinfo").getString("birth"));
		// The editor's result goes to OwnerMain under request code 1001, which reloads the profile
		// until the school text shows the new university.
		owner.onActivityResult(1001, shadowOf(profile).getResultCode(), null);
		until(() -> university.equals(text(owner, R.id.text_school)));
	}

	/** An introduction holding "&" and "=" is saved on the server whole. */
	@Test
	public void introductionWithAmpersandIsSavedWhole() throws Exception {
		loginWithCodedProfile("13800000001");
		OwnerMain owner = openMe();
		owner.findViewById(R.id.button_introduction).performClick();
		OwnerIntroductionFragment intro = (OwnerIntroductionFragment) owner.tabAdapter.getItem(3);
		intro.getView().findViewById(R.id.text_note).performClick();
		final OwnerModifyIntroduction note = Robolectric.buildActivity(OwnerModifyIntroduction.class, started()).setup().get();
		((TextView) note.findViewById(R.id.text_introduction)).setText("爬山&看电影 a=b");
		note.findViewById(R.id.button_do).performClick();
		until(() -> note.isFinishing());
		// The stored langNote must match the input exactly, so the & and = in the text must not
		// break the request's form fields.
		assertEquals("爬山&看电影 a=b", call("userinfo?quid=10001").getJSONObject("userinfo").getString("langNote"));
	}

	/** A nickname longer than 20 units is refused before anything is sent. */
	@Test
	public void tooLongNicknameIsRefused() throws Exception {
		loginWithCodedProfile("13800000001");
		OwnerModifyProfile profile = Robolectric.buildActivity(OwnerModifyProfile.class).setup().get();
		((TextView) profile.findViewById(R.id.text_nickname)).setText("一二三四五六七八九十一二三四五六七八九十一");
		profile.findViewById(R.id.button_do).performClick();
		// The refusal toast appears synchronously, and the editor stays open.
		assertEquals(profile.getString(R.string.register_nick_length_long), toastText());
		assertTrue(!profile.isFinishing());
	}

	/** The full-screen viewer shows "n / total"; the owner sets a photo as avatar and deletes one. */
	@Test
	public void photoShowSetsAvatarAndDeletes() throws Exception {
		login("13800000001");
		// The index is zero-based: index 1 opens the second of user 10001's two photos, shown as
		// 2/2.
		Intent intent = new Intent().putExtra("isOwner", true).putExtra("uid", "10001").putExtra("index", 1);
		final PhotoShow show = Robolectric.buildActivity(PhotoShow.class, intent).setup().get();
		// Spaces are removed so the check does not depend on how the counter is spaced.
		until(() -> text(show, R.id.photo_count).replace(" ", "").equals("2/2"));

		show.findViewById(R.id.button_set_head).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> show.getString(R.string.toast_photo_set_suc).equals(toastText()));
		JSONObject me = call("userinfo?quid=10001").getJSONObject("userinfo");
		// The photo on screen, index 1, has become the avatar.
		assertEquals(me.getJSONArray("photos").getJSONObject(1).getString("url"), me.getString("avatar"));

		show.findViewById(R.id.button_delete_head).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete one photo remains, and the counter drops to 1/1.
		until(() -> text(show, R.id.photo_count).replace(" ", "").equals("1/1"));
		assertEquals(1, call("userinfo?quid=10001").getJSONObject("userinfo").getJSONArray("photos").length());
	}
}
