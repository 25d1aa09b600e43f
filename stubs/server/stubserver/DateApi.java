package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.J;
import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pages;

/**
 * Dates ("meetings", main type 0) and gift dates (main type 1) with their life cycle, merchant
 * actives, orders (never paid), reviews and thanks. A date's state follows the app's meeting
 * status codes: 0 created/unpaid, 1 published, 2 responded, 3 all responders left, 7 cancelled,
 * 12 accepted, 13 refused, 16/18/19/20 expired. Responder states: 0 waiting, 1 chosen, 2 refused, 3 quit.
 */
class DateApi {
	static final long DAY = 24L * 3600 * 1000;

	static void seedDate(Db db, JSONObject s) {
		JSONObject d = newDate(db, s.getString("owner"), s.getString("active"), s.getIntValue("main"), s.getIntValue("sub"));
		d.put("_state", s.getIntValue("state"));
		d.put("_text", s.getString("text"));
		if (s.getString("voice") != null) {
			String v = String.valueOf(db.putImage(Db.amr(s.getIntValue("voice"))));
			d.fluentPut("_declType", 1).fluentPut("_voiceId", v).put("_voiceUrl", db.srv.base() + "/img/p/" + v + "_v.amr");
		}
		d.put("_finish", Db.fmt(System.currentTimeMillis() + s.getIntValue("days") * DAY));
		for (Object uid : s.getJSONArray("responders") == null ? new JSONArray() : s.getJSONArray("responders")) addResponder(db, d, (String) uid);
	}

	static JSONObject newDate(Db db, String owner, String activeId, int main, int sub) {
		JSONObject a = db.actives.get(activeId);
		String money = a == null ? "0" : a.getString("paymoney");
		JSONObject d = J("_id", db.id(), "_owner", owner, "_active", activeId, "_store", a == null ? "" : a.getString("storeid"),
				"_main", main, "_sub", sub, "_state", 0, "_declType", 0, "_text", "", "_voiceId", "", "_voiceUrl", "", "_money", money,
				"_create", Db.now(), "_finish", Db.fmt(System.currentTimeMillis() + 3 * DAY), "_sexLimit", "", "_resp", new JSONArray(),
				"_paid", "0".equals(money) || money == null || Double.parseDouble(money) <= 0);
		db.dates.add(d);
		return d;
	}

	static JSONObject addResponder(Db db, JSONObject d, String uid) {
		JSONObject r = J("rid", db.id(), "uid", uid, "status", 0, "time", Db.now());
		d.getJSONArray("_resp").add(r);
		int st = d.getIntValue("_state");
		if (st == 1) d.put("_state", 2);
		else if (st == 3) d.put("_state", 4);
		return r;
	}

	/** Current state, with expiry applied. */
	static String state(JSONObject d) {
		int st = d.getIntValue("_state");
		if (System.currentTimeMillis() > Db.ms(d.getString("_finish"))) {
			if (st == 0) return "20";
			if (st == 1) return "19";
			if (st == 2 || st == 4) return "18";
			if (st == 3 || st == 5) return "16";
		}
		return String.valueOf(st);
	}

	static boolean open(JSONObject d) { int st = Integer.parseInt(state(d)); return st >= 1 && st <= 5; }

	static JSONObject date(Db db, String id) {
		for (JSONObject d : db.dates) if (d.getString("_id").equals(id)) return d;
		return null;
	}

	static JSONObject responder(JSONObject d, String uid) {
		for (Object o : d.getJSONArray("_resp")) if (((JSONObject) o).getString("uid").equals(uid)) return (JSONObject) o;
		return null;
	}

