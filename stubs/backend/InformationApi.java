// Part of the backend replacement: the information (news) request types 050101-050112 and 050205. No request of the app
// creates news groups, items or site links: a test or the start command adds them with the public add* methods.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InformationApi {

	public static class NewsItem {
		public int newsItemId;
		public String title, imagePath, newsPath;
		public boolean canShare = true;
		public final List<NewsComment> comments = new ArrayList<NewsComment>();
	}

	public static class NewsGroup {
		public int newsGroupId;
		public String industryId;
		/** null for industry news (050101); the users who see it for team news (050102). */
		public Collection<String> team;
		public long releaseDateTime;
		public final List<NewsItem> items = new ArrayList<NewsItem>();
	}

	public static class NewsReply {
		public int replyId;
		public String userId, targetUserId, content;
		public long replyTime;
	}

	public static class NewsComment {
		public int commentId;
		public String userId, content;
		public long commentTime;
		public final Set<String> praises = new LinkedHashSet<String>();
		public final List<NewsReply> replies = new ArrayList<NewsReply>();
	}

	public static class Navigation {
		public int navigationId;
		public String navigationName, linkUrl, parentId, createUserId;
		public final List<Navigation> children = new ArrayList<Navigation>();
	}

	private final BackendServer server;
	private final Store store;
	/** Oldest first. */
	public final List<NewsGroup> groups = new ArrayList<NewsGroup>();
	public final List<Navigation> navigation = new ArrayList<Navigation>();
	/** userId, newsItemId pairs, newest last. */
	private final List<String[]> collected = new ArrayList<String[]>();
	private int nextGroupId = 1, nextId = 1;

	InformationApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	public static InformationApi of(BackendServer server) {
		return Api.state(server, InformationApi.class, InformationApi::new);
	}

	/** Adds an industry news group (team == null) or a team news group seen by the given users. */
	public NewsGroup addNewsGroup(String industryId, Collection<String> team, long releaseDateTime) {
		synchronized (store) {
			NewsGroup group = new NewsGroup();
			group.newsGroupId = nextGroupId++;
			group.industryId = industryId;
			group.team = team;
			group.releaseDateTime = releaseDateTime;
			groups.add(group);
			return group;
		}
	}

	public NewsItem addNewsItem(NewsGroup group, String title, String imagePath, String newsPath, boolean canShare) {
		synchronized (store) {
			NewsItem item = new NewsItem();
			item.newsItemId = nextId++;
			item.title = title;
			item.imagePath = imagePath;
			item.newsPath = newsPath;
			item.canShare = canShare;
			group.items.add(item);
			return item;
		}
	}

	/** Adds a site link (parent == null for a top button). */
	public Navigation addNavigation(Navigation parent, String name, String linkUrl, String createUserId) {
		synchronized (store) {
			Navigation nav = new Navigation();
			nav.navigationId = nextId++;
			nav.navigationName = name;
			nav.linkUrl = linkUrl;
			nav.createUserId = createUserId;
			nav.parentId = parent == null ? "0" : String.valueOf(parent.navigationId);
			(parent == null ? navigation : parent.children).add(nav);
			return nav;
		}
	}

	static void register(BackendServer server) {
		InformationApi api = of(server);
		server.on("050101", req -> api.groups(req, false));
		server.on("050102", req -> api.groups(req, true));
		server.on("050103", api::collection);
		server.on("050104", api::collect);
		server.on("050105", api::praise);
		server.on("050106", api::comment);
		server.on("050107", api::comments);
		server.on("050108", api::deleteComment);
		server.on("050109", api::reply);
		server.on("050110", api::deleteReply);
		server.on("050111", api::related);
		server.on("050112", api::detail);
		server.on("050205", api::sites);
	}

	NewsItem item(String id) {
		for (NewsGroup group : groups) {
			for (NewsItem item : group.items) {
				if (String.valueOf(item.newsItemId).equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	NewsComment comment(String id, NewsItem[] owner) {
		for (NewsGroup group : groups) {
			for (NewsItem item : group.items) {
				for (NewsComment comment : item.comments) {
					if (String.valueOf(comment.commentId).equals(id)) {
						owner[0] = item;
						return comment;
					}
				}
			}
		}
		return null;
	}

	static JSONObject itemJson(NewsItem item) throws Exception {
		return new JSONObject().put("newsItemId", item.newsItemId).put("title", item.title)
				.put("imagePath", item.imagePath).put("newsPath", item.newsPath);
	}

	// 050101 / 050102 userId, industryId, maxNewsGroupId, findType, page, pageSize: newest groups first;
	// findType 2 gives the groups older than maxNewsGroupId
	JSONObject groups(BackendServer.Req req, boolean team) throws Exception {
		int below = "2".equals(req.arg(3)) ? Api.num(req.arg(2), Integer.MAX_VALUE) : Integer.MAX_VALUE;
		List<NewsGroup> shown = new ArrayList<NewsGroup>();
		for (int i = groups.size() - 1; i >= 0; i--) {
			NewsGroup group = groups.get(i);
			if (group.newsGroupId < below && !group.items.isEmpty() && String.valueOf(group.industryId).equals(req.arg(1))
					&& (team ? group.team != null && group.team.contains(req.user.userId) : group.team == null)) {
				shown.add(group);
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (NewsGroup group : Api.page(shown, req.arg(4), req.arg(5))) {
			List<JSONObject> news = new ArrayList<JSONObject>();
			for (NewsItem item : group.items) {
				news.add(itemJson(item));
			}
			items.add(Api.array(new JSONObject().put("newsGroupId", group.newsGroupId)
					.put("releaseDateTime", group.releaseDateTime), "newsItemList", news));
		}
		return BackendServer.ok(BackendServer.array(items));
	}

	public String[] collectedPair(String userId, String newsItemId) {
		for (String[] pair : collected) {
			if (pair[0].equals(userId) && pair[1].equals(newsItemId)) {
				return pair;
			}
		}
		return null;
	}

	// 050103 userId, page, pageSize: my collection, newest first
	JSONObject collection(BackendServer.Req req) throws Exception {
		List<NewsItem> mine = new ArrayList<NewsItem>();
		for (int i = collected.size() - 1; i >= 0; i--) {
			NewsItem item = item(collected.get(i)[1]);
			if (collected.get(i)[0].equals(req.user.userId) && item != null) {
				mine.add(item);
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (NewsItem item : Api.page(mine, req.arg(1), req.arg(2))) {
			items.add(itemJson(item));
		}
		return Api.list(items);
	}

	// 050104 userId, newsItemId: toggles
	JSONObject collect(BackendServer.Req req) throws Exception {
		if (item(req.arg(1)) == null) {
			return Api.fail();
		}
		String[] pair = collectedPair(req.user.userId, req.arg(1));
		if (pair != null) {
			collected.remove(pair);
		} else {
			collected.add(new String[] {req.user.userId, req.arg(1)});
		}
		return Api.ok();
	}

	// 050112 userId, newsItemId
	JSONObject detail(BackendServer.Req req) throws Exception {
		NewsItem item = item(req.arg(1));
		if (item == null) {
			return BackendServer.result("202");
		}
		return BackendServer.ok(itemJson(item).put("isCollect", collectedPair(req.user.userId, req.arg(1)) != null ? 1 : 0)
				.put("canShare", item.canShare ? 1 : 0));
	}

	// 050105 userId, commentId: toggles my praise
	JSONObject praise(BackendServer.Req req) throws Exception {
		NewsComment comment = comment(req.arg(1), new NewsItem[1]);
		if (comment == null) {
			return Api.fail();
		}
		if (!comment.praises.remove(req.user.userId)) {
			comment.praises.add(req.user.userId);
		}
		return Api.ok();
	}

	// 050106 userId, newsItemId; body content
	JSONObject comment(BackendServer.Req req) throws Exception {
		NewsItem item = item(req.arg(1));
		if (item == null) {
			return Api.fail();
		}
		NewsComment comment = new NewsComment();
		comment.commentId = nextId++;
		comment.userId = req.user.userId;
		comment.content = req.form("content");
		comment.commentTime = System.currentTimeMillis();
		item.comments.add(comment);
		return BackendServer.ok(new JSONObject().put("commentId", comment.commentId));
	}

	// 050107 userId, newsItemId, pageNum, pageSize: newest comments first, each with its replies
	JSONObject comments(BackendServer.Req req) throws Exception {
		NewsItem item = item(req.arg(1));
		if (item == null) {
			return Api.fail();
		}
		List<NewsComment> all = new ArrayList<NewsComment>(item.comments);
		java.util.Collections.reverse(all);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (NewsComment comment : Api.page(all, req.arg(2), req.arg(3))) {
			items.add(commentJson(req.user, comment).put("praiseNum", comment.praises.size())
					.put("isClickPraise", comment.praises.contains(req.user.userId) ? 1 : 0));
		}
		return Api.list(items);
	}

	JSONObject commentJson(Store.User viewer, NewsComment comment) throws Exception {
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (NewsReply reply : comment.replies) {
			replies.add(new JSONObject().put("replyId", reply.replyId).put("targetCommentId", comment.commentId)
					.put("content", reply.content).put("replyTime", reply.replyTime)
					.put("userVO", Api.userVO(viewer, store.byId(reply.userId)))
					.put("targetUserVO", Api.userVO(viewer, store.byId(reply.targetUserId))));
		}
		return Api.array(new JSONObject().put("commentId", comment.commentId).put("content", comment.content)
				.put("commentTime", comment.commentTime).put("userVO", Api.userVO(viewer, store.byId(comment.userId))),
				"newsCommentReplyList", replies);
	}

	// 050108 commentId: the writer removes it with its replies
	JSONObject deleteComment(BackendServer.Req req) throws Exception {
		NewsItem[] item = new NewsItem[1];
		NewsComment comment = comment(req.arg(0), item);
		if (comment == null || !comment.userId.equals(req.user.userId)) {
			return Api.fail();
		}
		item[0].comments.remove(comment);
		return Api.ok();
	}

	// 050109 userId, targetUserId, commentId; body content
	JSONObject reply(BackendServer.Req req) throws Exception {
		NewsComment comment = comment(req.arg(2), new NewsItem[1]);
		if (comment == null || store.byId(req.arg(1)) == null) {
			return Api.fail();
		}
		NewsReply reply = new NewsReply();
		reply.replyId = nextId++;
		reply.userId = req.user.userId;
		reply.targetUserId = req.arg(1);
		reply.content = req.form("content");
		reply.replyTime = System.currentTimeMillis();
		comment.replies.add(reply);
		return BackendServer.ok(new JSONObject().put("replyId", reply.replyId));
	}

	// 050110 replyId: the writer removes it
	JSONObject deleteReply(BackendServer.Req req) throws Exception {
		for (NewsGroup group : groups) {
			for (NewsItem item : group.items) {
				for (NewsComment comment : item.comments) {
					for (Iterator<NewsReply> it = comment.replies.iterator(); it.hasNext();) {
						NewsReply reply = it.next();
						if (String.valueOf(reply.replyId).equals(req.arg(0))) {
							if (!reply.userId.equals(req.user.userId)) {
								return Api.fail();
							}
							it.remove();
							return Api.ok();
						}
					}
				}
			}
		}
		return Api.fail();
	}

	// 050111 userId, page, pageSize: comment threads with my comment or a reply by or to me, newest activity first
	JSONObject related(BackendServer.Req req) throws Exception {
		String me = req.user.userId;
		List<Object[]> threads = new ArrayList<Object[]>();
		for (NewsGroup group : groups) {
			for (NewsItem item : group.items) {
				for (NewsComment comment : item.comments) {
					boolean mine = comment.userId.equals(me);
					long last = comment.commentTime;
					for (NewsReply reply : comment.replies) {
						mine |= reply.userId.equals(me) || reply.targetUserId.equals(me);
						last = Math.max(last, reply.replyTime);
					}
					if (mine) {
						threads.add(new Object[] {item, comment, last});
					}
				}
			}
		}
		threads.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object[] thread : Api.page(threads, req.arg(1), req.arg(2))) {
			NewsComment comment = (NewsComment) thread[1];
			String userId = comment.userId, content = comment.content;
			long time = comment.commentTime;
			if (!comment.replies.isEmpty()) {
				NewsReply last = comment.replies.get(comment.replies.size() - 1);
				userId = last.userId;
				content = last.content;
				time = last.replyTime;
			}
			items.add(new JSONObject().put("userId", userId).put("username", Api.name(store.byId(userId)))
					.put("content", content).put("createDate", time).put("fromCommentId", comment.commentId)
					.put("news", itemJson((NewsItem) thread[0])).put("newsComment", commentJson(req.user, comment)));
		}
		return Api.list(items);
	}

	// 050205 userId: the site links, two levels
	JSONObject sites(BackendServer.Req req) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Navigation nav : navigation) {
			List<JSONObject> children = new ArrayList<JSONObject>();
			for (Navigation child : nav.children) {
				children.add(navJson(child));
			}
			items.add(Api.array(navJson(nav), "childrenNavigationList", children));
		}
		return Api.list(items);
	}

	static JSONObject navJson(Navigation nav) throws Exception {
		return new JSONObject().put("navigationId", nav.navigationId).put("navigationName", nav.navigationName)
				.put("linkUrl", nav.linkUrl).put("parentId", nav.parentId).put("createUserId", nav.createUserId);
	}
}
