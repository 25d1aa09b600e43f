package com.cyvaza.date.activity.chat;

import static com.cyvaza.date.activity.center.CenterSession.login;
import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;

import com.cyvaza.date.activity.SplashActivity;
import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.center.message.MessageCell;
import com.cyvaza.date.activity.center.message.MessageCenter;
import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.activity.photoalbum.AlbumActivity;
import com.cyvaza.date.activity.photoalbum.PhotoAlbumActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/** User 10001 chats in the app with user 10002, whose client is a plain socket on the chat server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		// What the splash screen does at the first start: the server addresses go to the files dir.
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/** The other user's client: logs in over HTTP, then on the chat socket with that token, and collects the frames it gets. */
	static final class Peer {
		final DataOutputStream out;
		final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();

		Peer(String uid) throws Exception {
			Socket socket = new Socket("127.0.0.1", StubServer.ensureStarted().socketPort);
			out = new DataOutputStream(socket.getOutputStream());
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						byte[] body = new byte[in.readInt()];
						in.readFully(body);
						frames.add(new JSONObject(new String(body, "UTF-8")));
					}
				} catch (Exception closed) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			String token = com.cyvaza.date.activity.login.AccountSteps.post("newlogin", "account=1380000000" + uid.substring(4) + "&password=abc123").getString("token");
			send("login", new JSONObject().put("token", token));
			next("newlogin");
		}

		void send(String function, JSONObject params) throws Exception {
			byte[] body = new JSONObject().put("f", function).put("p", params).toString().getBytes("UTF-8");
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}

		void chat(String text, int contentType) throws Exception {
			send("sendchat", new JSONObject().put("toUid", "10001").put("message", text).put("q_insk", "1")
					.put("contentType", String.valueOf(contentType)));
		}

		/** The next frame with this cmd; the app's main looper runs meanwhile. */
		JSONObject next(String cmd) throws Exception {
			for (int i = 0; i < 600; i++) {
				JSONObject frame = frames.poll(10, TimeUnit.MILLISECONDS);
				shadowOf(Looper.getMainLooper()).idle();
				if (frame != null && cmd.equals(frame.optString("cmd")))
					return frame;
			}
			throw new AssertionError("no frame " + cmd);
		}
	}

	static ServiceManager services() {
		return ServiceManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** User 10001 logs in; the app's chat socket connects and logs in too. */
	static void loginFirstUser() {
		login("13800000001");
		until(() -> services().getSocketManager().getToken() != null);
	}

	static final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	static <T extends ActivityController<?>> T shown(T screen) {
		shown.add(screen);
		return screen;
	}

	/**
	 * A chat screen or message centre left open would keep listening to the next test's messages (and show its
	 * dialogs in a window manager Robolectric has replaced): close it as the user leaves.
	 */
	@After
	public void closeChats() {
		for (ActivityController<?> screen : shown)
			screen.pause().stop().destroy();
		shown.clear();
	}

	/** Opens the chat with 10002 the way the other user's home page does. */
	static Chat open() {
		Intent intent = new Intent().putExtra("uid", "10002").putExtra("nickName", "阿杰").putExtra("source", "otherMain");
		final Chat chat = shown(Robolectric.buildActivity(Chat.class, intent).setup()).get();
		until(() -> chat.chatListItem != null);
		return chat;
	}

	static void type(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.text_message)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	static ChatItem last(Chat chat) {
		return chat.chatItems.get(chat.chatItems.size() - 1);
	}

	/** Sends "你好" and waits until the other user has it and the item shows as sent. */
	static Chat openAndGreet(Peer other) throws Exception {
		loginFirstUser();
		final Chat chat = open();
		type(chat, "你好");
		assertEquals("你好", other.next("101").getJSONObject("data").getString("msg"));
		until(() -> last(chat).getStatus() == 1);
		return chat;
	}

	/**
	 * Text reaches the other user and the item turns sent; the reply shows in the open chat and the
	 * other user gets the read mark.
	 */
	@Test
	public void chatWithAnotherUser() throws Exception {
		Peer other = new Peer("10002");
		final Chat chat = openAndGreet(other);

		other.chat("在吗", 0);
		until(() -> "在吗".equals(last(chat).getFilePath()));
		assertEquals("10001", other.next("102").getJSONObject("data").getString("touid"));
	}

	/** A photo on the card with stripes finer than the blocks of a mosaic. */
	static File stripes() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		Paint black = new Paint();
		for (int x = 0; x < 400; x += 8)
			canvas.drawRect(x, 0, x + 4, 400, black);
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "stripes.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks the photo in the chat's album and waits until the chat shows it sent. */
	static void sendPicture(Chat chat, File photo) {
		int before = chat.chatItems.size();
		chat.findViewById(R.id.ll_send_img).performClick();
		Intent album = shadowOf(chat).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, pick(album, photo));
		until(() -> chat.chatItems.size() > before && last(chat).getStatus() == 1 && chat.canSendText);
	}

	static Bitmap download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * 10001 sends an album photo, then one in read-to-destroy mode; when 10003 logs in, both show in her chat
	 * as pictures the server serves, the second as a mosaic. Viewing it deletes it on the server once she has it;
	 * a screenshot while it shows tells the sender; the countdown ends in the explosion and the viewer closes.
	 */
	@Test
	public void picturesReachTheOtherUserAndABurnPictureIsGoneAfterViewing() throws Exception {
		loginFirstUser();
		Intent toLily = new Intent().putExtra("uid", "10003").putExtra("nickName", "Lily").putExtra("source", "otherMain");
		final Chat chat = shown(Robolectric.buildActivity(Chat.class, toLily).setup()).get();
		until(() -> chat.chatListItem != null);
		File photo = stripes();
		sendPicture(chat, photo);
		AppPreferences.markReadToDestroyDialogShown();
		chat.findViewById(R.id.ll_setting_read_mode).performClick();
		sendPicture(chat, photo);
		closeChats();

		login("13800000003");
		until(() -> services().getChatSession().openChat("10001") != null);
		Peer sender = new Peer("10001");
		Intent intent = new Intent().putExtra("uid", "10001").putExtra("nickName", "小雪").putExtra("source", "otherMain");
		final Chat received = shown(Robolectric.buildActivity(Chat.class, intent).setup()).get();
		until(() -> received.chatItems.size() >= 2 && last(received).getImageType() == 2);
		ChatItem plain = received.chatItems.get(received.chatItems.size() - 2), burn = last(received);
		assertEquals(1, plain.getImageType());
		// Parcelled side by side, both items come back whole.
		Parcel parcel = Parcel.obtain();
		parcel.writeTypedList(Arrays.asList(plain, burn));
		parcel.setDataPosition(0);
		List<ChatItem> back = parcel.createTypedArrayList(ChatItem.CREATOR);
		assertEquals(plain.getImageUrl(), back.get(0).getImageUrl());
		assertEquals(burn.getVoiceUrl(), back.get(1).getVoiceUrl());
		Bitmap picture = download(plain.getImageUrl()), mosaic = download(burn.getVoiceUrl());
		assertEquals(picture.getWidth(), mosaic.getWidth());
		int differ = 0;
		for (int x = 0; x < picture.getWidth(); x++)
			if (Math.abs(Color.red(picture.getPixel(x, 100)) - Color.red(mosaic.getPixel(x, 100))) > 60)
				differ++;
		assertTrue(differ > picture.getWidth() / 4);

		ListView rows = received.findViewById(R.id.chat_content_list);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.iv_img_left).performClick();
		Intent preview = shadowOf(received).getNextStartedActivity();
		assertTrue(preview.getBooleanExtra("isOpenReadToDestoryMode", false));
		final PhotoPreview shown = Robolectric.buildActivity(PhotoPreview.class, preview).setup().get();
		until(() -> shown.sourceBitmap != null);
		until(() -> status(burn.getImageUrl()) == 404);
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		assertEquals("screenshot_chat", sender.next("104").getJSONObject("data").getString("type"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // 5 s countdown, explosion, close
		assertTrue(shown.isFinishing());
		assertEquals(1, received.chatSession.getChatItem(burn.getId()).getLoadState());
		assertEquals(200, status(plain.getImageUrl()));
	}

	/** A plain picture's viewer, left and come back to, keeps showing it: only read-to-destroy pictures count down. */
	@Test
	public void plainPictureStaysShownAfterLeavingTheViewerAndComingBack() throws Exception {
		loginFirstUser();
		Intent toLily = new Intent().putExtra("uid", "10003").putExtra("nickName", "Lily").putExtra("source", "otherMain");
		final Chat chat = shown(Robolectric.buildActivity(Chat.class, toLily).setup()).get();
		until(() -> chat.chatListItem != null);
		sendPicture(chat, stripes());

		ListView rows = chat.findViewById(R.id.chat_content_list);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.iv_img_right).performClick();
		Intent preview = shadowOf(chat).getNextStartedActivity();
		assertEquals(PhotoPreview.class.getName(), preview.getComponent().getClassName());
		ActivityController<PhotoPreview> viewer = shown(Robolectric.buildActivity(PhotoPreview.class, preview).setup());
		final android.widget.ImageView photo = viewer.get().findViewById(R.id.iv_photo);
		until(() -> photo.getDrawable() != null);
		viewer.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(viewer.get().isFinishing());
		assertNotNull(photo.getDrawable());
	}

	/** The phone's gallery: one photo in the album "相机", without thumbnails. */
	public static class Gallery extends ContentProvider {
		String photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.newRow().add("_display_name", "a.png").add("_data", photo).add("_id", 1).add("bucket_id", 7).add("bucket_display_name", "相机");
			return rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The user picks the gallery photo in the picker: the album list, its only album, the photo's toggle, OK. */
	static Intent pick(Intent start, File picture) {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).photo = picture.getPath();
		ActivityController<PhotoAlbumActivity> albumsScreen = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup();
		PhotoAlbumActivity albums = albumsScreen.get();
		((ListView) albums.findViewById(R.id.album_gridview)).performItemClick(null, 0, 0);
		ActivityController<AlbumActivity> albumScreen = Robolectric.buildActivity(AlbumActivity.class, started()).setup();
		AlbumActivity album = albumScreen.get();
		final GridView grid = album.findViewById(R.id.myGrid);
		until(() -> grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.ok_button).performClick();
		albums.onActivityResult(0, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		Intent picked = shadowOf(albums).getResultIntent();
		albumScreen.pause().stop().destroy(); // both finished: they go away
		albumsScreen.pause().stop().destroy();
		return picked;
	}

	static int status(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			return connection.getResponseCode();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The top-right menu opens the report page; after blocking, the server refuses the other user's messages. */
	@Test
	public void blockRefusesTheOtherUsersMessages() throws Exception {
		Peer other = new Peer("10002");
		final Chat chat = openAndGreet(other);
		chat.onChangeValue(0, 0);
		assertEquals(ReportNew.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		chat.onChangeValue(1, 1);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertNotNull(tip);
		tip.findViewById(R.id.btn_black).performClick();
		until(() -> shadowOf(chat).getResultCode() == Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(chat.isFinishing());

		other.chat("在吗", 0);
		assertEquals("sendFail", other.next("101").getString("function"));
	}

	/**
	 * A message sent while away arrives through chat_chatlist after login and shows in the message centre and as
	 * history; one that comes while its chat is closed gives a notification that opens the chat.
	 */
	@Test
	public void offlineMessageShowsAfterLogin() throws Exception {
		Peer other = new Peer("10002");
		other.chat("晚上见", 0);
		other.next("101");
		loginFirstUser();
		until(() -> services().getChatSession().openChat("10002") != null);
		final ListView rows = shown(Robolectric.buildActivity(MessageCenter.class).setup()).get().findViewById(R.id.message_chat_list);
		until(() -> java.util.stream.IntStream.range(0, rows.getAdapter().getCount()).mapToObj(rows.getAdapter()::getItem)
				.anyMatch(c -> c instanceof MessageCell && "10002".equals(((MessageCell) c).getUserId())));

		services().getChatSession().getDispatcher().getListenerMap().clear(); // no chat screen of an earlier test is open
		// The app's services keep the context they were first built with, and read the quiet hours from it.
		Context app = ReflectionHelpers.getField(services(), "context");
		AppPreferences.setNotDisturb(app, false);
		other.chat("在吗", 0);
		final ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> bar.size() > 0);
		Intent tap = shadowOf(bar.getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		Intent main = started();
		ReflectionHelpers.callInstanceMethod(CenterSession.mainTab(), "handleExtras", ClassParameter.from(Intent.class, main));
		Intent opened = started();
		assertEquals(Chat.class.getName(), opened.getComponent().getClassName());
		Chat chat = shown(Robolectric.buildActivity(Chat.class, opened).setup()).get();
		until(() -> "在吗".equals(last(chat).getFilePath()));
		assertEquals("晚上见", chat.chatItems.get(chat.chatItems.size() - 2).getFilePath());
	}

	/** Sending an empty text is refused with a tip and sends nothing. */
	@Test
	public void emptyTextIsNotSent() throws Exception {
		loginFirstUser();
		Chat chat = open();
		int shown = chat.chatItems.size();
		type(chat, "");
		assertEquals(chat.getString(R.string.chat_msg_is_null), com.cyvaza.date.activity.date.gift.GiftSession.toastText());
		assertEquals(shown, chat.chatItems.size());
	}
}
