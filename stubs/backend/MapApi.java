// Part of the backend replacement: the map request types 040601 (my position), 040605/040606 (friends / contacts near a
// point), 040701 (ads) and 040703/040705 (shops). No request of the app creates ads or shops: a test or the start
// command adds them with addAd / addShop.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the map requests from lists held in memory: register binds each request type to a
 * handler, positions keeps each user's last reported point with the time it arrived, and ads and
 * shops hold only what addAd and addShop put in. The handlers filter by industry id, sort by
 * Api.metres distance or by grade, and page the result through Api.page.
 */
public class MapApi {

	public static class Ad {
		public String industryId, imagePath, advertLink;
	}

	public static class Shop {
		public int shopId, grade;
		public String industryId, shopName, address, phoneNumber;
		public double longitude, latitude;
	}

	private final Store store;
	/** The last position each user stored (040601). */
	public final Map<String, Api.Position> positions = new HashMap<String, Api.Position>();
	public final List<Ad> ads = new ArrayList<Ad>();
	public final List<Shop> shops = new ArrayList<Shop>();
	private int nextId = 1;

	MapApi(BackendServer server) {
		this.store = server.store;
	}

	public static MapApi of(BackendServer server) {
		return Api.state(server, MapApi.class, MapApi::new);
	}

	public Ad addAd(String industryId, String imagePath, String advertLink) {
		synchronized (store) {
			Ad ad = new Ad();
			ad.industryId = industryId;
			ad.imagePath = imagePath;
			ad.advertLink = advertLink;
			ads.add(ad);
			return ad;
		}
	}

	public Shop addShop(String industryId, String shopName, String address, String phoneNumber, double longitude, double latitude, int grade) {
		synchronized (store) {
			Shop shop = new Shop();
			shop.shopId = nextId++;
			shop.industryId = industryId;
			shop.shopName = shopName;
			shop.address = address;
			shop.phoneNumber = phoneNumber;
			shop.longitude = longitude;
			shop.latitude = latitude;
			shop.grade = grade;
			shops.add(shop);
			return shop;
		}
	}

	static void register(BackendServer server) {
		MapApi api = of(server);
		server.on("040601", api::setPosition);
		server.on("040605", req -> api.around(req, true));
		server.on("040606", req -> api.around(req, false));
		server.on("040701", api::ads);
		server.on("040703", req -> api.shops(req, true));
		server.on("040705", req -> api.shops(req, false));
	}

	// 040601 longitude, latitude, userId
	JSONObject setPosition(BackendServer.Req req) throws Exception {
		if (req.arg(0) == null || req.arg(1) == null) {
			return Api.fail();
		}
		positions.put(req.user.userId, new Api.Position(Api.dbl(req.arg(0)), Api.dbl(req.arg(1)), System.currentTimeMillis()));
		return Api.ok();
	}

	// 040605 / 040606 longitude, latitude, userId: my friends' last positions (of those whose setLocation is on) or their
	// contact addresses (020006 addressLongitude/addressLatitude), nearest first
	JSONObject around(BackendServer.Req req, boolean position) throws Exception {
		double lng = Api.dbl(req.arg(0)), lat = Api.dbl(req.arg(1));
		List<Object[]> found = new ArrayList<Object[]>();
		for (Store.User friend : store.friendsOf(req.user.userId)) {
			Api.Position at = position ? (friend.setLocation == 1 ? positions.get(friend.userId) : null)
					: friend.contactAddress == null || friend.longitude == 0 && friend.latitude == 0 ? null
					: new Api.Position(friend.longitude, friend.latitude, 0);
			if (at != null) {
				found.add(new Object[] {friend, at, Api.metres(lng, lat, at.longitude, at.latitude)});
			}
		}
		found.sort((a, b) -> Double.compare((Double) a[2], (Double) b[2]));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object[] f : found) {
			Store.User friend = (Store.User) f[0];
			Api.Position at = (Api.Position) f[1];
			items.add(new JSONObject().put("id", friend.userId).put("userVO", Api.userVO(req.user, friend))
					.put("longitude", String.valueOf(at.longitude)).put("latitude", String.valueOf(at.latitude))
					.put("distance", String.valueOf(Math.round((Double) f[2]))).put("lastDate", String.valueOf(at.time)));
		}
		return BackendServer.ok(BackendServer.array(items));
	}

	// 040701 industryId
	JSONObject ads(BackendServer.Req req) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Ad ad : ads) {
			if (String.valueOf(ad.industryId).equals(req.arg(0))) {
				items.add(new JSONObject().put("imagePath", ad.imagePath).put("advertLink", ad.advertLink));
			}
		}
		return Api.list(items);
	}

	// 040703 industryId, longitude, latitude, page, 10 / 040705 industryId, page, 10; body searchContent (name or address):
	// nearest first / best grade first
	JSONObject shops(BackendServer.Req req, boolean byDistance) throws Exception {
		String search = req.form("searchContent") == null ? "" : req.form("searchContent").trim();
		double lng = byDistance ? Api.dbl(req.arg(1)) : 0, lat = byDistance ? Api.dbl(req.arg(2)) : 0;
		List<Shop> found = new ArrayList<Shop>();
		for (Shop shop : shops) {
			if (String.valueOf(shop.industryId).equals(req.arg(0)) && (search.isEmpty() || String.valueOf(shop.shopName).contains(search)
					|| String.valueOf(shop.address).contains(search))) {
				found.add(shop);
			}
		}
		if (byDistance) {
			found.sort((a, b) -> Double.compare(Api.metres(lng, lat, a.longitude, a.latitude), Api.metres(lng, lat, b.longitude, b.latitude)));
		} else {
			found.sort((a, b) -> b.grade - a.grade);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Shop shop : Api.page(found, req.arg(byDistance ? 3 : 1), req.arg(byDistance ? 4 : 2))) {
			JSONObject item = new JSONObject().put("shopId", shop.shopId).put("shopName", shop.shopName).put("address", shop.address)
					.put("longitude", shop.longitude).put("latitude", shop.latitude).put("phoneNumber", shop.phoneNumber);
			items.add(byDistance ? item.put("distance", Math.round(Api.metres(lng, lat, shop.longitude, shop.latitude)))
					: item.put("grade", shop.grade));
		}
		return Api.list(items);
	}
}
