/*
 * Drives the app's map features through their own screens under Robolectric, with a backend from
 * AppTestBase answering the app's requests and the phone's position injected through the
 * LocationClient.PROPERTY system property before each main screen is built. Each test logs users
 * in, then openMap builds MainTabCarActivity from the intent the latest login started and finds
 * the map tab fragment among its fragments. The helpers below unwrap header lists, tap the newest
 * marker and read texts from views. Map singletons are cleared before each test and the position
 * property is removed after it, so one test's screens never reach the next. Shop and ad records
 * that a test adds to the shared MapApi store are removed in a finally block.
 */
package com.cysabex.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.cysabex.AppTestBase;
import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.chatdialogue.tools.*;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bo.*;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.login.activity.*;
import com.cysabex.map.activity.*;
import com.cysabex.map.bean.*;
import com.cysabex.map.shop.*;
import com.cysabex.personalcenter.activity.PersonalCenterFragment;
import com.cysabex.personalcenter.activity.PersonalInfoActivity;
import com.cysabex.relationship.bo.*;
import com.cysabex.standard.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import backend.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map jobs from their screens; positions come from the location setting (LocationClient.PROPERTY). */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

	/**
	 * Comma-separated latitude, longitude, address and city. The tests rely only on the first two:
	 * 31.2304 appears as the route start and as the map centre.
	 */
	private static final String HOME = "31.2304,121.4737,上海市黄浦区人民大道,上海市";
	/**
	 * The main screen from the latest openMap. befriendClosingMain destroys it, so openMap must
	 * run again before it is used.
	 */
	private ActivityController<MainTabCarActivity> main;

	/** A fresh process (the singletons of an earlier test dropped). */
	@Before
	public void freshProcess() throws Exception {
		// Each pair names a class and its static singleton field. Nulling them makes the next
		// getInstance build new objects tied to this test's activities, not to a destroyed
		// activity from an earlier test.
		clearStatics(MapLocation.class, "instance", MapPoiSearch.class, "instance",
				MapDisplayInforWindow.class, "mInstance", ShopDisplayInforWindow.class, "instance", MapAroundFragement.class, "instance",
				MapAroundShop.class, "mInstance");
		// Mounted storage lets the app write files, such as the snapshot in sendSnapshot and the
		// saved chat files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restore() {
		// Drops the injected position so that a later test which never calls openMap does not
		// inherit this one.
		System.clearProperty(LocationClient.PROPERTY);
	}

	/** Opens the main screen that login started (on its map tab), with the phone at the given position. */
	MapAroundFragement openMap(String position) throws Exception {
		// Set before the activity is built, so the location client created during setup reads this
		// position.
		System.setProperty(LocationClient.PROPERTY, position);
		settle();
		// Built from lastStarted, the intent of the latest login, so the screen belongs to whoever
		// logged in last. setup drives the activity through create, start and resume.
		main = Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup();
		// Runs the posted work that attaches the tab fragments before they are searched.
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.get().getFragmentManager().getFragments()) {
			if (f instanceof MapAroundFragement) {
				return (MapAroundFragement) f;
			}
		}
		// Reached only when no map tab fragment is attached.
		throw new AssertionError("no map tab");
	}

	static void settle() throws Exception {
		// The half-second sleep gives the app's background requests time to reach the backend and
		// post their replies. Idling the main looper then runs those replies.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	/** befriend(a, b) with B's main screen closed first. */
	void befriendClosingMain(Store.User a, Store.User b) throws Exception {
		settle();
		// Throws a NullPointerException unless openMap ran first. The whole lifecycle down to
		// destroy is driven before befriend runs.
		main.pause().stop().destroy();
		befriend(a, b);
	}

	static ListAdapter items(ListView list) {
		// The lists carry a header or footer, so ListView wraps the app's adapter. This returns
		// the app's own adapter, whose counts and items exclude the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static BaiduMap baiduMap() {
		return MapLocation.getInstance().getmBaiduMap();
	}

	/** Taps the marker added last (its window opens over the map). */
	static void tapMarker() {
		// Relies on overlays being listed in the order they were added, with the last one a
		// Marker. An empty list or a non-marker last overlay throws.
		List<Overlay> all = baiduMap().getOverlays();
		baiduMap().performMarkerClick((Marker) all.get(all.size() - 1));
		ShadowLooper.idleMainLooper();
	}

	/** The text of a view in a list row, which fails unless the view and every parent in the row are visible. */
	static String shown(View row, int id) {
		// Climbs from the view up to the row through getParent, asserting each level on the way.
		// The row itself is not checked.
		for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
			assertEquals("visibility of " + v, View.VISIBLE, v.getVisibility());
		}
		View view = row.findViewById(id);
		// Returns null for views that are not text, such as the rating bar. In shopsAround that
		// call serves only the visibility check.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** B stores his position from his map tab; A's "friends near me" lists B; B's marker window opens a chat. */
	@Test
	public void friendsNearMe() throws Exception {
		// b logs in last, so the first openMap shows b's map.
		Store.User a = registerAndLogIn("mapa"), b = registerAndLogIn("mapb");
		MapAroundFragement map = openMap("31.2400,121.4800");
		// The location button makes the app send b's position (31.2400, 121.4800). The wait polls
		// the backend's positions, keyed by b's id.
		click(map.getActivity(), R.id.iv_location);
		waitUntil("B's position stored", () -> MapApi.of(server).positions.containsKey(b.userId));
		befriendClosingMain(a, b);

		// After befriending, the second screen sits at HOME, close to b's stored point.
		map = openMap(HOME);
		click(map.getActivity(), R.id.iv_friends_arround);
		final ListView list = (ListView) map.getView().findViewById(R.id.zlv_friends_listview);
		waitUntil("friends near me", () -> items(list).getCount() == 1);
		assertEquals(b.username, ((MapAroundBean) items(list).getItem(0)).getUserInfoBean().getUserName());
		click(map.getActivity(), R.id.iv_friends_arround);
		tapMarker();
		assertEquals(b.username, text(map.getView(), R.id.user_name_tv));
		map.getView().findViewById(R.id.user_dialog_iv).performClick();
		// The chat is started with b's user id as the external id extra.
		assertEquals(b.userId, started(map.getActivity(), ChatActivity2.class).getStringExtra(ChatDialogueUtil.EXTERNAL_UID));
	}

	/** A long press marks a point; its window shows the address and navigates there at the first tap. */
	@Test
	public void navigateToPoint() throws Exception {
		registerAndLogIn("nav");
		MapAroundFragement map = openMap(HOME);
		// The long press at 31.24, 121.48 adds the marker that tapMarker opens.
		baiduMap().performMapLongClick(new LatLng(31.24, 121.48));
		tapMarker();
		// The window header shows the pressed point as latitude,longitude text.
		assertEquals("31.24,121.48", text(map.getView(), R.id.user_head_tv));
		map.getView().findViewById(R.id.user_navigation_iv).performClick();
		ShadowLooper.idleMainLooper();
		// next returns the activity that the navigation button started. The route text contains
		// HOME's latitude, showing the route begins at the injected position.
		BNDemoGuideActivity guide = next(map.getActivity(), BNDemoGuideActivity.class);
		assertTrue(text(guide.getWindow().getDecorView(), R.id.bn_guide_route_tv).contains("31.2304"));
	}

	/** B picks his contact address on the map from his profile; A's map lists B there. */
	@Test
	public void pickLocationAndContactsNearMe() throws Exception {
		final Store.User a = registerAndLogIn("adra"), b = registerAndLogIn("adrb");
		openMap(HOME);
		ViewGroup tabs = (ViewGroup) main.get().findViewById(R.id.main_tab_bottom_layout);
		// The last child of the bottom bar is the profile tab.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		waitUntil("the profile", () -> {
			for (Fragment f : main.get().getFragmentManager().getFragments()) {
				// The profile counts as loaded only once its user name text is filled in.
				if (f instanceof PersonalCenterFragment && ((TextView) f.getView().findViewById(R.id.user_name)).length() > 0) {
					return true;
				}
			}
			return false;
		});
		click(main.get(), R.id.chedu_user_center_right_layout);
		PersonalInfoActivity info = next(main.get(), PersonalInfoActivity.class);
		final ListView rows = (ListView) info.findViewById(R.id.user_detail_listview);
		// More than ten rows guarantees that row 10, which holds the location button, exists.
		waitUntil("the profile", () -> items(rows).getCount() > 10);
		// Row 10 is built fresh through getView, and its location button opens the map picker.
		items(rows).getView(10, null, rows).findViewById(R.id.personage_info_location_image).performClick();
		MapLocationActivity picker = next(info, MapLocationActivity.class);
		// Saved now, while lastStarted is still the intent that started the picker. returnResult
		// needs it to route the picker's result back to info.
		Intent started = lastStarted;
		((MapView) picker.findViewById(R.id.current_position_screenshot)).getMap().performMapLongClick(new LatLng(31.24, 121.48));
		ShadowLooper.idleMainLooper();
		// The title button confirms the long-pressed point and finishes the picker with
		// ADDRESSRESULT.
		click(picker, R.id.iv_head_title_right);
		assertEquals(MapLocationActivity.ADDRESSRESULT, shadowOf(picker).getResultCode());
		// Hands the picker's result to the profile screen, which sends the address to the backend.
		returnResult(picker, info, started);
		// The backend keeps the address as latitude,longitude text and also as two numbers,
		// compared within 1e-9.
		waitUntil("the address stored", () -> "31.24,121.48".equals(b.contactAddress));
		assertEquals(31.24, b.latitude, 1e-9);
		assertEquals(121.48, b.longitude, 1e-9);

		befriendClosingMain(a, b);
		MapAroundFragement map = openMap(HOME);
		// The house button's list is expected to hold b through the contact address picked above.
		click(map.getActivity(), R.id.iv_house);
		final ListView list = (ListView) map.getView().findViewById(R.id.zlv_friends_listview);
		waitUntil("contacts near me", () -> items(list).getCount() == 1);
		assertEquals(b.username, ((MapAroundBean) items(list).getItem(0)).getUserInfoBean().getUserName());
	}

	/** "show in map" on an address opens the map screen (under its own title) with that address marked. */
	@Test
	public void addressOnMap() throws Exception {
		registerAndLogIn("addr");
		MapAroundFragement tab = openMap(HOME);
		// Opens the choice between showing the address on the map and copying it. Item 1 of that
		// dialog is the show-in-map choice.
		CommonUtils.addressShowInMapOrCopy("人民广场", tab.getActivity());
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		MapActivity screen = next(tab.getActivity(), MapActivity.class);
		ShadowLooper.idleMainLooper();
		// The newest overlay carries the address in its extra bundle under "info".
		List<Overlay> all = baiduMap().getOverlays();
		assertEquals("人民广场", all.get(all.size() - 1).getExtraInfo().getString("info"));
		// The map is centred on 31.2304, HOME's latitude.
		assertEquals(31.2304, baiduMap().getMapStatus().target.latitude, 1e-9);
		Fragment shown = screen.getFragmentManager().findFragmentById(R.id.map_activity_framelayout);
		// The map fragment inside MapActivity hides its own title bar.
		assertEquals(View.GONE, shown.getView().findViewById(R.id.layout_main_head_title).getVisibility());
	}

	/** The chat's location button opens the map; the title button returns a snapshot of it. */
	@Test
	public void sendSnapshot() throws Exception {
		registerAndLogIn("snap");
		MapAroundFragement tab = openMap(HOME);
		// A DialogueMoreView is built on the map's activity alone, with no chat screen, and its
		// location button starts CurrentPositionActivity.
		new DialogueMoreView(tab.getActivity()).findViewById(R.id.ib_dialogue_location_select).performClick();
		final CurrentPositionActivity snap = next(tab.getActivity(), CurrentPositionActivity.class);
		click(snap, R.id.iv_head_title_right);
		// The snapshot completes asynchronously, and the screen finishing marks it done.
		waitUntil("the snapshot", snap::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(snap).getResultCode());
		// The result names a non-empty image file, which depends on the mounted storage set in
		// freshProcess.
		assertTrue(new File(shadowOf(snap).getResultIntent().getStringExtra("imagePath")).length() > 0);
	}

	/** Shops around by distance and by rating, a search, a shop's window on the map; again on a new main screen. */
	@Test
	public void shopsAround() throws Exception {
		registerAndLogIn("shop");
		// Shops and ads are filed under the app's industry type, so the map's requests find them.
		// n makes the names unique to this run.
		String industry = CysaBexApp.getBaseInfo().getIndustrytype(), n = newName("s");
		MapApi shops = MapApi.of(server);
		for (int i = 0; i < 3; i++) {
			shops.addAd(industry, "http://ad-images.example/" + n + i + ".png", "http://ad.example/" + n + i);
		}
		// The last three arguments are longitude, latitude and rating. "far" is a few kilometres
		// from HOME with rating 5, and "near" is tens of metres away with rating 3, so sorting by
		// distance and by rating give opposite orders.
		shops.addShop(industry, n + "far", "人民大道1号", "02100000001", 121.50, 31.25, 5);
		shops.addShop(industry, n + "near", "人民大道2号", "02100000002", 121.4740, 31.2306, 3);
		try {
			MapAroundFragement tab = openMap(HOME);
			click(tab.getActivity(), R.id.iv_surrounding_shops);
			// Index 0 is the distance list and index 1 the rating list, counted in fragment
			// manager order.
			final ListView byDistance = shopList(tab, 0);
			waitUntil("shops by distance", () -> byDistance.getAdapter() != null && items(byDistance).getCount() == 2);
			assertEquals(n + "near", shop(byDistance, 0).getShopName());
			// Distance is shown as whole metres followed by "m".
			assertTrue(text(items(byDistance).getView(0, null, byDistance), R.id.type_show_tv).matches("\\d+m"));
			// right_btn switches to the rating list; left_btn switches back.
			click(tab.getActivity(), R.id.right_btn);
			final ListView byRating = shopList(tab, 1);
			waitUntil("shops by rating", () -> byRating.getAdapter() != null && items(byRating).getCount() == 2);
			assertEquals(n + "far", shop(byRating, 0).getShopName());
			View row = items(byRating).getView(0, null, byRating);
			assertEquals(n + "far", shown(row, R.id.title_tv));
			assertEquals("人民大道1号", shown(row, R.id.adress_tv));
			shown(row, R.id.ratingBar);
			assertEquals(5f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
			click(tab.getActivity(), R.id.left_btn);
			// Switching back leaves the distance order unchanged.
			assertEquals(n + "near", shop(byDistance, 0).getShopName());

			EditText search = (EditText) byDistance.findViewById(R.id.map_search_et);
			search.append(n + "far"); // typed into the field (the app's watcher reads the field's own text)
			// The search action narrows the distance list to the one shop whose name matches.
			search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitUntil("the search", () -> items(byDistance).getCount() == 1);
			assertEquals(n + "far", shop(byDistance, 0).getShopName());
			// Pressing the button again returns to the map, where the newest marker belongs to the
			// shop that was found.
			click(tab.getActivity(), R.id.iv_surrounding_shops);
			tapMarker();
			// The window's distance reads a label, " : ", whole metres and "m".
			assertTrue(text(tab.getView(), R.id.shop_display_window_distance).matches(".* : \\d+m"));

			// The second ad was shown last; the next screen has one ad only
			final ViewPager shown = (ViewPager) tab.getView().findViewById(R.id.advertisement_viewPager);
			waitUntil("the ads", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);
			// Shows the ad at index 1; then the store keeps only the first ad.
			shown.setCurrentItem(1);
			shops.ads.subList(1, 3).clear();

			// A new main screen is opened on the same session while the earlier one still exists.
			final MapAroundFragement again = openMap(HOME);
			click(again.getActivity(), R.id.iv_surrounding_shops);
			waitUntil("the shops again", () -> shopList(again, 0).getAdapter() != null && items(shopList(again, 0)).getCount() == 2);
			final ViewPager ads = (ViewPager) again.getView().findViewById(R.id.advertisement_viewPager);
			waitUntil("the ad", () -> ads.getAdapter() != null);
			assertEquals(1, ads.getAdapter().getCount());

			// Eleven shops: loading more by distance after the rating list was shown adds the farthest below the ten nearest
			for (int i = 0; i < 9; i++) {
				// Nine more shops at 121.49, 31.24 with rating 4 lie between "near" and "far" in
				// distance. That makes eleven shops against a page of ten.
				shops.addShop(industry, n + i, "人民大道3号", "0210000001" + i, 121.49, 31.24, 4);
			}
			final MapAroundFragement third = openMap(HOME);
			click(third.getActivity(), R.id.iv_surrounding_shops);
			final ListView nearest = shopList(third, 0);
			// The first page by distance holds "near" and the nine, but not "far".
			waitUntil("ten shops by distance", () -> nearest.getAdapter() != null && items(nearest).getCount() == 10);
			click(third.getActivity(), R.id.right_btn);
			waitUntil("ten shops by rating", () -> shopList(third, 1).getAdapter() != null && items(shopList(third, 1)).getCount() == 10);
			click(third.getActivity(), R.id.left_btn);
			// The footer click loads the next page by distance even though the rating list was
			// loaded in between. "far" is appended at index 10, and "near" stays at 0.
			nearest.findViewById(R.id.common_zlv_footer_content).performClick();
			waitUntil("the next page", () -> items(nearest).getCount() == 11);
			assertEquals(n + "near", shop(nearest, 0).getShopName());
			assertEquals(n + "far", shop(nearest, 10).getShopName());
		} finally {
			// The MapApi lists are shared across tests, so they are emptied even when an assertion
			// fails.
			shops.shops.clear();
			shops.ads.clear();
		}
	}

	static ListView shopList(MapAroundFragement tab, int which) {
		int i = 0;
		for (Fragment f : tab.getActivity().getFragmentManager().getFragments()) {
			// The post-increment compares the count of shop fragments seen before this one, so
			// which 0 picks the first and which 1 the second.
			if (f instanceof MapShopsFragement && i++ == which) {
				return (ListView) f.getView().findViewById(R.id.zv_records_listview);
			}
		}
		// Thrown when fewer than which + 1 shop fragments are attached.
		throw new AssertionError("no shop list " + which);
	}

	static MapShopBean shop(ListView list, int i) {
		return (MapShopBean) items(list).getItem(i);
	}
}
