// Part of the backend replacement: the meeting request types 080501-080508. No request of the app creates meetings or
// meeting types: a test or the start command adds them with addMeetingType / addMeeting.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Keeps meeting types, meetings and attendance records in memory, with one counter giving the ids
 * of all three. join reuses a user's record for a meeting and refuses when quotas is set and
 * already reached, unless that user has already joined. cancel sets status 0 and clears the
 * sign-in, and only such a cancelled record can be deleted. list filters by industry or by the
 * user's own records, then by inDate and by type, sorts by start time with the latest first and
 * pages through Api.page. signIn needs an active record and a manager id listed for that meeting.
 */
public class MeetingApi {

	public static class MeetingType {
		public int typeId;
		public String industryId, typeName;
	}

	public static class Meeting {
		public int meetingId;
		public String industryId, title, address, meetingImagePath, meetingDescURL;
		public MeetingType type;
		public long meetingBeginDate, meetingEndDate, createDate;
		/** null = no limit. */
		public Integer quotas;
		public boolean canShare = true;
		/** Users who may sign attendees in. */
		public Collection<String> managers = new ArrayList<String>();
	}

	/** One user's application: status 1 joined, 0 cancelled (then he may delete the record). */
	public static class Record {
		public int recordId, status;
		public Meeting meeting;
		public String userId;
		public boolean signedIn;
	}

	private final Store store;
	public final List<MeetingType> types = new ArrayList<MeetingType>();
	public final List<Meeting> meetings = new ArrayList<Meeting>();
	public final List<Record> records = new ArrayList<Record>();
	private int nextId = 1;

	MeetingApi(BackendServer server) {
		this.store = server.store;
	}

	public static MeetingApi of(BackendServer server) {
		return Api.state(server, MeetingApi.class, MeetingApi::new);
	}

	public MeetingType addMeetingType(String industryId, String typeName) {
		synchronized (store) {
			MeetingType type = new MeetingType();
			type.typeId = nextId++;
			type.industryId = industryId;
			type.typeName = typeName;
			types.add(type);
			return type;
		}
	}

	public Meeting addMeeting(String industryId, MeetingType type, String title, long begin, long end, String address,
			Integer quotas, String imagePath, String descUrl, Collection<String> managers) {
		synchronized (store) {
			Meeting m = new Meeting();
			m.meetingId = nextId++;
			m.industryId = industryId;
			m.type = type;
			m.title = title;
			m.meetingBeginDate = begin;
			m.meetingEndDate = end;
			m.createDate = System.currentTimeMillis();
			m.address = address;
			m.quotas = quotas;
			m.meetingImagePath = imagePath;
			m.meetingDescURL = descUrl;
			if (managers != null) {
				m.managers.addAll(managers);
			}
			meetings.add(m);
			return m;
		}
	}

	static void register(BackendServer server) {
		MeetingApi api = of(server);
		server.on("080501", api::join);
		server.on("080502", api::cancel);
		server.on("080503", api::types);
		server.on("080504", api::delete);
		server.on("080505", req -> api.list(req.user, req.arg(1), req.arg(2), req.arg(3), false, req.arg(4), req.arg(5)));
		server.on("080506", req -> api.list(req.user, req.arg(1), req.arg(2), null, true, req.arg(3), req.arg(4)));
		server.on("080507", api::detail);
		server.on("080508", api::signIn);
	}

	Meeting meeting(String id) {
		for (Meeting m : meetings) {
			if (String.valueOf(m.meetingId).equals(id)) {
				return m;
			}
		}
		return null;
	}

	Record record(Meeting m, String userId) {
		for (Record r : records) {
			if (r.meeting == m && r.userId.equals(userId)) {
				return r;
			}
		}
		return null;
	}

	int joined(Meeting m) {
		int n = 0;
		for (Record r : records) {
			n += r.meeting == m && r.status == 1 ? 1 : 0;
		}
		return n;
	}

	// 080501 meetingId, userId
	JSONObject join(BackendServer.Req req) throws Exception {
		Meeting m = meeting(req.arg(0));
		Record r = m == null ? null : record(m, req.user.userId);
		if (m == null || (r == null || r.status != 1) && m.quotas != null && joined(m) >= m.quotas) {
			return Api.fail();
		}
		if (r == null) {
			r = new Record();
			r.recordId = nextId++;
			r.meeting = m;
			r.userId = req.user.userId;
			records.add(r);
		}
		r.status = 1;
		return Api.ok();
	}

