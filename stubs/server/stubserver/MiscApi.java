package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import static stubserver.StubServer.J;
import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pages;

/** Places, merchant actives and goods, ads, cinemas and seats, the third-party shop search, pay pages. */
class MiscApi {
	static void register() {
		on("locationpinyin,loadlocations", r -> {
			TreeMap<String, JSONArray> byLetter = new TreeMap<>();
			JSONArray hot = new JSONArray();
			for (JSONObject[] pc : cities(r.srv.db)) {
				JSONObject c = pc[1], row = J("id", c.getString("id"), "name", c.getString("name"), "py", c.getString("py"), "parentId", pc[0].getString("id"));
				byLetter.computeIfAbsent(c.getString("py").substring(0, 1).toUpperCase(), k -> new JSONArray()).add(row);
				if (c.getBooleanValue("hot")) hot.add(row);
			}
			JSONArray citys = new JSONArray();
			citys.add(J("ch", "hotcitys", "list", hot.toJSONString()));
			byLetter.forEach((ch, l) -> citys.add(J("ch", ch, "list", l.toJSONString())));
			return ok("citys", citys);
		});
		on("GetUseredLocationData", r -> {
			JSONArray citys = new JSONArray();
			for (JSONObject[] pc : cities(r.srv.db))
				citys.add(J("id", pc[1].getString("id"), "name", pc[1].getString("name"), "parentId", pc[0].getString("id"), "childs", regions(pc[1])));
			return ok("citys", citys);
		});
		on("GetRegionByCityId", r -> {
			JSONObject[] pc = r.srv.db.place(r.s("cityId"));
			return pc == null ? err(12, "城市不存在") : ok("regions", regions(pc[1]));
		});
		on("searchcanpulishmerchantactive", r -> {
			Db db = r.srv.db;
			double[] at = Db.here(r);
			String type = r.s("searchType", "0");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : db.actives.values()) {
				if (Db.ms(a.getString("finishtime")) < System.currentTimeMillis()) continue;
				if (!"0".equals(type) && !type.equals(a.getString("type")) && !type.equals(a.getString("sub"))) continue;
				if (r.has("c_id") && !"0".equals(r.s("c_id")) && !r.s("c_id").equals(a.getString("cityid"))) continue;
				JSONObject row = Db.pub(a);
				row.put("distance", Db.distance(at, a));
				row.put("loc", a.getJSONArray("loc") == null ? "" : a.getJSONArray("loc").getString(0) + "," + a.getJSONArray("loc").getString(1));
				rows.add(row);
			}
			sort(rows, r.s("s_t"));
			int size = r.i("pageSize", 30), no = r.i("pageNo", 1);
			return ok("totalPage", pages(rows.size(), size), "totalCount", rows.size(), "pageNo", no, "havenew", 0, "activelist", StubServer.arr(page(rows, no, size)));
		});
		on("ShowGoodsList", r -> {
			Db db = r.srv.db;
			double[] at = Db.here(r);
			String cat = r.s("category_id", "207");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : db.actives.values()) {
				if (!cat.equals(a.getString("type")) && !cat.equals(a.getString("sub"))) continue;
				rows.add(J("id", a.getString("activeid"), "name", a.getString("activename"), "shopId", a.getString("storeid"), "icon", a.getString("pic"),
						"categoryId", a.getString("type"), "price", a.getString("price"), "salePrice", a.getString("paymoney"), "desc", a.getString("content"),
						"person", a.getString("person"), "star", a.getString("star"), "distance", Db.distance(at, a), "cityid", a.getString("cityid"),
						"finishtime", a.getString("finishtime"), "merchantname", a.getString("merchantname"), "top", a.getIntValue("top")));
			}
			sort(rows, r.s("sort_type"));
			int size = r.i("page_size", 30), no = r.i("page_no", 1);
			return ok("data", J("pageNo", no, "totalPage", pages(rows.size(), size), "list", StubServer.arr(page(rows, no, size))));
		});
		on("SearchGoodsCategory", r -> ok("data", r.srv.db.seed.getJSONArray("giftCategories")));
		on("merchantactivedetail", r -> {
			Db db = r.srv.db;
			JSONObject a = db.actives.get(r.s("active_id"));
			if (a == null) return err(12, "活动不存在");
			double[] at = r.point("loc") != null ? r.point("loc") : Db.here(r);
			JSONArray stores = new JSONArray();
			JSONObject store = null;
			for (Object o : a.getJSONArray("stores") == null ? new JSONArray() : a.getJSONArray("stores")) {
				JSONObject s = (JSONObject) ((JSONObject) o).clone();
				s.put("distance", Db.distance(at, s));
				stores.add(s);
				if (store == null || s.getString("storeid").equals(r.s("store_id"))) store = s;
			}
			if (store == null) store = J("storeid", a.getString("storeid"), "address", a.getString("address"), "tel", a.getString("tel"));
			JSONArray pics = new JSONArray();
			for (Object p : a.getJSONArray("pictures") == null ? new JSONArray() : a.getJSONArray("pictures")) pics.add(J("url", p));
			JSONObject detail = Db.pub(a);
			detail.putAll(J("adStoreTel", store.getString("tel"), "adStoreId", store.getString("storeid"), "adStoreAddr", store.getString("address"),
					"distance", Db.distance(at, store.containsKey("loc") ? store : a), "pictures", pics, "storelist", stores));
			detail.remove("stores");
			if (detail.getString("weburl") == null || detail.getString("weburl").isEmpty()) detail.put("weburl", r.srv.base() + "/ad/goodsdetail?id=" + a.getString("activeid"));
			JSONArray dates = new JSONArray();
			for (JSONObject d : db.dates) {
				if (!DateApi.open(d) || !a.getString("activeid").equals(d.getString("_active"))) continue;
				JSONObject u = db.user(d.getString("_owner"));
				dates.add(J("uid", u.getString("uid"), "sex", u.getString("sex"), "avatar", u.getString("avatar"), "dateId", d.getString("_id"),
						"type", d.getString("_main"), "subtype", d.getString("_sub"), "declType", d.getString("_declType"), "decl", DateApi.decl(d).toJSONString()));
			}
			return ok("detail", detail, "dateList", dates);
		});
		on("goodsdetail", r -> {
			JSONObject a = r.srv.db.actives.get(r.s("id"));
			return ("<html><head><meta charset=\"utf-8\"></head><body>" + (a == null ? "" : "<h3>" + a.getString("activename") + "</h3><p>" + a.getString("content") + "</p><p>" + a.getString("note") + "</p>") + "</body></html>").getBytes(StandardCharsets.UTF_8);
		});
		on("adhotrecommend", r -> {
			Db db = r.srv.db;
			JSONArray ads = new JSONArray();
			int seat = 1, count = r.i("count", 14);
			for (int i = db.dates.size() - 1; i >= 0 && seat <= count / 2; i--) {
				JSONObject d = db.dates.get(i);
				if (!DateApi.open(d)) continue;
				JSONObject a = DateApi.active(db, d);
				String kind = d.getIntValue("_main") == 1 ? "gift" : "meeting";
				ads.add(ad(seat++, "view", a.getString("pic"), "x&type=" + kind + "&value=" + d.getString("_id") + "&p=0&q=0", a.getString("type")));
			}
			for (JSONObject u : db.users.values()) {
				if (seat > count - 3) break;
				if (u.getString("avatar") == null || u.getString("avatar").isEmpty() || u.getString("uid").equals(r.uid())) continue;
				ads.add(ad(seat++, "view", u.getString("avatar"), "x&type=user&value=" + u.getString("uid") + "&p=" + u.getString("nickName") + "&q=" + u.getString("sex"), ""));
			}
			for (JSONObject a : db.actives.values()) {
				if (seat > count) break;
				ads.add(ad(seat++, "view", a.getString("pic"), "x&type=active&value=" + a.getString("activeid") + "&p=" + a.getString("storeid"), a.getString("type")));
			}
			return ok("ads", ads);
		});
		on("mkt/appyxwz", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : r.srv.db.actives.values()) {
				if (!r.s("location").equals(a.getString("type")) && !r.s("location").equals(a.getString("sub")) && !"0".equals(r.s("location"))) continue;
				String store = "207".equals(a.getString("type")) ? "0" : a.getString("storeid");
				list.add(J("actionType", "view", "showType", "1", "ad_id", "ad" + a.getString("activeid"), "imageUrl", a.getString("pic"),
						"target", "p?k=v&type=active&id=" + a.getString("activeid") + "&store=" + store));
				if (list.size() >= 3) break;
			}
			return J("retcode", "1", "status", "show", "adlist", list);
		});
		on("mkt/adviewclk", r -> { r.srv.db.logs.add(J("adClick", r.s("ad_id"), "uid", r.s("uid"), "location", r.s("location"), "time", Db.now())); return J("retcode", "1", "status", 1); });
		on("SearchMerchantStore", r -> {
			Db db = r.srv.db;
			double[] at = Db.here(r);
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : db.seed.getJSONArray("cinemas")) {
				JSONObject c = (JSONObject) o;
				JSONArray shows = c.getJSONObject("films").getJSONArray(r.s("active_id"));
				if (shows == null) continue;
				rows.add(J("id", c.getString("id"), "name", c.getString("name"), "province", c.getString("price"), "city", String.valueOf(shows.size()),
						"distance", Db.distance(at, c), "lng", c.getString("lng"), "lat", c.getString("lat"),
						"bookmark", db.collects.contains(r.uid() + ">" + c.getString("id")) ? "1" : "0"));
			}
			rows.sort(Comparator.comparingDouble(x -> DateApi.num(x.getString("distance"))));
			int size = r.i("page_size", 30), no = Math.max(1, r.i("page_no", 1));
			return ok("data", J("list", StubServer.arr(page(rows, no, size)), "totalPage", pages(rows.size(), size)));
		});
		on("showcinemafilm", r -> {
			JSONObject c = cinema(r.srv.db, r.s("s_id"));
			if (c == null) return err(12, "影院不存在");
			JSONArray data = new JSONArray(), shows = c.getJSONObject("films").getJSONArray(r.s("m_a_id"));
			int i = 0;
			for (Object t : shows == null ? new JSONArray() : shows)
				data.add(J("showTime", t, "edition", i++ % 2 == 0 ? "2D" : "3D", "merPrice", c.getString("price"), "showId", c.getString("id") + "-" + r.s("showDate").replace("-", "") + "-" + t));
			return ok("cinemaName", c.getString("name"), "address", c.getString("address"),
					"bookmark", r.srv.db.collects.contains(r.uid() + ">" + c.getString("id")) ? "1" : "0", "data", data);
		});
		on("showfilmseat", r -> {
			Db db = r.srv.db;
			JSONArray rows = new JSONArray(), sold = new JSONArray();
			for (int row = 1; row <= 8; row++) {
				StringBuilder cols = new StringBuilder(), taken = new StringBuilder();
				for (int col = 1; col <= 11; col++) {
					String c = col == 6 ? "ZL" : String.valueOf(col < 6 ? col : col - 1);
					cols.append(col > 1 ? "|" : "").append(c);
					String key = r.s("show_id") + ":" + row + ":" + c + ":";
					if (db.lockedSeats.stream().anyMatch(s -> s.startsWith(key))) taken.append(taken.length() > 0 ? "|" : "").append(c);
				}
				rows.add(J("rowId", String.valueOf(row), "columnIds", cols.toString()));
				if (taken.length() > 0) sold.add(J("rowId", String.valueOf(row), "columnIds", taken.toString()));
			}
			return ok("data", J("seatInfo", StubServer.arr(List.of(J("maxrowNum", 8, "maxcolumn", 11, "hallId", "1", "row", rows))), "seat", sold));
		});
		on("film_lockfilmseat", r -> {
			Db db = r.srv.db;
			r.me();
			JSONObject memo = r.obj("jsonMemo");
			JSONArray seats = memo.getJSONArray("seatMap") == null ? new JSONArray() : memo.getJSONArray("seatMap");
			if (seats.isEmpty()) return err(9, "请选择座位");
			String order = db.id();
			for (Object o : seats) {
				JSONObject s = (JSONObject) o;
				String key = memo.getString("showId") + ":" + s.getString("row") + ":" + s.getString("col") + ":";
				if (db.lockedSeats.stream().anyMatch(x -> x.startsWith(key))) return err(105, "座位已被占用");
			}
			for (Object o : seats) db.lockedSeats.add(memo.getString("showId") + ":" + ((JSONObject) o).getString("row") + ":" + ((JSONObject) o).getString("col") + ":" + order);
			db.logs.add(J("seatOrder", order, "memo", memo));
			return ok("selfAutoOrderID", order);
		});
		on("film_unlockfilmseat", r -> {
			boolean removed = r.srv.db.lockedSeats.removeIf(s -> s.endsWith(":" + r.s("selfAutoOrderID")));
			return removed ? ok() : err(12, "没有锁定的座位");
		});
		on("createselectmovedate", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me(), info = r.obj("json_info"), memo = null;
			String order = info.getString("self_auto_order");
			for (JSONObject l : db.logs) if (order != null && order.equals(l.getString("seatOrder"))) memo = l.getJSONObject("memo");
			if (memo == null) return err(12, "座位锁定已失效");
			JSONObject d = DateApi.newDate(db, me.getString("uid"), r.s("active_id"), 0, r.i("date_sub_type", 0));
			d.put("_store", info.getString("store_id"));
			d.put("_invite", info.getString("invite_uid"));
			d.put("_edition", memo.getString("edition"));
			d.put("_seats", memo.getJSONArray("seatMap"));
			d.put("_money", new java.math.BigDecimal(memo.getString("merPrice")).multiply(java.math.BigDecimal.valueOf(memo.getJSONArray("seatMap").size())).toPlainString());
			d.put("_paid", false);
			JSONObject o = DateApi.order(db, me.getString("uid"), d, d.getString("_money"));
			return ok("pay", d.getString("_money"), "did", d.getString("_id"), "moid", o.getString("id"));
		});
		on("usercenter/ChangeCollectStatus", r -> {
			String key = r.me().getString("uid") + ">" + r.s("shop_id");
			if (!r.srv.db.collects.remove(key)) r.srv.db.collects.add(key);
			return ok("bookmark", r.srv.db.collects.contains(key) ? "1" : "0");
		});
		on("appjump.do", r -> ("<html><body>" + ("1".equals(r.s("suc")) ? "支付成功" : "返回") + "</body></html>").getBytes(StandardCharsets.UTF_8));
		on("rechargeview,myaccount", r -> {
			JSONObject u = r.srv.db.session(r.s("hash", null));
			String body = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + (r.name.equals("myaccount") ? "我的账户" : "订单支付") + "</h3>"
					+ "<p>" + (u == null ? "未登录" : u.getString("nickName")) + "</p><p>订单: " + r.s("orderId") + "</p>"
					+ "<p>在线支付暂不可用，订单保持未支付。</p><a href=\"appjump.do?action=czzf&suc=0\">返回</a></body></html>";
			return body.getBytes(StandardCharsets.UTF_8);
		});
		on("withdraw", r -> {
			// The withdrawal page (RetrieveMoney): a request is recorded and held from the balance; more than the balance is refused.
			JSONObject u = r.has("hash") ? r.srv.db.session(r.s("hash")) : null;
			if (u == null) return "<html><body>未登录</body></html>".getBytes(StandardCharsets.UTF_8);
			java.math.BigDecimal balance = new java.math.BigDecimal(u.getString("balance") == null ? "0" : u.getString("balance")), amount;
			String note = "";
			if (r.has("amount")) {
				try { amount = new java.math.BigDecimal(r.s("amount").trim()); } catch (NumberFormatException e) { amount = java.math.BigDecimal.ZERO; }
				if (amount.signum() <= 0 || amount.compareTo(balance) > 0) note = "金额无效或超出余额，未提交";
				else {
					balance = balance.subtract(amount);
					u.put("balance", balance.toPlainString());
					r.srv.db.logs.add(J("withdraw", u.getString("uid"), "amount", amount.toPlainString(), "account", r.s("account"), "time", Db.now()));
					note = "提现申请已提交: " + amount.toPlainString();
				}
			}
			return ("<html><head><meta charset=\"utf-8\"></head><body><h3>提现</h3><p>" + note + "</p><p>余额: " + balance.toPlainString() + "</p>"
					+ "<form action=\"withdraw\" method=\"post\"><input type=\"hidden\" name=\"hash\" value=\"" + r.s("hash") + "\"/>"
					+ "金额 <input name=\"amount\"/> 收款账号 <input name=\"account\"/><input type=\"submit\" value=\"提交\"/></form></body></html>").getBytes(StandardCharsets.UTF_8);
		});
		on("soundmsg/send.php", r -> {
			Db db = r.srv.db;
			JSONObject me = r.me();
			if (db.user(r.s("to")) == null || r.files.isEmpty()) return J("retcode", "0", "error", "bad request");
			String url = r.srv.base() + "/img/p/" + db.putImage(r.files.get(0)) + "_v.amr";
			JSONObject m = r.srv.chat.relay(me.getString("uid"), r.s("to"), url, "", 3, "");
			return J("retcode", "1", "msgid", J("outbox_id", m.getString("id")).toJSONString());
		});
		on("business/find_businesses", r -> {
			JSONObject dp = r.srv.db.seed.getJSONObject("dianping");
			List<JSONObject> rows = new ArrayList<>();
			// No "radius" or "sort" filtering is done in this stub, unlike the public shop-search
			// API, which keeps only shops within the radius of the given point and orders them by
			// the sort parameter; here shops come back in seed order.
			for (Object o : dp == null ? new JSONArray() : dp.getJSONArray("businesses")) {
				JSONObject b = (JSONObject) o;
				if (r.has("city") && !r.s("city").equals(b.getString("city"))) continue;
				if (r.has("region") && !b.getString("regions").contains(r.s("region"))) continue;
				if (r.has("category") && !b.getJSONArray("categories").contains(r.s("category"))) continue;
				if (r.has("keyword") && !b.getString("name").contains(r.s("keyword"))) continue;
				JSONObject row = (JSONObject) b.clone();
				double[] at = r.has("latitude") ? new double[]{DateApi.num(r.s("latitude")), DateApi.num(r.s("longitude"))} : null;
				row.put("distance", DateApi.num(Db.distance(at, J("lat", b.getString("latitude"), "lng", b.getString("longitude")))) == Double.MAX_VALUE ? -1
						: (int) Math.round(DateApi.num(Db.distance(at, J("lat", b.getString("latitude"), "lng", b.getString("longitude")))) * 1000));
				rows.add(row);
			}
			// Pages are always 20 rows here and the "limit" parameter is ignored, unlike the
			// public shop-search API, which takes "limit" as the page size (20 if missing, at most
			// 40).
			List<JSONObject> pg = page(rows, r.i("page", 1), 20);
			return J("status", "OK", "total_count", rows.size(), "count", pg.size(), "businesses", StubServer.arr(pg));
		});
		on("metadata/get_cities_with_businesses", r -> {
			JSONObject dp = r.srv.db.seed.getJSONObject("dianping");
			return J("status", "OK", "cities", dp == null ? new JSONArray() : dp.getJSONArray("cities"));
		});
		on("metadata/get_regions_with_businesses", r -> {
			JSONObject dp = r.srv.db.seed.getJSONObject("dianping");
			JSONArray out = new JSONArray();
			for (Object o : dp == null ? new JSONArray() : dp.getJSONArray("regions"))
				if (!r.has("city") || r.s("city").equals(((JSONObject) o).getString("city_name"))) out.add(o);
			return J("status", "OK", "cities", out);
		});
	}

	static JSONObject ad(int seat, String action, String img, String target, String dateType) {
		return J("seat", seat, "location_name", "hot" + seat, "adlist", StubServer.arr(java.util.Collections.singletonList(
				J("actionType", action, "showType", "1", "ad_id", "hot" + seat, "imageUrl", img, "datetype", dateType, "target", target))));
	}

	/** Sorts by the codes of date_search_type_close_code: 1 nearest, 4 lowest price, 5 highest price, else the top list. */
	static void sort(List<JSONObject> rows, String how) {
		if ("1".equals(how)) rows.sort(Comparator.comparingDouble(x -> DateApi.num(x.getString("distance"))));
		else if ("4".equals(how) || "5".equals(how)) {
			rows.sort(Comparator.comparingDouble(x -> DateApi.num(x.getString("paymoney") != null ? x.getString("paymoney") : x.getString("salePrice"))));
			if ("5".equals(how)) java.util.Collections.reverse(rows);
		}
		else rows.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("top")).reversed());
	}

	static List<JSONObject[]> cities(Db db) {
		List<JSONObject[]> l = new ArrayList<>();
		for (Object p : db.seed.getJSONArray("provinces"))
			for (Object c : ((JSONObject) p).getJSONArray("cities")) l.add(new JSONObject[]{(JSONObject) p, (JSONObject) c});
		return l;
	}

	/** Regions of a city with their areas ("childs"). */
	static JSONArray regions(JSONObject city) {
		JSONArray out = new JSONArray();
		for (Object o : city.getJSONArray("regions") == null ? new JSONArray() : city.getJSONArray("regions")) {
			JSONObject g = (JSONObject) o;
			JSONArray childs = new JSONArray();
			for (Object a : g.getJSONArray("areas") == null ? new JSONArray() : g.getJSONArray("areas")) childs.add(a);
			out.add(J("id", g.getString("id"), "name", g.getString("name"), "lat", g.getString("lat"), "lng", g.getString("lng"), "childs", childs));
		}
		return out;
	}

	static JSONObject cinema(Db db, String id) {
		for (Object o : db.seed.getJSONArray("cinemas")) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
		return null;
	}
}
