package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.J;
import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pages;

/** People search, likes and relations, blocking and reports, posts ("trends"), chat over HTTP. */
class SocialApi {
	static void seedTrend(Db db, JSONObject s) {
		JSONArray imgs = new JSONArray();
		for (Object url : s.getJSONArray("imgs") == null ? new JSONArray() : s.getJSONArray("imgs")) imgs.add(J("id", db.id(), "pid", db.id(), "mtId", s.getString("uid"), "url", url));
		trend(db, s.getString("uid"), s.getString("content"), imgs, s.getString("topic"), null).put("insertTime", Db.fmt(System.currentTimeMillis() - s.getLongValue("hoursAgo") * 3600_000));
	}

	static JSONObject trend(Db db, String uid, String content, JSONArray imgs, String topic, double[] at) {
		JSONObject t = topic(db, topic);
		JSONObject tr = J("id", Integer.parseInt(db.id()), "uid", uid, "content", content, "insertTime", Db.now(), "imgs", imgs, "type", 12, "ttype", 1,
				"visitCount", 0, "topicName", t == null ? "" : t.getString("topicName"), "topicIndicate", t == null ? "" : t.getString("indicate"),
				"_topic", t == null ? "" : t.getString("id"), "lat", at == null ? db.user(uid).getString("lat") : String.valueOf(at[0]),
				"lng", at == null ? db.user(uid).getString("lng") : String.valueOf(at[1]));
		db.trends.add(0, tr);
		return tr;
	}

	static JSONObject topic(Db db, String key) {
		if (key == null || key.isEmpty()) return null;
		for (Object o : db.seed.getJSONArray("topics")) {
			JSONObject t = (JSONObject) o;
			if (key.equals(t.getString("id")) || key.equals(t.getString("indicate")) || key.equals(t.getString("topicName")) || key.contains("#" + t.getString("topicName") + "#")) return t;
		}
		return null;
	}

	/** A post as the app reads it, seen by viewer from a point. */
	static JSONObject trendView(Db db, JSONObject t, String viewer, double[] at) {
		JSONObject u = db.user(t.getString("uid"));
		JSONObject v = Db.pub(t);
		String id = t.getString("id");
		v.putAll(J("nickName", u.getString("nickName"), "avatar", u.getString("avatar"), "sex", u.getIntValue("sex"),
				"distance", Db.distance(at, t), "likesCount", db.trendLikes.stream().filter(l -> l.endsWith(">" + id)).count(),
				"isLike", db.trendLikes.contains(viewer + ">" + id) ? 1 : 0));
		return v;
	}

	static JSONObject trendById(Db db, StubServer.Req r) {
		String id = r.s("tId");
		if (id.isEmpty()) for (String k : r.p.keySet()) if (k.matches("\\d+") && r.s(k).isEmpty()) id = k;
		for (JSONObject t : db.trends) if (t.getString("id").equals(id)) return t;
		return null;
	}

	/** Row of the people lists. */
	static JSONObject person(Db db, JSONObject u, String me, double[] at) {
		JSONObject v = db.view(u, at);
		v.put("relation", db.relation(me, u.getString("uid")));
		return v;
	}

	static JSONObject userPage(List<JSONObject> rows, StubServer.Req r) {
		int size = r.i("pageSize", 30), no = r.i("pageNo", 1);
		return ok("totalPage", pages(rows.size(), size), "totalCount", rows.size(), "pageNo", no, "havenew", 0,
				"userinfoList", StubServer.arr(page(rows, no, size)));
	}

	static boolean matches(JSONObject u, StubServer.Req r) {
		if (r.s("sex").matches("[01]") && !r.s("sex").equals(u.getString("sex"))) return false;
		if (r.s("age").matches("\\d+-\\d+")) {
			String[] a = r.s("age").split("-");
			int age = Db.age(u.getString("birth"));
			if (age < Integer.parseInt(a[0]) || age > Integer.parseInt(a[1])) return false;
		}
		for (String k : new String[]{"location_city_id", "friendAim", "education", "work", "income"})
			if (r.has(k) && !"0".equals(r.s(k)) && !r.s(k).equals(u.getString(k))) return false;
		return true;
	}