	static List<JSONObject> activeResponders(JSONObject d) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : d.getJSONArray("_resp")) if (((JSONObject) o).getIntValue("status") != 3) l.add((JSONObject) o);
		return l;
	}

	static JSONObject active(Db db, JSONObject d) {
		JSONObject a = db.actives.get(d.getString("_active"));
		return a == null ? new JSONObject() : a;
	}

	static JSONObject decl(JSONObject d) {
		return d.getIntValue("_declType") == 1 ? J("voiceId", d.getString("_voiceId"), "voiceUrl", d.getString("_voiceUrl")) : J("text", d.getString("_text"));
	}

	/** Row of the public date lists. */
	static JSONObject item(Db db, JSONObject d, double[] at) {
		JSONObject o = db.user(d.getString("_owner")), a = active(db, d);
		JSONArray resp = new JSONArray();
		for (JSONObject r : activeResponders(d)) resp.add(db.card(r.getString("uid")));
		return J("publishUid", o.getString("uid"), "pubilshNickName", o.getString("nickName"), "publishUserAvatar", o.getString("avatar"),
				"publishUserSex", o.getString("sex"), "publishIsOnline", db.srv.chat.online(o.getString("uid")) ? "1" : "0",
				"dateMainType", d.getString("_main"), "dateSubType", d.getString("_sub"), "dateId", d.getString("_id"),
				"dateFinishTime", d.getString("_finish"), "goodsType", a.getString("type"), "goodsName", a.getString("activename"),
				"goodsId", a.getString("activeid"), "datePrice", d.getString("_money"), "dateDist", Db.distance(at, a),
				"declType", d.getString("_declType"), "decl", decl(d), "decl_a", decl(d), "dateResponse", resp, "dateStatus", state(d));
	}

	static JSONObject listPage(List<JSONObject> rows, int pageNo, int pageSize) {
		return J("pages", pages(rows.size(), pageSize), "records", rows.size(), "curpage", Math.max(1, pageNo), "curPage", Math.max(1, pageNo),
				"detail", arr(page(rows, pageNo, pageSize)));
	}

	static JSONArray arr(List<?> l) { return StubServer.arr(l); }

	/** Row of the "my dates" lists. */
	static JSONObject ownerRow(Db db, JSONObject d, String me) {
		JSONObject o = db.user(d.getString("_owner")), a = active(db, d);
		JSONArray resp = new JSONArray();
		boolean chosen = false;
		for (JSONObject r : activeResponders(d)) {
			resp.add(db.card(r.getString("uid")));
			chosen |= r.getIntValue("status") == 1 && (me.equals(r.getString("uid")) || me.equals(o.getString("uid")));
		}
		boolean thanked = db.thanks.stream().anyMatch(t -> t.getString("dateId").equals(d.getString("_id")) && me.equals(t.getString("from")));
		return J("date_id", d.getString("_id"), "date_type", d.getString("_main"), "date_sub_type", d.getString("_sub"),
				"date_time", d.getString("_finish"), "date_price", d.getString("_money"), "goods_id", a.getString("activeid"),
				"goods_name", a.getString("activename"), "goods_pic", a.getString("pic"), "goods_type", a.getString("type"),
				"pub_uid", o.getString("uid"), "pub_uid_sex", o.getString("sex"), "pub_uid_avatar", o.getString("avatar"),
				"can_chat", chosen ? "1" : "0", "need_thanks", chosen && "1".equals(db.user(me).getString("sex")) ? "1" : "0",
				"has_thanks", thanked ? "1" : "0", "date_status", state(d), "responds", resp);
	}

	static boolean involved(JSONObject d, String uid) {
		return d.getString("_owner").equals(uid) || responder(d, uid) != null && responder(d, uid).getIntValue("status") != 3;
	}

	static boolean inTab(JSONObject d, String tab) {
		int st = Integer.parseInt(state(d));
		switch (tab) {
			case "1": return st == 0;
			case "2": return st >= 1 && st <= 5;
			case "3": return st == 12 || st == 14;
			case "4": return st >= 6 && st != 12 && st != 14;
			default: return true;
		}
	}

	/** The detail object shared by meetingdetail and giftdetail. */
	static JSONObject detail(Db db, JSONObject d, String me, double[] at) {
		JSONObject o = db.user(d.getString("_owner")), a = active(db, d);
		boolean owner = d.getString("_owner").equals(me);
		JSONObject mine = responder(d, me);
		JSONObject meUser = db.user(me);
		boolean sexOk = d.getString("_sexLimit").isEmpty() || meUser == null || d.getString("_sexLimit").equals(meUser.getString("sex"));
		boolean canJoin = !owner && open(d) && (mine == null || mine.getIntValue("status") == 3) && sexOk && !db.blacks.contains(d.getString("_owner") + ">" + me);
		JSONArray resp = new JSONArray();
		for (JSONObject r : activeResponders(d)) {
			JSONObject c = db.card(r.getString("uid"));
			JSONObject row = J("rid", r.getString("rid"), "inviteStatus", r.getString("status"), "receive_status", r.getString("status"),
					"sender_status", r.getIntValue("status") == 1 ? "1" : "0", "userinfo", c);
			row.putAll(c);
			resp.add(row);
		}
		String id = d.getString("_id");
		boolean thanked = db.thanks.stream().anyMatch(t -> t.getString("dateId").equals(id) && me.equals(t.getString("from")));
		boolean fresh = db.thanks.stream().anyMatch(t -> t.getString("dateId").equals(id) && me.equals(t.getString("to")) && !t.getBooleanValue("read"));
		boolean read = db.thanks.stream().anyMatch(t -> t.getString("dateId").equals(id) && me.equals(t.getString("from")) && t.getBooleanValue("read"));
		JSONObject info = J("dateId", id, "declType", d.getIntValue("_declType"), "decl_a", decl(d), "invson", String.valueOf(resp.size()),
				"money", d.getString("_money"), "payway", d.getBooleanValue("_paid") ? "1" : "0", "dateFinishTime", d.getString("_finish"),
				"dateSubStatus", state(d), "sex", o.getString("sex"), "m_createtime", d.getString("_create"), "sexlimit", d.getString("_sexLimit"));
		JSONObject pub = J("uid", o.getString("uid"), "nickName", o.getString("nickName"), "sex", o.getString("sex"), "avatar", o.getString("avatar"),
				"dist", Db.distance(at, o), "age", String.valueOf(Db.age(o.getString("birth"))), "location_city_name", o.getString("location_city_name"),
				"height", o.getString("height"), "income", o.getString("income"), "friendAim", o.getString("friendAim"), "roleType", 0);
		JSONArray seats = d.getJSONArray("_seats") == null ? new JSONArray() : d.getJSONArray("_seats");
		long left = (Db.ms(d.getString("_create")) + 900_000 - System.currentTimeMillis()) / 1000;
		JSONObject act = J("a_id", a.getString("activeid"), "a_name", a.getString("activename"), "a_type", a.getString("type"), "pic", a.getString("pic"),
				"weburl", a.getString("weburl"), "f_time", a.getString("finishtime"), "storeid", d.getString("_store"), "p_id", a.getString("provinceid"),
				"c_id", a.getString("cityid"), "r_id", a.getString("regionid"), "addr", a.getString("address"), "tel", a.getString("tel"),
				"distance", Db.distance(at, a), "storename", a.getString("storename"), "edition", d.getString("_edition"),
				"lefttime", d.getBooleanValue("_paid") ? 0 : Math.max(0, left), "seatMap", seats);
		return J("distance", Db.distance(at, a), "type", d.getString("_main"), "subtype", d.getString("_sub"), "canjoin", String.valueOf(canJoin),
				"cancel", String.valueOf(owner ? Integer.parseInt(state(d)) <= 5 : mine != null && mine.getIntValue("status") == 0),
				"modify", String.valueOf(owner && Integer.parseInt(state(d)) <= 1 && resp.isEmpty()), "hasthank", String.valueOf(thanked),
				"newthank", String.valueOf(fresh), "hasreader", String.valueOf(read), "canMutiGift", d.getIntValue("_sub") == 3 ? "1" : "0",
				"meetinginfo", info, "giftinfo", info, "publishinfo", pub, "activeinfo", act, "responeds", resp);
	}

	/** An order for a date or seat; nothing ever pays it. */
	static JSONObject order(Db db, String uid, JSONObject d, String money) {
		for (JSONObject o : db.orders) if (d != null && d.getString("_id").equals(o.getString("dateId")) && uid.equals(o.getString("uid"))) return o;
		JSONObject o = J("id", db.id(), "uid", uid, "dateId", d == null ? "" : d.getString("_id"), "money", money, "pay_status", "0", "time", Db.now());
		db.orders.add(o);
		return o;
	}

	static JSONObject payNeeded(Db db, String uid, JSONObject d) {
		JSONObject o = order(db, uid, d, d.getString("_money"));
		return J("status", 64, "statusDetail", "需要支付", "m_oid", o.getString("id"), "moid", o.getString("id"), "orderId", o.getString("id"),
				"pay", d.getString("_money"));
	}

	static void register() {
		on("SearchPublishActiveMember", r -> {
			Db db = r.srv.db;
			double[] at = Db.here(r);
			String type = r.s("a_t"), sex = r.s("sex_limit"), me = r.uid();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : db.dates) {
				if (!open(d) || db.uninterested.contains(me + ">" + d.getString("_owner")) || db.blacks.contains(d.getString("_owner") + ">" + me)) continue;
				JSONObject a = active(db, d), o = db.user(d.getString("_owner"));
				if (type.matches("\\d{3}") && !type.equals(a.getString("type"))) continue;
				// sex_limit: 1 women (sex "1"), 2 men (sex "0"), 0 everyone
				if (sex.matches("[12]") && !String.valueOf(2 - Integer.parseInt(sex)).equals(o.getString("sex"))) continue;
				if (r.has("c_id") && r.s("c_id").matches("\\d+") && !"0".equals(r.s("c_id")) && a.getString("cityid") != null && !r.s("c_id").equals(a.getString("cityid"))) continue;
				if (r.has("uid") && !r.s("uid").equals(o.getString("uid"))) continue;
				rows.add(item(db, d, at));
			}
			if ("1".equals(r.s("s_t"))) rows.sort(Comparator.comparingDouble(x -> num(x.getString("dateDist"))));
			else rows.sort(Comparator.comparing((JSONObject x) -> x.getString("dateId")).reversed());
			return ok("data", listPage(rows, r.i("pageNo", 1), r.i("pageSize", 30)));
		});
		on("search_searchmerchantpublishactives", r -> {
			Db db = r.srv.db;
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : db.dates) if (open(d) && d.getString("_active").equals(r.s("active_id"))) rows.add(item(db, d, Db.here(r)));
			return ok("data", listPage(rows, r.i("pageNo", 1), r.i("pageSize", 30)));
		});
		on("createdate,createDate", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			JSONObject a = db.actives.get(r.s("active_id"));
			if (a == null) return err(12, "活动不存在");
			if (Db.ms(a.getString("finishtime")) < System.currentTimeMillis()) return err(114, "活动已结束");
			JSONObject info = r.obj("json_info");
			String invite = info.getString("invite_uid");
			if (invite != null && db.blacks.contains(invite + ">" + me.getString("uid")))
				return err(121, "对方已将你拉黑", "blackListNickName", db.user(invite).getString("nickName"));
			JSONObject d = newDate(db, me.getString("uid"), a.getString("activeid"), r.i("date_main_type", 0), r.i("date_sub_type", 0));
			if (info.getString("store_id") != null) d.put("_store", info.getString("store_id"));
			d.put("_invite", invite);
			d.put("_addr", info);
			JSONArray receivers = info.getJSONArray("giftReceiveUids");
			if (receivers != null) {
				for (Object u : receivers) if (db.user(String.valueOf(u)) != null) addResponder(db, d, String.valueOf(u)).put("status", 1);
				d.put("_gift", info.getString("giftid"));
			}
			if (invite != null) db.notify(invite, "约会邀请", me.getString("nickName") + " 邀请你约会", db.about(me.getString("uid"), "MeetingNotify", "103", "mid", d.getString("_id")));
			JSONObject o = d.getBooleanValue("_paid") || d.getIntValue("_sub") == 2 ? null : order(db, me.getString("uid"), d, d.getString("_money"));
			// An invitation reaches its invitee at once, so an unpaid one is paid before it goes on; an open date is paid when published.
			// A wish (sub type 2) is paid by the one who answers it (responedgift), never by its owner.
			return ok("payMoney", d.getString("_money"), "dateId", d.getString("_id"), "orderId", o == null ? "" : o.getString("id"), "needPay", invite != null && o != null);
		});
		on("createdate2", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			JSONObject ext = r.obj("extParam");
			for (JSONObject d : db.dates)
				if (d.getString("_owner").equals(me.getString("uid")) && ext.getString("goodsId") != null && ext.getString("goodsId").equals(d.getString("_dianping")) && open(d))
					return J("status", 127, "statusDetail", "同一商户只能发起一次约会");
			JSONObject d = newDate(db, me.getString("uid"), "", r.i("dateMainType", 0), r.i("dateSubType", 0));
			d.put("_dianping", ext.getString("goodsId"));
			d.put("_store", ext.getString("shopId"));
			d.put("_paid", true);
			return ok("dateMainType", d.getString("_main"), "dateId", d.getString("_id"));
		});
		on("completedate", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("date_id"));
			if (d == null || !d.getString("_owner").equals(me.getString("uid"))) return err(12, "约会不存在");
			setDecl(d, r);
			if (!d.getBooleanValue("_paid") && d.getIntValue("_sub") != 2) return payNeeded(db, me.getString("uid"), d);
			if (d.getIntValue("_state") == 0) d.put("_state", d.getJSONArray("_resp").isEmpty() ? 1 : 2);
			return ok("statusDetail", "发布成功", "dateId", d.getString("_id"));
		});
		on("meeting_editmeeting,gift_editgift", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("mid", r.s("gid")));
			if (d == null || !d.getString("_owner").equals(me.getString("uid"))) return err(12, "约会不存在");
			if (!activeResponders(d).isEmpty() && !r.has("declaration_type")) return err(45, "已有人响应，不能修改");
			if (r.has("declaration_type")) setDecl(d, r);
			else if (r.has("declaration")) d.put("_text", r.s("declaration"));
			if (r.has("time")) d.put("_finish", r.s("time").length() == 16 ? r.s("time") + ":00" : r.s("time"));
			return ok();
		});
		on("meetingdetail", r -> {
			Db db = r.srv.db;
			JSONObject d = date(db, r.s("mid"));
			if (d == null) return err(43, "约会不存在");
			return ok("detail", detail(db, d, r.uid(), Db.here(r)));
		});
		on("respondmeeting", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("mid"));
			if (d == null || !open(d)) return err(40, "约会已过期");
			String uid = me.getString("uid");
			if (d.getString("_owner").equals(uid)) return err(48, "不能响应自己的约会");
			if (db.blacks.contains(d.getString("_owner") + ">" + uid)) return err(121, "对方已将你拉黑", "blackListNickName", db.user(d.getString("_owner")).getString("nickName"));
			if (db.blacks.contains(uid + ">" + d.getString("_owner"))) return err(122, "你已将对方拉黑", "blackListNickName", db.user(d.getString("_owner")).getString("nickName"));
			JSONObject mine = responder(d, uid);
			if (mine != null && mine.getIntValue("status") != 3) return err(59, "已经响应过了");
			if (!d.getString("_sexLimit").isEmpty() && !d.getString("_sexLimit").equals(me.getString("sex"))) return err(61, "性别不符");
			JSONObject resp;
			if (mine != null) { mine.put("status", 0); resp = mine; if (d.getIntValue("_state") == 3) d.put("_state", 4); }
			else resp = addResponder(db, d, uid);
			db.notify(d.getString("_owner"), "约会响应", me.getString("nickName") + " 响应了你的约会", db.about(uid, "MeetingNotify", "103", "mid", d.getString("_id")));
			return ok("pay", "0", "rid", resp.getString("rid"), "moid", "", "blackListNickName", "");
		});
		on("cannelmeeting,gift_cancelgift", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("mid", r.s("gid")));
			if (d == null) return err(48, "约会不存在");
			String uid = me.getString("uid");
			if (d.getString("_owner").equals(uid)) {
				if (Integer.parseInt(state(d)) > 5) return err(48, "约会已结束");
				d.put("_state", 7);
				for (JSONObject x : activeResponders(d))
					db.notify(x.getString("uid"), "约会取消", me.getString("nickName") + " 取消了约会", db.about(uid, "MeetingNotify", "103", "mid", d.getString("_id")));
				return ok();
			}
			JSONObject mine = responder(d, uid);
			if (mine == null || mine.getIntValue("status") == 3) return err(48, "你没有参加这个约会");
			if (mine.getIntValue("status") == 1) return err(50, "对方已选择你，不能退出");
			mine.put("status", 3);
			if (activeResponders(d).isEmpty()) d.put("_state", d.getIntValue("_state") == 4 ? 5 : 3);
			return ok();
		});
		on("extmeeting", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("mid"));
			if (d == null || !d.getString("_owner").equals(me.getString("uid"))) return err(12, "约会不存在");
			if (Integer.parseInt(state(d)) > 5 && !"18 19 16".contains(state(d))) return err(48, "约会已结束");
			d.put("_finish", Db.fmt(Math.max(System.currentTimeMillis(), Db.ms(d.getString("_finish"))) + DAY));
			return ok("dateFinishTime", d.getString("_finish"));
		});
		on("meeting_meetingreceivereply", r -> choose(r, r.s("mid"), r.s("rid"), null, r.i("recevie", 1) == 1));
		on("meeting_meetingselresponed", r -> {
			JSONObject res = err(12, "请选择响应人");
			for (String uid : r.s("uids").split(",")) if (!uid.trim().isEmpty()) res = choose(r, r.s("mid"), null, uid.trim(), true);
			return res;
		});
		on("getmemberdatePayorderid", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("date_id"));
			if (d == null) return err(12, "约会不存在");
			JSONObject o = order(db, me.getString("uid"), d, d.getString("_money"));
			return ok("hasPay", d.getBooleanValue("_paid"), "orderId", o.getString("id"), "pay", o.getString("money"));
		});
		on("paymemberorder,usercenter_apipay", r -> {
			Db db = r.srv.db;
			r.me();
			String id = r.s("orderid", r.s("p_active_id"));
			for (JSONObject o : db.orders)
				if (o.getString("id").equals(id) || o.getString("dateId").equals(id))
					return J("status", 64, "statusDetail", "请完成支付", "m_oid", o.getString("id"), "orderid", o.getString("id"), "pay", o.getString("money"));
			return err(12, "订单不存在");
		});
		on("other_showorderstatus", r -> {
			Db db = r.srv.db;
			for (JSONObject o : db.orders) {
				if (!o.getString("id").equals(r.s("moid", r.s("orderId")))) continue;
				JSONObject d = date(db, o.getString("dateId"));
				return ok("cmd", 1, "detail", J("merchant_active_name", d == null ? "" : active(db, d).getString("activename"), "order_id", o.getString("id"),
						"pay", o.getString("money"), "pay_status", o.getString("pay_status"), "pay_status_msg", "未支付", "pay_status_msg_info", "订单尚未支付"));
			}
			return err(12, "订单不存在");
		});
		on("ShowMyOrderList,searchmemberpublishdate,usercenter_showmyorderlist", r -> {
			Db db = r.srv.db;
			String who = r.name.equals("searchmemberpublishdate") ? r.s("quid") : r.me().getString("uid");
			String tab = r.name.equals("searchmemberpublishdate") ? "2" : r.s("showType", "");
			List<JSONObject> rows = new ArrayList<>();
			for (int i = db.dates.size() - 1; i >= 0; i--) {
				JSONObject d = db.dates.get(i);
				boolean mineOnly = r.name.equals("searchmemberpublishdate") || "1".equals(tab);
				if ((mineOnly ? d.getString("_owner").equals(who) : involved(d, who)) && inTab(d, tab)) rows.add(ownerRow(db, d, r.uid().isEmpty() ? who : r.uid()));
			}
			return ok("data", listPage(rows, r.i("pageNo", 1), r.i("pageSize", 30)), "date", arr(rows));
		});
		on("SearchUserPublishDateNumber", r -> {
			Db db = r.srv.db;
			String uid = r.me().getString("uid");
			long dates = db.dates.stream().filter(d -> d.getString("_owner").equals(uid) && d.getIntValue("_main") == 0 && d.getIntValue("_state") > 0).count();
			long gifts = db.dates.stream().filter(d -> d.getString("_owner").equals(uid) && d.getIntValue("_main") == 1 && d.getIntValue("_state") > 0).count();
			return ok("data", J("dateNum", dates, "giftNum", gifts));
		});
		on("searchMyDateReview,searchUserDateReview", r -> {
			Db db = r.srv.db;
			String who = r.name.equals("searchUserDateReview") ? r.s("lookUid") : r.me().getString("uid");
			reviewsFor(db, who);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject v : db.reviews) if (v.getString("_by").equals(who) && !v.getBooleanValue("reviewIsDelete")) rows.add(Db.pub(v));
			int size = r.i("pageSize", 20);
			return ok("data", J("totalPage", pages(rows.size(), size), "totalCount", rows.size(), "reviewList", arr(page(rows, r.i("pageNo", 1), size))));
		});
		on("reviewDetail", r -> {
			JSONObject v = review(r.srv.db, r.s("reviewId"));
			if (v == null) return err(12, "评价不存在");
			JSONObject res = ok();
			res.putAll(Db.pub(v));
			return res;
		});
		on("reviewMyDate", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), v = review(db, r.s("reviewId"));
			if (v == null || !v.getString("_by").equals(me.getString("uid"))) return err(12, "评价不存在");
			if (r.s("reviewContent").trim().isEmpty()) return err(9, "评价内容不能为空");
			v.put("reviewContent", r.s("reviewContent"));
			v.put("reviewLevel", r.i("reviewLevel", 2));
			v.put("strReviewLevel", new String[]{"差评", "中评", "好评"}[Math.max(0, Math.min(2, r.i("reviewLevel", 2)))]);
			v.put("reviewTime", Db.now());
			v.put("iHasReview", true);
			for (JSONObject o : db.reviews) if (o.getString("dateId").equals(v.getString("dateId")) && o != v) o.put("otherHasReview", true);
			return ok();
		});
		on("deleteDateReview", r -> {
			JSONObject v = review(r.srv.db, r.s("reviewId"));
			if (v == null || !v.getString("_by").equals(r.me().getString("uid"))) return err(12, "评价不存在");
			v.put("reviewIsDelete", true);
			return ok();
		});
		on("reviewDateSendPush", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			db.notify(r.s("receiveUid"), "约会点评", me.getString("nickName") + " 提醒你点评约会",
					db.about(me.getString("uid"), "MeetingNotify", "103", "mid", r.s("dateId")));
			return ok();
		});
		on("femalethanks", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = date(db, r.s("activeId"));
			if (d == null) return err(12, "约会不存在");
			String to = d.getString("_owner").equals(me.getString("uid")) ? chosen(d) : d.getString("_owner");
			String type = r.s("thanksType", "0"), url = "";
			if (!r.files.isEmpty()) url = "2".equals(type) ? r.srv.base() + "/img/p/" + db.putImage(r.files.get(0)) + "_v.amr" : db.imageUrl(db.putImage(r.files.get(0)));
			db.thanks.add(J("dateId", d.getString("_id"), "from", me.getString("uid"), "to", to, "type", type, "action", r.s("content", "1"), "url", url, "read", false));
			db.notify(to, "收到感谢", me.getString("nickName") + " 向你表示感谢", db.about(me.getString("uid"), "MeetingNotify", "103", "mid", d.getString("_id")));
			return ok();
		});
		on("thanks_readerthanks", r -> {
			Db db = r.srv.db;
			String me = r.me().getString("uid");
			for (JSONObject t : db.thanks) {
				if (!t.getString("dateId").equals(r.s("active_id")) || !me.equals(t.getString("to"))) continue;
				t.put("read", true);
				return ok("detail", J("thanks_type", t.getString("type"), "sender_name", db.user(t.getString("from")).getString("nickName"),
						"content", J("action", t.getString("action"), "url", t.getString("url"), "voice", t.getString("url"))));
			}
			return err(12, "没有感谢");
		});
	}

	static String num0(String s) { return s == null || s.isEmpty() ? "0" : s; }
	static double num(String s) { try { return Double.parseDouble(s); } catch (Exception e) { return Double.MAX_VALUE; } }

	static void setDecl(JSONObject d, StubServer.Req r) {
		JSONObject decl = r.obj("declaration");
		int t = r.i("declaration_type", 0);
		d.put("_declType", t);
		if (t == 0) d.put("_text", decl.getString("text") != null ? decl.getString("text") : r.s("declaration"));
		else {
			d.put("_voiceId", decl.getString("voiceId"));
			d.put("_voiceUrl", r.srv.base() + "/img/p/" + decl.getString("voiceId") + "_v.amr");
		}
	}

	/** The owner chooses (or refuses) a responder given by rid or uid. */
	static JSONObject choose(StubServer.Req r, String mid, String rid, String uid, boolean accept) {
		Db db = r.srv.db;
		JSONObject me = r.me(), d = date(db, mid);
		if (d == null || !d.getString("_owner").equals(me.getString("uid"))) return err(12, "约会不存在");
		if (!open(d)) return err(40, "约会已结束");
		for (JSONObject x : activeResponders(d)) {
			if (!(x.getString("rid").equals(rid) || x.getString("uid").equals(uid))) continue;
			x.put("status", accept ? 1 : 2);
			if (accept) d.put("_state", d.getIntValue("_state") >= 4 ? 14 : 12);
			else if (activeResponders(d).stream().noneMatch(y -> y.getIntValue("status") == 0)) d.put("_state", 13);
			db.notify(x.getString("uid"), accept ? "约会成功" : "约会被拒绝", me.getString("nickName") + (accept ? " 接受了你的响应" : " 拒绝了你的响应"),
					db.about(me.getString("uid"), d.getIntValue("_main") == 1 ? "GiftNotify" : "MeetingNotify", d.getIntValue("_main") == 1 ? "104" : "103",
							d.getIntValue("_main") == 1 ? "giftid" : "mid", d.getString("_id")));
			if (accept) reviewsFor(db, me.getString("uid"));
			return ok("pay", "0", "moid", "", "m_oid", "");
		}
		return err(12, "响应不存在");
	}

	static String chosen(JSONObject d) {
		for (JSONObject x : activeResponders(d)) if (x.getIntValue("status") == 1) return x.getString("uid");
		return "";
	}

	/** Creates the review slots of finished dates the user took part in. */
	static void reviewsFor(Db db, String uid) {
		for (JSONObject d : db.dates) {
			String st = state(d);
			if (!("12".equals(st) || "14".equals(st))) continue;
			String other = d.getString("_owner").equals(uid) ? chosen(d) : d.getString("_owner");
			if (!involved(d, uid) || other.isEmpty()) continue;
			if (db.reviews.stream().anyMatch(v -> v.getString("dateId").equals(d.getString("_id")) && v.getString("_by").equals(uid))) continue;
			JSONObject a = active(db, d), o = db.user(d.getString("_owner"));
			db.reviews.add(J("id", Long.parseLong(db.id()), "_by", uid, "otherUid", other, "otherNickName", db.user(other).getString("nickName"),
					"otherAvatar", db.user(other).getString("avatar"), "goodsId", Integer.parseInt(num0(a.getString("activeid"))), "goodsPic", a.getString("pic"),
					"goodsName", a.getString("activename"), "goodsType", a.getString("type"), "goodsPrice", d.getString("_money"),
					"storeId", Integer.parseInt(num0(d.getString("_store"))), "isSystemReview", false, "reviewIsDelete", false, "reviewLevel", 2,
					"strReviewLevel", "", "reviewContent", "", "reviewTime", "", "iHasReview", false, "otherHasReview", false,
					"datePublishSex", o.getString("sex"), "dateMainType", d.getIntValue("_main"), "dateSubType", d.getIntValue("_sub"),
					"dateId", Integer.parseInt(d.getString("_id")), "dateTime", d.getString("_finish")));
		}
	}

	static JSONObject review(Db db, String id) {
		for (JSONObject v : db.reviews) if (v.getString("id").equals(id)) return v;
		return null;
	}
}
