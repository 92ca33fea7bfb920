// Part of the backend replacement: the headline (friends' post feed) request types 040101-040113.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HeadlineApi {

	public static class Image {
		public int imageId;
		public String imagePath, imageWidth, imageHeight;
	}

	public static class Reply {
		public int replyId;
		public String userId, targetUserId, content;
		public long creationDate;
	}

	public static class Comment {
		public int commentId;
		public String userId, content;
		public long creationDate;
		public final List<Reply> replies = new ArrayList<Reply>();
	}

	public static class Post {
		public int headlindId;
		public String userId, content, address;
		public long creationDate;
		public InformationApi.NewsItem share;
		public final List<Image> images = new ArrayList<Image>();
		public final Set<String> praises = new LinkedHashSet<String>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	private final BackendServer server;
	private final Store store;
	/** Newest first. */
	public final List<Post> posts = new ArrayList<Post>();
	private int nextId = 1;

	HeadlineApi(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	public static HeadlineApi of(BackendServer server) {
		return Api.state(server, HeadlineApi.class, HeadlineApi::new);
	}

	static void register(BackendServer server) {
		HeadlineApi api = of(server);
		server.on("040101", api::publish);
		server.on("040102", api::deletePost);
		server.on("040103", api::praise);
		server.on("040104", api::comment);
		server.on("040105", api::deleteComment);
		server.on("040106", api::reply);
		server.on("040107", api::deleteReply);
		server.on("040108", req -> api.feed(req.user, req.arg(1), req.arg(2), Integer.MAX_VALUE));
		server.on("040109", req -> api.dynamic(req.user, req.arg(0), req.arg(2), req.arg(3), Integer.MAX_VALUE));
		server.on("040110", api::details);
		server.on("040111", api::related);
		server.on("040112", req -> api.feed(req.user, "1", req.arg(2), Api.num(req.arg(3), Integer.MAX_VALUE)));
		server.on("040113", req -> api.dynamic(req.user, req.arg(0), "1", req.arg(3), Api.num(req.arg(4), Integer.MAX_VALUE)));
	}

	boolean friends(Store.User a, Store.User b) {
		return store.areFriends(a.userId, b.userId);
	}

	/** 020010 openHeadline: owner hides his posts from viewer. */
	boolean hides(Store.User owner, Store.User viewer) {
		return store.headlineClosed.contains(owner.userId + ">" + viewer.userId);
	}

	/** May viewer open owner's posts (040109 answers 311 when not): not hidden from him, and a friend or open to strangers (020008). */
	boolean mayOpen(Store.User viewer, Store.User owner) {
		return viewer == owner || !hides(owner, viewer) && (friends(viewer, owner) || owner.setOpenHeadline == 1);
	}

	Post post(String id) {
		for (Post post : posts) {
			if (String.valueOf(post.headlindId).equals(id)) {
				return post;
			}
		}
		return null;
	}

	Comment comment(String id, Post[] owner) {
		for (Post post : posts) {
			for (Comment comment : post.comments) {
				if (String.valueOf(comment.commentId).equals(id)) {
					owner[0] = post;
					return comment;
				}
			}
		}
		return null;
	}

	// 040101 userId; body imagePathList[i]/imageWidthList[i]/imageHeightList[i], address, content, or shareId + shareType "1"
	JSONObject publish(BackendServer.Req req) throws Exception {
		Post post = new Post();
		if (req.form("shareId") != null) {
			post.share = InformationApi.of(server).item(req.form("shareId"));
			if (post.share == null) {
				return Api.fail();
			}
		}
		for (int i = 0; req.form("imagePathList[" + i + "]") != null; i++) {
			Image image = new Image();
			image.imageId = nextId++;
			image.imagePath = req.form("imagePathList[" + i + "]");
			image.imageWidth = req.form("imageWidthList[" + i + "]");
			image.imageHeight = req.form("imageHeightList[" + i + "]");
			post.images.add(image);
		}
		post.headlindId = nextId++;
		post.userId = req.user.userId;
		post.content = req.form("content");
		post.address = req.form("address");
		post.creationDate = System.currentTimeMillis();
		posts.add(0, post);
		return BackendServer.ok(new JSONObject().put("headlindId", post.headlindId));
	}

	// 040102 headlindId
	JSONObject deletePost(BackendServer.Req req) throws Exception {
		Post post = post(req.arg(0));
		if (post == null || !post.userId.equals(req.user.userId)) {
			return Api.fail();
		}
		posts.remove(post);
		return Api.ok();
	}

	// 040103 headlindId, userId: toggles my praise
	JSONObject praise(BackendServer.Req req) throws Exception {
		Post post = post(req.arg(0));
		if (post == null || !mayOpen(req.user, store.byId(post.userId))) {
			return Api.fail();
		}
		if (!post.praises.remove(req.user.userId)) {
			post.praises.add(req.user.userId);
		}
		return Api.ok();
	}

	// 040104 headlineId, userId; body content
	JSONObject comment(BackendServer.Req req) throws Exception {
		Post post = post(req.arg(0));
		if (post == null || !mayOpen(req.user, store.byId(post.userId))) {
			return Api.fail();
		}
		Comment comment = new Comment();
		comment.commentId = nextId++;
		comment.userId = req.user.userId;
		comment.content = req.form("content");
		comment.creationDate = System.currentTimeMillis();
		post.comments.add(comment);
		return BackendServer.ok(new JSONObject().put("commentId", comment.commentId));
	}

	// 040105 commentId: the comment's writer or the post's writer removes it with its replies
	JSONObject deleteComment(BackendServer.Req req) throws Exception {
		Post[] post = new Post[1];
		Comment comment = comment(req.arg(0), post);
		if (comment == null || !(comment.userId.equals(req.user.userId) || post[0].userId.equals(req.user.userId))) {
			return Api.fail();
		}
		post[0].comments.remove(comment);
		return Api.ok();
	}

	// 040106 targetCommentId, targetUserId, userId; body content
	JSONObject reply(BackendServer.Req req) throws Exception {
		Post[] post = new Post[1];
		Comment comment = comment(req.arg(0), post);
		if (comment == null || store.byId(req.arg(1)) == null || !mayOpen(req.user, store.byId(post[0].userId))) {
			return Api.fail();
		}
		Reply reply = new Reply();
		reply.replyId = nextId++;
		reply.userId = req.user.userId;
		reply.targetUserId = req.arg(1);
		reply.content = req.form("content");
		reply.creationDate = System.currentTimeMillis();
		comment.replies.add(reply);
		return BackendServer.ok(new JSONObject().put("replyId", reply.replyId));
	}

	// 040107 replyId: the reply's writer or the post's writer removes it
	JSONObject deleteReply(BackendServer.Req req) throws Exception {
		for (Post post : posts) {
			for (Comment comment : post.comments) {
				for (Iterator<Reply> it = comment.replies.iterator(); it.hasNext();) {
					Reply reply = it.next();
					if (String.valueOf(reply.replyId).equals(req.arg(0))) {
						if (!(reply.userId.equals(req.user.userId) || post.userId.equals(req.user.userId))) {
							return Api.fail();
						}
						it.remove();
						return Api.ok();
					}
				}
			}
		}
		return Api.fail();
	}

	// 040108 userId, page, pageSize / 040112 userId, page, 10, minId: my posts and my friends' posts, newest first,
	// leaving out those hidden either way with 020010
	JSONObject feed(Store.User me, String page, String size, int below) throws Exception {
		List<Post> shown = new ArrayList<Post>();
		for (Post post : posts) {
			Store.User owner = store.byId(post.userId);
			if (post.headlindId < below && (owner == me || store.areFriends(me.userId, post.userId)
					&& !store.headlineHidden(owner.userId, me.userId))) {
				shown.add(post);
			}
		}
		return Api.list(json(me, Api.page(shown, page, size)));
	}

	// 040109 toUserId, userId, page, 10 / 040113 toUserId, userId, page, 10, minId: one user's posts, 311 when not allowed
	JSONObject dynamic(Store.User me, String toUserId, String page, String size, int below) throws Exception {
		Store.User owner = store.byId(toUserId);
		if (owner == null) {
			return Api.fail();
		}
		if (!mayOpen(me, owner)) {
			return BackendServer.result("311");
		}
		List<Post> shown = new ArrayList<Post>();
		for (Post post : posts) {
			if (post.userId.equals(owner.userId) && post.headlindId < below) {
				shown.add(post);
			}
		}
		return Api.list(json(me, Api.page(shown, page, size)));
	}

	// 040110 headlindId, userId
	JSONObject details(BackendServer.Req req) throws Exception {
		Post post = post(req.arg(0));
		if (post == null || !mayOpen(req.user, store.byId(post.userId))) {
			return BackendServer.result("202");
		}
		List<Post> one = new ArrayList<Post>();
		one.add(post);
		return Api.list(json(req.user, one));
	}

	// 040111 userId, page, 10: comment threads on my posts or with my comment or a reply by or to me, newest activity first
	JSONObject related(BackendServer.Req req) throws Exception {
		String me = req.user.userId;
		List<Object[]> threads = new ArrayList<Object[]>();
		for (Post post : posts) {
			for (Comment comment : post.comments) {
				boolean mine = post.userId.equals(me) || comment.userId.equals(me);
				long last = comment.creationDate;
				for (Reply reply : comment.replies) {
					mine |= reply.userId.equals(me) || reply.targetUserId.equals(me);
					last = Math.max(last, reply.creationDate);
				}
				if (mine) {
					threads.add(new Object[] {post, comment, last});
				}
			}
		}
		threads.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object[] thread : Api.page(threads, req.arg(1), req.arg(2))) {
			Post post = (Post) thread[0];
			Comment comment = (Comment) thread[1];
			JSONObject item = new JSONObject();
			if (comment.replies.isEmpty()) {
				person(item, comment.userId).put("content", comment.content).put("createDate", comment.creationDate);
			} else {
				Reply last = comment.replies.get(comment.replies.size() - 1);
				person(item, last.userId).put("content", last.content).put("createDate", last.creationDate);
			}
			item.put("fromCommentId", comment.commentId);
			JSONObject headline = person(new JSONObject(), post.userId).put("headlindId", post.headlindId).put("content", post.content);
			if (!post.images.isEmpty()) {
				headline.put("headlineImage", image(post.images.get(0)));
			}
			items.add(item.put("headline", headline).put("headlineComment", comment(comment)));
		}
		return Api.list(items);
	}

	JSONObject person(JSONObject into, String userId) throws Exception {
		return into.put("userId", userId).put("username", Api.name(store.byId(userId)));
	}

	static JSONObject image(Image image) throws Exception {
		return new JSONObject().put("imageId", image.imageId).put("imagePath", image.imagePath)
				.put("imageWidth", image.imageWidth).put("imageHeight", image.imageHeight);
	}

	JSONObject comment(Comment comment) throws Exception {
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (Reply reply : comment.replies) {
			replies.add(person(new JSONObject(), reply.userId).put("replyId", reply.replyId).put("targetCommentId", comment.commentId)
					.put("targetUserId", reply.targetUserId).put("targetUsername", Api.name(store.byId(reply.targetUserId)))
					.put("content", reply.content).put("creationDate", reply.creationDate));
		}
		JSONObject item = person(new JSONObject(), comment.userId).put("commentId", comment.commentId)
				.put("content", comment.content).put("creationDate", comment.creationDate);
		return Api.array(item, "headlineReply", replies);
	}

	List<JSONObject> json(Store.User viewer, List<Post> posts) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Post post : posts) {
			JSONObject item = person(new JSONObject(), post.userId).put("headlindId", post.headlindId)
					.put("content", post.content).put("address", post.address).put("creationDate", post.creationDate);
			List<JSONObject> images = new ArrayList<JSONObject>(), praises = new ArrayList<JSONObject>(), comments = new ArrayList<JSONObject>();
			for (Image image : post.images) {
				images.add(image(image));
			}
			for (String userId : post.praises) {
				praises.add(person(new JSONObject(), userId));
			}
			for (Comment comment : post.comments) {
				comments.add(comment(comment));
			}
			Api.array(item, "headlineImage", images);
			Api.array(item, "headlinePraise", praises);
			Api.array(item, "headlineComment", comments);
			if (post.share != null) {
				item.put("newsItemVO", InformationApi.itemJson(post.share));
			}
			items.add(item);
		}
		return items;
	}
}
