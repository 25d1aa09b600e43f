package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.J;
import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;

/** Gift dates (main type 1) and the user's delivery addresses. */
class GiftApi {
	static void register() {
		on("givegift", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), a = db.actives.get(r.s("active_id"));
			if (a == null) return err(12, "礼物不存在");
			JSONObject d = DateApi.newDate(db, me.getString("uid"), a.getString("activeid"), 1, "GiveGiftOne".equals(r.s("giftType")) ? 0 : 1);
			d.put("_text", r.s("dcl"));
			d.put("_sexLimit", r.s("sex_limit").matches("[01]") ? r.s("sex_limit") : "");
			if (r.has("time")) d.put("_finish", r.s("time").length() == 16 ? r.s("time") + ":00" : r.s("time"));
			if ("GiveGiftOne".equals(r.s("giftType")) && db.user(r.s("to_uid")) != null) {
				DateApi.addResponder(db, d, r.s("to_uid"));
				db.notify(r.s("to_uid"), "收到礼物", me.getString("nickName") + " 要送你礼物",
						db.about(me.getString("uid"), "GiftNotify", "104", "giftid", d.getString("_id")));
			}
			if (!d.getBooleanValue("_paid")) {
				JSONObject pay = DateApi.payNeeded(db, me.getString("uid"), d);
				pay.put("giftid", d.getString("_id"));
				pay.put("orderid", pay.getString("m_oid"));
				return pay;
			}
			d.put("_state", d.getJSONArray("_resp").isEmpty() ? 1 : 2);
			return J("status", 63, "statusDetail", "发布成功", "giftid", d.getString("_id"), "orderid", "", "pay", "0");
		});
		on("giftdetail", r -> {
			Db db = r.srv.db;
			JSONObject d = DateApi.date(db, r.s("gid"));
			if (d == null || d.getIntValue("_main") != 1) return err(43, "礼物约会不存在");
			return ok("detail", DateApi.detail(db, d, r.uid(), Db.here(r)));
		});
		on("responedgift", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = DateApi.date(db, r.s("giftid"));
			if (d == null || !DateApi.open(d)) return err(40, "礼物约会已结束");
			String uid = me.getString("uid"), owner = d.getString("_owner");
			if (owner.equals(uid)) return err(48, "不能响应自己的礼物");
			if (db.blacks.contains(owner + ">" + uid)) return err(121, "对方已将你拉黑", "blackListNickName", db.user(owner).getString("nickName"));
			if (db.blacks.contains(uid + ">" + owner)) return err(122, "你已将对方拉黑", "blackListNickName", db.user(owner).getString("nickName"));
			if (!d.getString("_sexLimit").isEmpty() && !d.getString("_sexLimit").equals(me.getString("sex"))) return err(61, "性别不符");
			JSONObject mine = DateApi.responder(d, uid);
			if (mine != null && mine.getIntValue("status") != 3) return err(59, "已经响应过了");
			if (mine != null) mine.put("status", 0);
			else DateApi.addResponder(db, d, uid);
			if (r.has("member_add_id")) DateApi.responder(d, uid).put("addr", r.s("member_add_id"));
			db.notify(owner, "礼物响应", me.getString("nickName") + " 想要你的礼物", db.about(uid, "GiftNotify", "104", "giftid", d.getString("_id")));
			// A wish (sub type 2) is paid by the one who answers it with the gift.
			JSONObject o = d.getIntValue("_sub") == 2 && !d.getBooleanValue("_paid") ? DateApi.order(db, uid, d, d.getString("_money")) : null;
			return ok("pay", o == null ? "0" : o.getString("money"), "m_oid", o == null ? "" : o.getString("id"));
		});
		on("givegiftselreceive", r -> {
			JSONObject res = DateApi.choose(r, r.s("gid"), null, r.s("receviceuid"), true), a = address(r.srv.db, r.s("receviceuid"));
			// The chosen receiver is asked to check the delivery address (notice 901 opens EditAddress on it).
			if (res.getIntValue("status") == 1 && a != null) r.srv.db.notify(r.s("receviceuid"), "确认收货地址", "请确认礼物的收货地址",
					r.srv.db.about(r.me().getString("uid"), "GiftNotify", "901", "giftid", r.s("gid"), "ids", a.getString("id")));
			return res;
		});
		on("giftreceivereply", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), d = DateApi.date(db, r.s("g_id"));
			if (d == null) return err(12, "礼物约会不存在");
			JSONObject mine = DateApi.responder(d, me.getString("uid"));
			if (mine == null) return err(12, "你不是这个礼物的接收人");
			boolean yes = r.i("recevie", 1) == 1;
			if (yes && !r.has("member_add_id") && address(db, me.getString("uid")) == null) return err(65, "请先填写收货地址");
			mine.put("receive", yes ? 1 : 2);
			if (r.has("member_add_id")) mine.put("addr", r.s("member_add_id"));
			if (!yes) {
				mine.put("status", 2);
				if (DateApi.activeResponders(d).stream().noneMatch(x -> x.getIntValue("status") <= 1)) d.put("_state", 13);
			}
			db.notify(d.getString("_owner"), "礼物回复", me.getString("nickName") + (yes ? " 接受了你的礼物" : " 拒绝了你的礼物"),
					db.about(me.getString("uid"), "GiftNotify", "104", "giftid", d.getString("_id")));
			return ok();
		});
		on("getuseraddress", r -> {
			JSONObject a = address(r.srv.db, r.me().getString("uid"));
			return a == null ? ok() : ok("consignee", Db.pub(a));
		});
		on("saveuseraddress", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			if (r.s("name").isEmpty() || !r.s("mobile").matches("1\\d{10}") || r.s("address").isEmpty()) return err(9, "地址信息不完整");
			JSONObject a = address(db, me.getString("uid"));
			if (a == null) { a = J("id", db.id(), "_uid", me.getString("uid")); db.addresses.add(a); }
			fill(db, a, r, "cityId");
			return ok("id", a.getString("id"));
		});
		on("getgiftreceiveaddr", r -> {
			JSONObject a = byId(r.srv.db, r.s("receive_addr_id"));
			return a == null ? err(12, "地址不存在") : ok("data", Db.pub(a));
		});
		on("modifygiftreceiveaddr", r -> {
			Db db = r.srv.db;
			JSONObject a = byId(db, r.s("receive_addr_id"));
			if (a == null || !a.getString("_uid").equals(r.me().getString("uid"))) return err(12, "地址不存在");
			fill(db, a, r, "location_city_id");
			return ok();
		});
	}

	static void fill(Db db, JSONObject a, StubServer.Req r, String cityKey) {
		for (String k : new String[]{"name", "mobile", "post", "address"}) if (r.has(k)) a.put(k, r.s(k));
		JSONObject[] pc = db.place(r.s(cityKey));
		if (pc != null) {
			a.put("location_province_id", pc[0].getString("id"));
			a.put("location_province_name", pc[0].getString("name"));
			a.put("location_city_id", pc[1].getString("id"));
			a.put("location_city_name", pc[1].getString("name"));
		}
		a.putIfAbsent("location_region_id", "");
		a.putIfAbsent("location_region_name", "");
	}

	static JSONObject address(Db db, String uid) {
		for (JSONObject a : db.addresses) if (a.getString("_uid").equals(uid)) return a;
		return null;
	}

	static JSONObject byId(Db db, String id) {
		for (JSONObject a : db.addresses) if (a.getString("id").equals(id)) return a;
		return null;
	}
}
