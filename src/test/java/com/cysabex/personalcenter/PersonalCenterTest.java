/*
 * Robolectric tests that drive the personal-centre screens against the test backend and check both
 * the views and the server-side Store.User record, which the app's requests update in place. Each
 * test signs a user in through openCentre or registerAndLogIn and then taps rows of the centre,
 * info or hub screens. Tests that go through several screens copy lastStarted right after a screen
 * opens, before later steps open others, and hand that copy to returnResult. NOBODY discards every
 * reply, so work started with it is checked only by polling the server store.
 */
package com.cysabex.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.imageselector.ImageSelectorActivity;
import com.cysabex.common.others.scancode.VcardCode;
import com.cysabex.complaint.activity.MyComplaintActivity;
import com.cysabex.complaint.activity.TeamComplaintActivity;
import com.cysabex.evaluation.activity.MyEvaluateActivity;
import com.cysabex.headline.bo.HeadLineCommentBO;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.information.bo.InformationCommentBO;
import com.cysabex.map.activity.MapLocationActivity;
import com.cysabex.personalcenter.activity.CompileInfoActivity;
import com.cysabex.personalcenter.activity.PersonalInfoActivity;
import com.cysabex.personalcenter.activity.QRcodeActivity;
import com.cysabex.personalcenter.activity.UserCorrelationActivity;
import com.cysabex.personalcenter.activity.UserCorrelationCommentActivity;
import com.cysabex.personalcenter.bean.CollectionBean;
import com.cysabex.personalcenter.dao.CollectionDao;
import com.cysabex.standard.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import backend.HeadlineApi;
import backend.InformationApi;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends PersonalCentreBase {

	/** The personal-centre tab shows the nickname that 020005 returns. */
	@Test
	public void centreShowsProfile() throws Exception {
		// openCentre returns the server's record for the signed-in user, so the displayed name is
		// compared with what the server holds.
		Store.User user = openCentre("pc");
		assertEquals(user.nickname, text(centre.getView(), R.id.user_name));
	}

	/** The business-card row opens the web page of the user's card, which the server renders. */
	@Test
	public void businessCardPage() throws Exception {
		Store.User user = openCentre("card");
		tap(centre.getView().findViewById(R.id.businesscard_relayout));
		// The page address has to carry this user's id as a query, e.g. id 42 gives a URL
		// containing "/020020?userId=42".
		String url = started(main, WebViewActivity.class).getStringExtra("url");
		assertTrue(url, url.contains("/020020?userId=" + user.userId));
		// A Scanner delimited by "\\A" (start of input) yields the whole stream as one token, so
		// next() returns the full page body that the server rendered.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains(user.nickname));
	}

	/** The QR row shows a code the scanner reads back as this user's card. */
	@Test
	public void qrCodeIsUsersCard() throws Exception {
		Store.User user = openCentre("qr");
		tap(centre.getView().findViewById(R.id.zxing_relayout));
		QRcodeActivity qr = next(main, QRcodeActivity.class);
		// The casts assume the QR view holds a BitmapDrawable; any other drawable fails the test
		// with a ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.my_qr_code_iv)).getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row with a stride equal to the width,
		// e.g. a 300×300 code gives 90000 ints.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// PURE_BARCODE tells ZXing the image is only the code with no surrounding content; decode
		// throws if nothing is found, which fails the test.
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertTrue(VcardCode.isVcardCode(text));
		assertEquals(user.userId, VcardCode.resolveVcard(text).getUserId());
		assertEquals("1", VcardCode.resolveVcard(text).getUserType());
	}

	/** Nickname through CompileInfoActivity, address through the map pick, head through the vCard, background through OSS. */
	@Test
	public void editProfile() throws Exception {
		// The record is final so the lambdas below can poll its fields while the app's saves
		// change them.
		final Store.User user = openCentre("edit");
		PersonalInfoActivity info = openInfo();
		// Kept to return from the info screen to the main screen at the end of the test.
		Intent infoIntent = lastStarted;
		ListView list = rows(info);
		// Position 1 is the nickname row, which opens CompileInfoActivity; position 2 further down
		// is the sex row, which opens a dialog.
		list.performItemClick(null, 1, 0);
		CompileInfoActivity compile = next(info, CompileInfoActivity.class);
		Intent started = lastStarted;
		final String nick = newName("nick");
		type(compile, R.id.compile_info_edit, nick);
		click(compile, R.id.iv_head_title_right);
		// The save is asynchronous; the editor finishing is the sign that it was accepted.
		waitUntil("the nickname saved", compile::isFinishing);
		returnResult(compile, info, started);
		assertEquals(nick, user.nickname);
		list.performItemClick(null, 2, 0);
		// Item 0 of the sex dialog is expected to store sex 1 on the server.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the sex saved", () -> user.sex == 1);

		// getView with a null convertView inflates a fresh row 11 rather than the one on screen;
		// tapping its location image still starts the map from the info screen.
		tap(list.getAdapter().getView(11, null, list).findViewById(R.id.personage_info_location_image));
		MapLocationActivity map = next(info, MapLocationActivity.class);
		started = lastStarted;
		((MapView) map.findViewById(R.id.current_position_screenshot)).getMap().performMapLongClick(new LatLng(22.5, 114.1));
		// Idling the main looper runs the callbacks the long click posted, so the picked point is
		// set before the title button confirms it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(map, R.id.iv_head_title_right);
		returnResult(map, info, started);
		// The pick must reach the server both as the latitude field and as the "lat,lng" text,
		// here "22.5,114.1".
		waitUntil("the address saved", () -> user.latitude == 22.5 && "22.5,114.1".equals(user.contactAddress));

		// The head image is saved through the XMPP vCard, so the connection has to be
		// authenticated before the pick.
		waitUntil("the XMPP sign-in", () -> XmppConnection.getUtils().getConnection() != null
				&& XmppConnection.getUtils().getConnection().isAuthenticated());
		View head = list.getAdapter().getView(0, null, list);
		File headFile = image(300, 300);
		pick(info, head.findViewById(R.id.iv_common_head), headFile);
		VCard card = new VCard();
		// The JID is userId@serviceName, e.g. id 42 on service "host" loads "42@host".
		card.load(XmppConnection.getUtils().getConnection(), user.userId + "@" + XmppConnection.getUtils().getConnection().getServiceName());
		// The avatar must equal the picked PNG byte for byte.
		assertArrayEquals(Files.readAllBytes(headFile.toPath()), card.getAvatar());

		File background = image(640, 450);
		pick(info, head.findViewById(R.id.iv_bg), background);
		waitUntil("the background saved", () -> user.bImage != null);
		// A non-negative read() means the stored background URL serves at least one byte.
		assertTrue(new URL(user.bImage.path).openStream().read() >= 0);

		returnResult(info, main, infoIntent);
		// Back on the main screen the centre must show the nickname saved earlier.
		assertEquals(nick, text(centre.getView(), R.id.user_name));

		// The picked file gone, the saved background is downloaded.
		assertTrue(background.delete());
		// The info screen is opened again and its header row rebuilt; with the local file deleted
		// the drawable can only appear after the download.
		ImageView shown = (ImageView) row(openInfo(), 0).findViewById(R.id.iv_bg);
		waitUntil("the background downloaded", () -> shown.getDrawable() != null);
	}

	/**
	 * Writes a blank ARGB PNG of the given size to a temp file; PNG is lossless, so the quality
	 * 100 has no effect.
	 */
	private static File image(int width, int height) throws Exception {
		File file = File.createTempFile("img", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps an image of the info screen, picks the file in the image selector and keeps it as it is. */
	private static void pick(PersonalInfoActivity info, View image, File file) throws Exception {
		tap(image);
		ImageSelectorActivity selector = next(info, ImageSelectorActivity.class);
		Intent started = lastStarted;
		selector.onSingleImageSelected(file.getPath());
		returnResult(selector, info, started);
		confirm();
	}

	/** The "related to me" hub routes to my comments, evaluations and (customer app) complaints; a manager gets team rows. */
	@Test
	public void relatedHub() throws Exception {
		openCentre("hub");
		tap(centre.getView().findViewById(R.id.about_correlation_relayout));
		UserCorrelationActivity hub = next(main, UserCorrelationActivity.class);
		click(hub, R.id.comment_relayout);
		started(hub, UserCorrelationCommentActivity.class);
		click(hub, R.id.evaluate_relayout);
		started(hub, MyEvaluateActivity.class);
		click(hub, R.id.complaint_relayout);
		started(hub, MyComplaintActivity.class);
		// The app type lives in shared application state; the finally block puts "1" back so later
		// tests do not see the manager layout.
		CysaBexApp.getBaseInfo().setAppType("3");
		try {
			// A new hub is built after the switch so its setup runs with type "3".
			UserCorrelationActivity manager = Robolectric.buildActivity(UserCorrelationActivity.class).setup().get();
			assertEquals(manager.getString(R.string.team_complaint), text(manager.getWindow().getDecorView(), R.id.complaint_tv_change));
			click(manager, R.id.complaint_relayout);
			started(manager, TeamComplaintActivity.class);
		} finally {
			CysaBexApp.getBaseInfo().setAppType("1");
		}
	}

	/** My comments on a headline and on a news item show in the two tabs of "my related comments". */
	@Test
	public void relatedComments() throws Exception {
		final Store.User user = openCentre("rc");
		InformationApi news = InformationApi.of(server);
		// The news group is made for the user's industry, and the item in it is the target of the
		// news comment.
		InformationApi.NewsItem item = news.addNewsItem(news.addNewsGroup(user.industryId, null, System.currentTimeMillis()),
				newName("News"), null, "http://api.server.example:8080/news", true);
		final String onPost = newName("nice post"), onNews = newName("nice news");
		// The headline has no images; its id is taken from the server's post list because NOBODY
		// drops the reply.
		new HeadLineListBO(main, NOBODY).publishHeadLine(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(),
				newName("post"), "");
		final HeadlineApi headlines = HeadlineApi.of(server);
		// The last post must also belong to this user, so a post made by someone else is not
		// picked up.
		waitUntil("the post", () -> !headlines.posts.isEmpty() && user.userId.equals(headlines.posts.get(headlines.posts.size() - 1).userId));
		final HeadlineApi.Post post = headlines.posts.get(headlines.posts.size() - 1);
		// The numeric ids are turned into strings with + "" because the send methods take String
		// ids.
		new HeadLineCommentBO(main, NOBODY).sendHeadLineComment(post.headlindId + "", onPost);
		new InformationCommentBO(main, NOBODY).sendCommentContent(onNews, item.newsItemId + "");
		waitUntil("the comments", () -> !item.comments.isEmpty() && !post.comments.isEmpty());

		tap(centre.getView().findViewById(R.id.about_correlation_relayout));
		UserCorrelationActivity hub = next(main, UserCorrelationActivity.class);
		click(hub, R.id.comment_relayout);
		UserCorrelationCommentActivity mine = next(hub, UserCorrelationCommentActivity.class);
		final AbsListView onHeadlines = (AbsListView) mine.findViewById(R.id.headline_correlation_comment_listview);
		waitUntil("my headline comment", () -> shows(onHeadlines, onPost));
		// The headline tab shows first; this button switches to the news tab, whose list is looked
		// up only after the switch.
		click(mine, R.id.information_correlation_comment_btn);
		final AbsListView onInformation = (AbsListView) mine.findViewById(R.id.user_information_correlation_comment_fragment);
		waitUntil("my news comment", () -> shows(onInformation, onNews));
	}

	/**
	 * A listener that ignores success and failure, for calls whose effect the test reads from the
	 * server.
	 */
	private static final BaseService.ServiceListener NOBODY = new BaseService.ServiceListener() {
		public void onRequestServiceSuccess(Object obj) {
		}

		public void onRequestServiceSuccess(int requestTag, Object obj) {
		}

		public void onRequestServiceFailed(Exception e) {
		}
	};

	/** The local collection store keeps collections per type (the table exists in a new database). */
	@Test
	public void localCollectionStore() throws Exception {
		registerAndLogIn("col");
		CollectionDao dao = new CollectionDao(org.robolectric.RuntimeEnvironment.getApplication());
		dao.addCollection(new CollectionBean(CollectionBean.CollectionType.Collection_Information, 7, 2));
		dao.addCollection(new CollectionBean(CollectionBean.CollectionType.Collection_Chat, 8));
		// Only the Information bean with record 7 and type 2 must come back; the Chat bean is
		// filtered out by type.
		java.util.List<CollectionBean> news = dao.getCollectionList(CollectionBean.CollectionType.Collection_Information, 1);
		assertEquals(1, news.size());
		assertEquals(7, news.get(0).getTagRecordId());
		assertEquals(2, news.get(0).getTagDatatype());
	}
}
