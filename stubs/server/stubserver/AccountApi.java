/*
 * Answers the app's account calls from the in-memory Db and its seed JSON rather than from a real
 * backend. Each handler that register() adds through on() reads request fields from r, changes the
 * user objects kept in db, and returns a status object built with ok, err or J.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import static stubserver.StubServer.J;
import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;

/** Start path and account: splash, update check, login, register, SMS codes, profile, photos. */
class AccountApi {
	static final Random RND = new Random();

	static void register() {
		on("clientQdhm", r -> {
			Db db = r.srv.db;
			JSONObject sp = db.seed.getJSONObject("splash");
			if (sp == null) return ok("data", "");
			long ok12 = db.dates.stream().filter(d -> "12".equals(DateApi.state(d)) || "14".equals(DateApi.state(d))).count();
			JSONObject data = J("begin", sp.getString("begin"), "end", sp.getString("end"), "duration", sp.getIntValue("duration"),
					"join", db.users.size(), "dateOk", ok12, "images", sp.getJSONArray("images"));
			return ok("data", data.toJSONString());
		});
		on("other_androidclientupdatecheck", r -> {
			JSONObject v = r.srv.db.seed.getJSONObject("version");
			String latest = v == null ? "0" : v.getString("latest");
			if (compare(r.s("version", r.s("ver")), latest) >= 0) return ok("statusDetail", "已是最新版本");
			boolean force = v != null && compare(r.s("version", r.s("ver")), v.getString("minimum")) < 0;
			return J("status", force ? 76 : 77, "statusDetail", "发现新版本 " + latest, "url", r.srv.base() + v.getString("url"), "content", v.getString("content"));
		});
		on("qyhstart", r -> ok());
		on("exceptionlog", r -> { r.srv.db.logs.add(J("client", r.s("client"), "ver", r.s("ver"), "context", r.s("context"), "time", Db.now())); return ok(); });
		on("newlogin", AccountApi::login);
		on("sendmobilevalidcode", r -> {
			Db db = r.srv.db;
			String mobile = r.s("mobile"), type = r.s("type", "0");
			if (!mobile.matches("\\d{11}")) return err(9, "手机号格式不正确");
			JSONObject u = db.userByMobile(mobile);
			if ("0".equals(type) && u != null) return err(56, "该手机号已注册");
			if ("3".equals(type) && u != null && u != r.user()) return err(56, "该手机号已绑定其他账号");
			if ("1".equals(type) && u == null) return err(93, "该手机号未注册");
			String code = String.format("%06d", RND.nextInt(1000000));
			db.smsCodes.put(mobile, code);
			// No SMS is sent by this stub. The six-digit code is only printed to standard output
			// and kept in db.smsCodes, where regist, jyuseractivation and forgetpassword compare
			// against it.
			System.out.println("stub server: SMS code for " + mobile + " is " + code);
			return ok();
		});
		on("regist", r -> {
			Db db = r.srv.db;
			String mobile = r.s("mobile"), pwd = r.s("password");
			if (!mobile.matches("\\d{11}") || !pwd.matches("[a-zA-Z0-9]{6,20}")) return regErr(9, "参数错误");
			if (db.userByMobile(mobile) != null) return regErr(8, "该手机号已注册");
			if (!r.s("mobileValidCode").equals(db.smsCodes.get(mobile))) return regErr(57, "验证码错误");
			JSONObject invites = db.seed.getJSONObject("invite");
			if (invites != null && invites.getBooleanValue("required") && !invites.getJSONArray("codes").contains(r.s("inviteCode")))
				return regErr(58, "邀请码无效");
			db.smsCodes.remove(mobile);
			String uid = db.id();
			JSONObject u = J("uid", uid, "userName", mobile, "nickName", "", "sex", "", "birth", "", "avatar", "", "photos", new JSONArray(),
					"langNote", "", "userType", "0", "registTime", Db.now(), "_mobile", mobile, "boundMobile", mobile, "_pwd", pwd);
			db.users.put(uid, u);
			String token = db.login(u);
			r.setCookie(token);
			// The chat socket given to the client is always this process on the loopback address,
			// at the ChatServer's socketPort.
			return ok("socketServer", "127.0.0.1:" + r.srv.socketPort, "token", token, "hash", token,
					"userinfo", J("uid", uid, "userName", mobile, "nickName", "", "sex", "", "langNote", "", "token", token),
					"missingFields", Db.missing(u));
		});
		on("jyuseractivation", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			String mobile = r.s("mobile");
			if (!r.s("smsCode", r.s("code")).equals(db.smsCodes.get(mobile))) return err(57, "验证码错误");
			JSONObject other = db.userByMobile(mobile);
			if (other != null && other != me) return err(117, "该手机号已绑定其他账号");
			db.smsCodes.remove(mobile);
			me.put("_mobile", mobile);
			me.put("boundMobile", mobile);
			me.remove("_needBind");
			return ok();
		});
		on("forgetpassword", r -> {
			Db db = r.srv.db;
			JSONObject u = db.userByMobile(r.s("mobile"));
			if (u == null) return err(93, "该手机号未注册");
			if (!r.s("code").equals(db.smsCodes.get(r.s("mobile")))) return err(78, "验证码错误");
			String pwd = r.s("newPassword");
			if (!pwd.matches("[a-zA-Z0-9]{6,20}")) return err(78, "密码格式不正确");
			if (r.has("reNewPassword") && !pwd.equals(r.s("reNewPassword"))) return err(78, "两次输入的密码不一致");
			db.smsCodes.remove(r.s("mobile"));
			u.put("_pwd", pwd);
			return ok();
		});
		on("usereditor", AccountApi::edit);
		on("uploadImage", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			if (r.files.isEmpty()) return err(0, "没有收到图片");
			String url = db.imageUrl(db.putImage(r.files.get(0)));
			String pid = db.id(), type = r.s("type", "1");
			me.getJSONArray("photos").add(J("pid", pid, "url", url, "photoType", type));
			if ("0".equals(type) || me.getString("avatar") == null || me.getString("avatar").isEmpty()) me.put("avatar", url);
			if ("0".equals(type)) recheck(me, "avatar");
			return ok("pid", pid, "url", url, "photoType", type, "missingFields", Db.missing(me));
		});
		on("uploadfile", r -> {
			Db db = r.srv.db;
			r.me();
			if (r.files.isEmpty()) return err(0, "没有收到文件");
			int id = db.putImage(r.files.get(0));
			String url = "1".equals(r.s("fileType")) ? r.srv.base() + "/img/p/" + id + "_v.amr" : db.imageUrl(id);
			byte[] mosaic = "1".equals(r.s("mosaic")) ? Db.pixelate(r.files.get(0)) : null;
			if (mosaic != null) db.mosaics.put(id, mosaic);
			return ok("fid", String.valueOf(id), "url", url, "mosaicUrl", mosaic != null ? db.mosaicUrl(id) : url, "fsk", Integer.toHexString(id));
		});
		on("pointset", r -> {
			JSONObject me = r.me();
			double[] p = r.point("point");
			if (p == null) return err(9, "参数错误");
			me.put("lat", String.valueOf(p[0]));
			me.put("lng", String.valueOf(p[1]));
			return ok();
		});
		on("userinfo", r -> {
			Db db = r.srv.db;
			JSONObject me = r.user();
			String quid = r.s("quid", r.s("uid", me == null ? "" : me.getString("uid")));
			JSONObject u = db.user(quid);
			if (u == null) return err(0, "用户不存在");
			String myId = me == null ? "" : me.getString("uid");
			if (me != null && !myId.equals(quid)) {
				JSONObject last = db.visits.stream().filter(v -> myId.equals(v.getString("from")) && quid.equals(v.getString("to"))).reduce((a, b) -> b).orElse(null);
				if (last == null || System.currentTimeMillis() - Db.ms(last.getString("time")) > 3600_000)
					db.notify(quid, "有人看过你", me.getString("nickName") + " 看过你", db.about(myId, "UserLookNotify", "208"));
				db.visits.remove(last);
				db.visits.add(J("from", myId, "to", quid, "time", Db.now()));
			}
			int black = db.blacks.contains(myId + ">" + quid) ? 1 : db.blacks.contains(quid + ">" + myId) ? 2 : 0;
			return ok("isLiked", db.likes.contains(myId + ">" + quid), "relation", db.relation(myId, quid),
					"likedCount", db.likes.stream().filter(l -> l.endsWith(">" + quid)).count(),
					"readCount", db.visits.stream().filter(v -> quid.equals(v.getString("to"))).count(),
					"black", black, "isBlacked", black, "isUnLike", db.uninterested.contains(myId + ">" + quid),
					"userinfo", db.view(u, Db.here(r)));
		});
		on("userinfos", r -> {
			Db db = r.srv.db;
			JSONArray list = new JSONArray();
			for (String id : r.s("quids").split(",")) if (db.user(id.trim()) != null) list.add(db.view(db.user(id.trim()), Db.here(r)));
			return ok("userinfos", list);
		});
		on("setavatar", r -> {
			JSONObject me = r.me();
			for (Object o : me.getJSONArray("photos")) {
				JSONObject ph = (JSONObject) o;
				if (ph.getString("pid").equals(r.s("pid"))) { me.put("avatar", ph.getString("url")); return ok("url", ph.getString("url")); }
			}
			return err(0, "照片不存在");
		});
		on("deletephoto", r -> {
			JSONObject me = r.me();
			java.util.List<String> pids = java.util.Arrays.asList(r.s("pids").split(","));
			boolean removed = me.getJSONArray("photos").removeIf(o -> pids.contains(((JSONObject) o).getString("pid")));
			if (!removed) return err(0, "照片不存在");
			boolean avatarLeft = me.getJSONArray("photos").stream().anyMatch(o -> ((JSONObject) o).getString("url").equals(me.getString("avatar")));
			if (!avatarLeft) me.put("avatar", me.getJSONArray("photos").isEmpty() ? "" : me.getJSONArray("photos").getJSONObject(0).getString("url"));
			return ok();
		});
		on("addfeedback", r -> {
			if (r.s("content").trim().isEmpty()) return err(9, "内容不能为空");
			r.srv.db.feedback.add(J("uid", r.uid(), "type", r.s("type"), "content", r.s("content"), "time", Db.now()));
			return ok();
		});
		on("sensitivecheck", r -> {
			String w = sensitive(r.srv.db, r.s("content"));
			return w == null ? ok() : J("status", 118, "statusDetail", "含有敏感词", "data", J("word", "[" + w + "]").toJSONString());
		});
	}

	static JSONObject regErr(int status, String msg) {
		return J("status", status, "statusDetail", msg, "statusMsg", J("errorCode", status, "errorMsg", msg).toJSONString());
	}

	static JSONObject login(StubServer.Req r) {
		Db db = r.srv.db;
		JSONObject u = db.userByMobile(r.s("account"));
		if (u == null || !r.s("password").equals(u.getString("_pwd")))
			return J("status", 2, "statusDetail", "用户名或密码错误", "userFromType", u == null ? "1" : "0");
		if (u.getBooleanValue("_needBind")) {
			String token = db.login(u);
			r.setCookie(token);
			return J("status", 116, "statusDetail", "请绑定手机", "mobile", u.getString("_mobile") == null ? "" : u.getString("_mobile"),
					"token", token, "userFromType", "2");
		}
		String token = db.login(u);
		r.setCookie(token);
		JSONObject info = db.view(u, null);
		info.put("token", token);
		JSONObject res = ok("userFromType", "1", "utype", u.getBooleanValue("_frozen") ? 2 : 1,
				"socketServer", "127.0.0.1:" + r.srv.socketPort, "hash", token, "token", token, "mobile", u.getString("_mobile"), "userinfo", info);
		JSONArray miss = Db.missing(u);
		if (!miss.isEmpty()) res.put("missingFields", miss);
		if (u.getString("_unchecked") != null && !u.getString("_unchecked").isEmpty()) res.put("uncheckedfields", u.getString("_unchecked"));
		return res;
	}

	static final String EDITABLE = " nickName sex birth marriage langNote friendAim shortNote skilled didnot height weight hobby background "
			+ "expectperson work diet smoke drink faith income havepet havechild education university location_city_id location_region_id ";

	static JSONObject edit(StubServer.Req r) {
		Db db = r.srv.db;
		JSONObject me = r.me();
		if (r.has("nickName")) {
			String nick = r.s("nickName").trim();
			String w = sensitive(db, nick);
			if (nick.isEmpty() || nick.contains(" ") || nick.length() > 20 || w != null)
				return J("status", 8, "statusDetail", "昵称不可用", "statusMsg", J("errorCode", 22, "errorMsg", "昵称含有不允许的内容"));
		}
		if (r.has("note")) {
			String w = sensitive(db, r.s("note"));
			if (w != null) return J("status", 8, "statusDetail", "含有敏感词", "statusMsg", J("errorCode", 22, "errorMsg", "含有敏感词: " + w));
			me.put("langNote", r.s("note"));
			me.put("shortNote", r.s("note"));
		}
		for (String k : r.p.keySet()) if (EDITABLE.contains(" " + k + " ")) me.put(k, r.s(k));
		if (r.has("nickName")) recheck(me, "nickName");
		double[] p = r.point("point");
		if (p != null) { me.put("lat", String.valueOf(p[0])); me.put("lng", String.valueOf(p[1])); }
		if (r.has("location_city_id")) {
			JSONObject[] pc = db.place(r.s("location_city_id"));
			if (pc != null) {
				me.put("location_province_id", pc[0].getString("id"));
				me.put("location_province_name", pc[0].getString("name"));
				me.put("location_city_name", pc[1].getString("name"));
				if (me.getString("lat") == null) { me.put("lat", pc[1].getString("lat")); me.put("lng", pc[1].getString("lng")); }
			}
		}
		return ok("missingFields", Db.missing(me));
	}

	/** A field sent again leaves "_unchecked", the fields the review refused (e.g. "nickName,avatar"). */
	static void recheck(JSONObject u, String field) {
		if (u.getString("_unchecked") != null) u.put("_unchecked", u.getString("_unchecked").replace(field, "").replaceAll("^,|,$", ""));
	}

	/** First sensitive word of the seed list found in the text, or null. */
	static String sensitive(Db db, String text) {
		JSONArray words = db.seed.getJSONArray("sensitiveWords");
		if (words != null) for (Object w : words) if (text.contains(String.valueOf(w))) return String.valueOf(w);
		return null;
	}

	/** Compares dotted version strings numerically. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	private static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }
}