	// 080502 meetingId, userId
	JSONObject cancel(BackendServer.Req req) throws Exception {
		Meeting m = meeting(req.arg(0));
		Record r = m == null ? null : record(m, req.user.userId);
		if (r == null || r.status != 1) {
			return Api.fail();
		}
		r.status = 0;
		r.signedIn = false;
		return Api.ok();
	}

	// 080504 recordId: my cancelled record
	JSONObject delete(BackendServer.Req req) throws Exception {
		for (Record r : records) {
			if (String.valueOf(r.recordId).equals(req.arg(0)) && r.userId.equals(req.user.userId) && r.status == 0) {
				records.remove(r);
				return Api.ok();
			}
		}
		return Api.fail();
	}

	// 080503 industryId
	JSONObject types(BackendServer.Req req) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (MeetingType type : types) {
			if (String.valueOf(type.industryId).equals(req.arg(0))) {
				items.add(new JSONObject().put("typeId", type.typeId).put("typeName", type.typeName));
			}
		}
		return Api.list(items);
	}

	/** dateType as the screens send it: 13 any date, 14 from one month ago on, 15 from three months ago on, 1-12 that month of this year. */
	static boolean inDate(Meeting m, int dateType) {
		Calendar cal = Calendar.getInstance();
		if (dateType == 14 || dateType == 15) {
			cal.add(Calendar.MONTH, dateType == 14 ? -1 : -3);
			return m.meetingBeginDate >= cal.getTimeInMillis();
		}
		if (dateType >= 1 && dateType <= 12) {
			int year = cal.get(Calendar.YEAR);
			cal.setTimeInMillis(m.meetingBeginDate);
			return cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == dateType;
		}
		return true;
	}

	// 080505 userId, dateType, meetingType (0 all), industryId, pageNum, pageSize: the industry's meetings;
	// 080506 userId, dateType, meetingType, pageNum, pageSize: the meetings I joined or cancelled. Latest start first.
	JSONObject list(Store.User me, String dateType, String meetingType, String industryId, boolean mine, String page, String size) throws Exception {
		int date = Api.num(dateType, 15), typeId = Api.num(meetingType, 0);
		List<Meeting> shown = new ArrayList<Meeting>();
		for (Meeting m : meetings) {
			if ((mine ? record(m, me.userId) != null : String.valueOf(m.industryId).equals(industryId)) && inDate(m, date)
					&& (typeId == 0 || m.type != null && m.type.typeId == typeId)) {
				shown.add(m);
			}
		}
		shown.sort((a, b) -> Long.compare(b.meetingBeginDate, a.meetingBeginDate));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Meeting m : Api.page(shown, page, size)) {
			Record r = record(m, me.userId);
			JSONObject item = new JSONObject().put("meetingId", m.meetingId).put("title", m.title)
					.put("meetingBeginDate", m.meetingBeginDate).put("meetingEndDate", m.meetingEndDate).put("createDate", m.createDate)
					.put("address", m.address).put("quotas", m.quotas == null ? "" : (Object) m.quotas).put("alreadyJoin", joined(m))
					.put("meetingImagePath", m.meetingImagePath).put("meetingDescURL", m.meetingDescURL)
					.put("userJoinStatus", r == null ? "" : (Object) r.status).put("recordId", r == null ? "" : (Object) r.recordId);
			if (m.type != null) {
				item.put("meetingTypeVO", new JSONObject().put("typeId", m.type.typeId).put("typeName", m.type.typeName));
			}
			items.add(item);
		}
		return Api.list(items);
	}

	// 080507 userId, meetingId
	JSONObject detail(BackendServer.Req req) throws Exception {
		Meeting m = meeting(req.arg(1));
		if (m == null) {
			return BackendServer.result("202");
		}
		Record r = record(m, req.user.userId);
		return BackendServer.ok(new JSONObject().put("canShare", m.canShare).put("meetingManager", m.managers.contains(req.user.userId))
				.put("signIn", r != null && r.signedIn));
	}

	// 080508 userId, managerId, meetingId: an attendee signs in with a manager's code
	JSONObject signIn(BackendServer.Req req) throws Exception {
		Meeting m = meeting(req.arg(2));
		Record r = m == null ? null : record(m, req.user.userId);
		if (r == null || r.status != 1 || !m.managers.contains(req.arg(1))) {
			return Api.fail();
		}
		r.signedIn = true;
		return Api.ok();
	}
}