	static void register() {
		on("usersview,usersearch", r -> {
			Db db = r.srv.db;
			String me = r.uid();
			double[] at = Db.here(r);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject u : db.users.values()) {
				String uid = u.getString("uid");
				if (uid.equals(me) || db.blacks.contains(me + ">" + uid) || db.blacks.contains(uid + ">" + me) || db.uninterested.contains(me + ">" + uid)) continue;
				if (u.getString("nickName") == null || u.getString("nickName").isEmpty() || u.getString("avatar") == null || u.getString("avatar").isEmpty() || !matches(u, r)) continue;
				JSONObject p = person(db, u, me, at);
				if (r.has("maxDistance") && !p.getString("distance").isEmpty() && DateApi.num(p.getString("distance")) * 1000 > DateApi.num(r.s("maxDistance"))) continue;
				rows.add(p);
			}
			if ("1".equals(r.s("orderType"))) rows.sort(Comparator.comparingDouble(x -> DateApi.num(x.getString("distance"))));
			return userPage(rows, r);
		});
		on("justregistuserlist", r -> {
			Db db = r.srv.db;
			String me = r.uid();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject u : db.users.values())
				if (!u.getString("uid").equals(me) && matches(u, r) && u.getString("nickName") != null && !u.getString("nickName").isEmpty()
						&& u.getString("avatar") != null && !u.getString("avatar").isEmpty() && !db.blacks.contains(me + ">" + u.getString("uid"))
						&& !db.blacks.contains(u.getString("uid") + ">" + me) && !db.uninterested.contains(me + ">" + u.getString("uid")))
					rows.add(J("uid", u.getString("uid"), "nickName", u.getString("nickName"), "avatar", u.getString("avatar"),
							"registTime", u.getString("registTime"), "relation", db.relation(me, u.getString("uid"))));
			rows.sort(Comparator.comparing((JSONObject x) -> String.valueOf(x.getString("registTime"))).reversed());
			return userPage(rows, r);
		});
		on("likeUser", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			String uid = me.getString("uid"), other = r.s("likeUid");
			if (db.user(other) == null || other.equals(uid)) return err(12, "用户不存在");
			if (db.blacks.contains(other + ">" + uid)) return err(119, "对方已将你拉黑", "black", 2);
			if (db.blacks.contains(uid + ">" + other)) return err(120, "你已将对方拉黑", "black", 1);
			if (db.likes.add(uid + ">" + other))
				db.notify(other, "有人喜欢你", me.getString("nickName") + " 喜欢了你", db.about(uid, "UserLikeNotify", "208"));
			return ok("relation", db.relation(uid, other));
		});
		on("cancellikeUser", r -> {
			Db db = r.srv.db;
			String uid = r.me().getString("uid");
			db.likes.remove(uid + ">" + r.s("likeUid"));
			return ok("relation", db.relation(uid, r.s("likeUid")));
		});
		on("SetUninterested", r -> {
			Db db = r.srv.db;
			if (db.user(r.s("uid")) == null) return err(12, "用户不存在");
			db.uninterested.add(r.me().getString("uid") + ">" + r.s("uid"));
			return ok();
		});
		on("reportUserAvatar,addUserInform", r -> {
			Db db = r.srv.db;
			String target = r.s("reportUid", r.s("tuid"));
			if (db.user(target) == null) return err(12, "用户不存在");
			db.reports.add(J("from", r.me().getString("uid"), "uid", target, "kind", r.name, "type", r.s("type"), "content", r.s("content"),
					"informFrom", r.s("informFrom"), "relateId", r.s("relateId"), "time", Db.now()));
			return ok();
		});
		on("addBlackUser", r -> {
			Db db = r.srv.db;
			String uid = r.me().getString("uid"), other = r.s("blackUid");
			if (db.user(other) == null) return err(12, "用户不存在");
			db.blacks.add(uid + ">" + other);
			db.likes.remove(uid + ">" + other);
			return ok();
		});
		on("qiuzhaopian", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			String key = "photo:" + me.getString("uid") + ">" + r.s("quid");
			if (db.logs.stream().anyMatch(l -> key.equals(l.getString("ask")))) return J("status", "115", "statusDetail", "已经向TA要过照片了");
			db.logs.add(J("ask", key, "time", Db.now()));
			db.notify(r.s("quid"), "求照片", me.getString("nickName") + " 想看你更多的照片", db.about(me.getString("uid"), "QiuZhaoPianNotify", "300", "ids", me.getString("uid")));
			return J("status", "1", "statusDetail", "已发送请求");
		});
		on("findReadMeUserList,findUserRelationList", r -> {
			Db db = r.srv.db;
			String me = r.me().getString("uid");
			double[] at = Db.here(r);
			List<JSONObject> rows = new ArrayList<>();
			if (r.name.equals("findReadMeUserList")) {
				Set<String> seen = new LinkedHashSet<>();
				for (int i = db.visits.size() - 1; i >= 0; i--) {
					JSONObject v = db.visits.get(i);
					if (me.equals(v.getString("to")) && seen.add(v.getString("from"))) rows.add(relRow(db, v.getString("from"), me, at, v.getString("time")));
				}
			} else {
				boolean mine = r.i("relationType", 1) == 1;
				for (String l : db.likes) {
					String[] ab = l.split(">");
					if (mine ? ab[0].equals(me) : ab[1].equals(me)) rows.add(relRow(db, mine ? ab[1] : ab[0], me, at, ""));
				}
			}
			int no = r.i("pageNo", 1), size = 20, total = pages(rows.size(), size);
			return ok("nextPage", no < total ? no + 1 : 0, "totalPage", total, "totalCount", rows.size(), "userList", StubServer.arr(page(rows, no, size)));
		});
		on("friendlist", r -> {
			Db db = r.srv.db;
			String me = r.me().getString("uid");
			Set<String> ids = new LinkedHashSet<>();
			for (JSONObject u : db.users.values()) if (db.relation(me, u.getString("uid")) == 3) ids.add(u.getString("uid"));
			for (JSONObject m : db.chats) if (me.equals(m.getString("fromuid"))) ids.add(m.getString("touid")); else if (me.equals(m.getString("touid"))) ids.add(m.getString("fromuid"));
			List<JSONObject> rows = new ArrayList<>();
			for (String id : ids) {
				JSONObject u = db.user(id);
				if (u != null && !db.blacks.contains(me + ">" + id)) rows.add(J("uid", id, "nickName", u.getString("nickName"), "avatar", u.getString("avatar"),
						"distance", Db.distance(Db.here(r), u), "ftime", u.getString("lastLoginTime")));
			}
			int size = r.i("pageSize", 30);
			return J("status", "1", "statusDetail", "", "totalCount", rows.size(), "totalPage", pages(rows.size(), size), "list", StubServer.arr(page(rows, r.i("pageNo", 1), size)));
		});
		on("searchtrends", r -> {
			Db db = r.srv.db;
			String me = r.uid();
			double[] at = Db.here(r);
			JSONObject topic = topic(db, r.s("topic"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject t : db.trends) {
				JSONObject u = db.user(t.getString("uid"));
				if (db.uninterested.contains(me + ">" + t.getString("uid")) || db.blacks.contains(t.getString("uid") + ">" + me)) continue;
				if (r.has("topic") && (topic == null || !topic.getString("id").equals(t.getString("_topic")))) continue;
				if (r.has("quid") && !r.s("quid").equals(t.getString("uid"))) continue;
				if (r.s("sex").matches("[01]") && !r.s("sex").equals(u.getString("sex"))) continue;
				rows.add(trendView(db, t, me, at));
			}
			if ("1".equals(r.s("sortType"))) rows.sort(Comparator.comparingDouble(x -> DateApi.num(x.getString("distance"))));
			else if ("2".equals(r.s("sortType"))) rows.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("likesCount")).reversed());
			int no = Math.max(1, r.i("pageNo", 1)), size = 20;
			return ok("pageNo", no, "totalPage", pages(rows.size(), size), "dataList", StubServer.arr(page(rows, no, size)));
		});
		on("trendsdetails", r -> {
			Db db = r.srv.db;
			JSONObject t = trendById(db, r);
			if (t == null) return err(12, "动态不存在");
			t.put("visitCount", t.getIntValue("visitCount") + 1);
			return ok("details", trendView(db, t, r.uid(), Db.here(r)));
		});
		on("zantrends", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), t = trendById(db, r);
			if (t == null) return err(12, "动态不存在");
			if (db.trendLikes.add(me.getString("uid") + ">" + t.getString("id")) && !t.getString("uid").equals(me.getString("uid")))
				db.notify(t.getString("uid"), "赞", me.getString("nickName") + " 赞了你的动态", db.about(me.getString("uid"), "TrendsNotify", "209", "ids", t.getString("id")));
			return ok("likesCount", db.trendLikes.stream().filter(l -> l.endsWith(">" + t.getString("id"))).count());
		});
		on("removetrends", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), t = trendById(db, r);
			if (t == null || !t.getString("uid").equals(me.getString("uid"))) return err(12, "动态不存在");
			db.trends.remove(t);
			return ok();
		});
		on("publishtrends", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			String w = AccountApi.sensitive(db, r.s("content"));
			if (w != null) return J("status", 8, "statusDetail", "含有敏感词", "statusMsg", J("errorCode", 22, "errorMsg", "含有敏感词: " + w));
			JSONArray imgs = new JSONArray();
			for (String fid : r.s("fids").split(",")) {
				if (!fid.trim().matches("\\d+") || !db.images.containsKey(Integer.parseInt(fid.trim()))) continue;
				String url = db.imageUrl(Integer.parseInt(fid.trim()));
				String pid = db.id();
				imgs.add(J("id", fid.trim(), "pid", pid, "mtId", me.getString("uid"), "url", url));
				me.getJSONArray("photos").add(J("pid", pid, "url", url, "photoType", "2"));
			}
			if (imgs.isEmpty() && r.s("content").trim().isEmpty()) return err(9, "内容不能为空");
			JSONObject t = trend(db, me.getString("uid"), r.s("content"), imgs, r.s("topic"), r.point("point"));
			return ok("tId", t.getString("id"));
		});
		on("getusertrends", r -> {
			Db db = r.srv.db;
			String uid = r.s("uid", r.uid());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject t : db.trends) if (t.getString("uid").equals(uid)) rows.add(trendView(db, t, r.uid(), Db.here(r)));
			int size = r.i("pageSize", 30), no = r.i("pageNo", 1);
			return ok("totalCount", rows.size(), "totalPage", pages(rows.size(), size), "pageNo", no, "list", StubServer.arr(page(rows, no, size)));
		});
		on("findtrendsdetailslikeuserlist", r -> {
			Db db = r.srv.db;
			JSONObject t = trendById(db, r);
			if (t == null) return err(12, "动态不存在");
			List<JSONObject> rows = new ArrayList<>();
			for (String l : db.trendLikes) if (l.endsWith(">" + t.getString("id"))) rows.add(db.card(l.substring(0, l.indexOf('>'))));
			int no = Math.max(1, r.i("pageNo", 1)), size = 30;
			return ok("pageNo", no, "totalPage", pages(rows.size(), size), "dataList", StubServer.arr(page(rows, no, size)));
		});
		on("findrecommendtopic", r -> {
			JSONArray topics = r.srv.db.seed.getJSONArray("topics");
			if (topics.isEmpty()) return err(12, "暂无话题");
			JSONObject t = topics.getJSONObject(Math.max(0, r.i("pageNo", 0)) % topics.size());
			return ok("topic", J("id", t.getString("id"), "indicate", t.getString("indicate"), "topicName", t.getString("topicName")), "topics", topics);
		});
		on("chat_chatlist", r -> {
			JSONObject res = r.srv.chat.chatList(r.me().getString("uid"), r.s("msgType", "Normal"));
			res.put("status", 1);
			return res;
		});
		on("chat_setchatreaded", r -> ok("count", r.srv.chat.markRead(r.me().getString("uid"), r.s("msgIds")).size()));
		on("chat_setDeliveried", r -> {
			String me = r.me().getString("uid");
			for (String id : r.s("msgIds").split(","))
				for (JSONObject m : r.srv.db.chats) if (m.getString("id").equals(id.trim()) && me.equals(m.getString("touid"))) m.put("_delivered", true);
			return ok();
		});
		on("chat_syncreadedmsglist", r -> {
			String me = r.me().getString("uid");
			JSONArray data = new JSONArray();
			for (String id : r.s("msgIds").split(","))
				for (JSONObject m : r.srv.db.chats)
					if (m.getString("id").equals(id.trim()) && me.equals(m.getString("fromuid")) && "true".equals(m.getString("read")))
						data.add(J("touid", m.getString("touid"), "mid", m.getString("id")));
			return ok("data", data);
		});
		on("delMsgImage", r -> {
			String me = r.me().getString("uid");
			for (JSONObject m : r.srv.db.chats) {
				if (!m.getString("id").equals(r.s("msgId")) || !me.equals(m.getString("touid"))) continue;
				if (!r.s("fsk").equals(m.getJSONObject("withData").getString("fsk"))) return err(9, "校验失败");
				Integer picture = idOf(m.getString("msg"));
				if (r.srv.db.delivered.contains(picture)) r.srv.db.images.remove(picture); else r.srv.db.burning.add(picture);
				m.put("read", "true");
				return ok();
			}
			return err(12, "消息不存在");
		});
		on("messageImageScreenshoted", r -> { r.srv.chat.screenshot(r.me().getString("uid"), r.s("msgId")); return ok(); });
	}

	static Integer idOf(String url) {
		String last = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		StringBuilder d = new StringBuilder();
		for (char c : last.toCharArray()) { if (!Character.isDigit(c)) break; d.append(c); }
		return d.length() == 0 ? -1 : Integer.valueOf(d.toString());
	}

	static JSONObject relRow(Db db, String uid, String me, double[] at, String readTime) {
		JSONObject u = db.user(uid);
		return J("uid", uid, "nickName", u.getString("nickName"), "avatar", u.getString("avatar"), "sex", u.getIntValue("sex"),
				"age", Db.age(u.getString("birth")), "friendAim", u.getIntValue("friendAim"), "photoCount", u.getJSONArray("photos").size(),
				"distance", Db.distance(at, u), "readTime", readTime, "time", readTime.isEmpty() ? Db.now() : readTime,
				"friend", db.relation(me, uid) == 3 ? 1 : 0);
	}
}
