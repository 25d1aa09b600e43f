/*
 * Keeps all server state in memory: users, login tokens, SMS codes, image bytes and lists of
 * records that other classes read and append to. The constructor loads seed.json from the
 * "qdate.seed" property or by walking up from the working directory, turns every "#rrggbb" seed
 * string into a generated PNG, builds photo records, then passes dates and trends to DateApi and
 * SocialApi. Images and records draw ids from the one seq counter, so they never share a number.
 * An image path is resolved by the leading digits of its last segment, so every URL suffix reaches
 * the same bytes, and a "burning" picture is removed at its next delivery. Tokens map to uids for
 * session lookup, view builds a user's public profile with computed age, haversine distance,
 * online flag and completeness percentage, and pub drops every "_" key before a record is sent.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.StubServer.J;

/**
 * In-memory state of the stub server. Records are JSON objects whose public keys are the reply
 * keys the app reads; keys starting with "_" stay on the server. Seeded from seed.json.
 */
public class Db {
	final StubServer srv;
	final JSONObject seed;
	int seq = 100000;
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<Integer, byte[]> images = new HashMap<>();
	/** Pixelated copies of read-to-destroy pictures (served for "_mosc" names); pictures delivered, and those to delete at their next delivery. */
	final Map<Integer, byte[]> mosaics = new HashMap<>();
	final Set<Integer> delivered = new HashSet<>(), burning = new HashSet<>();
	final Set<String> likes = new HashSet<>(), blacks = new HashSet<>(), uninterested = new HashSet<>(), trendLikes = new HashSet<>();
	final List<JSONObject> visits = new ArrayList<>(), dates = new ArrayList<>(), trends = new ArrayList<>(), orders = new ArrayList<>(),
			addresses = new ArrayList<>(), reviews = new ArrayList<>(), reports = new ArrayList<>(), feedback = new ArrayList<>(),
			chats = new ArrayList<>(), sysMsgs = new ArrayList<>(), logs = new ArrayList<>(), thanks = new ArrayList<>();
	final Map<String, JSONObject> actives = new LinkedHashMap<>();
	final Set<String> collects = new HashSet<>(), lockedSeats = new HashSet<>();

	Db(StubServer srv) {
		this.srv = srv;
		this.seed = loadSeed();
		resolveImages(seed);
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getString("uid"), u);
			JSONArray photos = new JSONArray();
			for (Object url : u.getJSONArray("photos") == null ? new JSONArray() : u.getJSONArray("photos"))
				photos.add(J("pid", id(), "url", url, "photoType", "1"));
			u.put("photos", photos);
			if (u.getString("avatar") == null && !photos.isEmpty()) u.put("avatar", ((JSONObject) photos.get(0)).getString("url"));
		}
		for (Object o : seed.getJSONArray("actives")) actives.put(((JSONObject) o).getString("activeid"), (JSONObject) o);
		for (Object o : seed.getJSONArray("dates")) DateApi.seedDate(this, (JSONObject) o);
		for (Object o : seed.getJSONArray("trends")) SocialApi.seedTrend(this, (JSONObject) o);
	}

	private JSONObject loadSeed() {
		List<File> tries = new ArrayList<>();
		if (System.getProperty("qdate.seed") != null) tries.add(new File(System.getProperty("qdate.seed")));
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			tries.add(new File(d, "stubs/server/stubserver/seed.json"));
			tries.add(new File(d, "main/stubs/server/stubserver/seed.json"));
		}
		for (File f : tries) {
			try {
				if (f.isFile()) return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				System.err.println("stub server: bad seed " + f + ": " + e);
			}
		}
		System.err.println("stub server: no seed.json found, starting empty");
		JSONObject empty = new JSONObject();
		for (String k : "users actives dates trends provinces topics ads cinemas goods dianping".split(" ")) empty.put(k, new JSONArray());
		return empty;
	}

	/** Seed strings "#rrggbb" become URLs of generated images of that colour. */
	private Object resolveImages(Object o) {
		if (o instanceof JSONObject) for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) e.setValue(resolveImages(e.getValue()));
		else if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).size(); i++) ((JSONArray) o).set(i, resolveImages(((JSONArray) o).get(i)));
		else if (o instanceof String && ((String) o).matches("#[0-9a-fA-F]{6}")) return imageUrl(putImage(png(Color.decode((String) o))));
		return o;
	}

	static byte[] png(Color c) {
		try {
			BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, 320, 320);
			g.setColor(c.darker());
			g.fillOval(80, 60, 160, 160);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** A silent AMR-NB sound of the given seconds: 50 frames a second of mode 4.75 kbit/s (header 0x04, 12 bytes). */
	static byte[] amr(int seconds) {
		byte[] b = new byte[6 + seconds * 50 * 13];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
		for (int i = 6; i < b.length; i += 13) b[i] = 0x04;
		return b;
	}

	/** The picture scaled down to a sixteenth and up again without smoothing, as JPEG; null when it is no image. */
	static byte[] pixelate(byte[] data) {
		try {
			BufferedImage src = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
			int w = src.getWidth(), h = src.getHeight();
			BufferedImage small = new BufferedImage(Math.max(1, w / 16), Math.max(1, h / 16), BufferedImage.TYPE_INT_RGB), big = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, small.getWidth(), small.getHeight(), null);
			g.dispose();
			g = big.createGraphics();
			g.drawImage(small, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(big, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	String id() { return String.valueOf(++seq); }

	// ---- images ----
	int putImage(byte[] data) {
		int id = ++seq;
		images.put(id, data);
		return id;
	}

	/** URL whose suffixes the app rewrites ("_a.jpg", "_d.jpg", "_290.jpg"); all map back to the id. */
	String imageUrl(int id) { return srv.base() + "/img/p/" + id + "_m.jpg"; }

	/** Name of the pixelated copy, as the app forms it from the picture's URL. */
	String mosaicUrl(int id) { return srv.base() + "/img/p/" + id + "_mosc_w.jpg"; }

	synchronized byte[] image(String path) {
		String last = path.substring(path.lastIndexOf('/') + 1);
		StringBuilder digits = new StringBuilder();
		for (char ch : last.toCharArray()) { if (!Character.isDigit(ch)) break; digits.append(ch); }
		if (digits.length() == 0) return null;
		int id = Integer.parseInt(digits.toString());
		if (last.contains("_mosc") && mosaics.containsKey(id)) return mosaics.get(id);
		// a read-to-destroy picture goes once to its viewer after delMsgImage, then it is gone
		byte[] b = burning.remove(id) ? images.remove(id) : images.get(id);
		if (b != null) delivered.add(id);
		return b;
	}

	static String mime(byte[] b) {
		if (b == null || b.length < 4) return "application/octet-stream";
		if ((b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b[0] == 'G' && b[1] == 'I') return "image/gif";
		if (b[0] == '#' && b[1] == '!') return "audio/amr";
		if (b[0] == '<') return "text/html;charset=utf-8";
		return "application/octet-stream";
	}

	// ---- sessions ----
	String login(JSONObject u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.getString("uid"));
		u.put("_token", t);
		u.put("lastLoginTime", now());
		return t;
	}

	JSONObject session(String token) {
		String uid = token == null ? null : tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	JSONObject userByMobile(String mobile) {
		for (JSONObject u : users.values()) if (mobile.equals(u.getString("_mobile")) || mobile.equals(u.getString("userName"))) return u;
		return null;
	}

	// ---- time, place ----
	static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
	static String now() { return fmt(System.currentTimeMillis()); }
	static long ms(String time) {
		try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime(); } catch (Exception e) { return 0; }
	}

	static int age(String birth) {
		try {
			int y = Integer.parseInt(birth.substring(0, 4));
			return Math.max(0, java.time.Year.now().getValue() - y - (birth.substring(5).compareTo(new SimpleDateFormat("MM-dd").format(new Date())) > 0 ? 1 : 0));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Distance in kilometres (to 10 m) between a point {lat,lng} and "lat"/"lng" of a record (or a "lng,lat" loc). */
	static String distance(double[] at, JSONObject o) {
		double lat, lng;
		try {
			if (o.get("loc") instanceof JSONArray) { lng = o.getJSONArray("loc").getDoubleValue(0); lat = o.getJSONArray("loc").getDoubleValue(1); }
			else { lat = Double.parseDouble(o.getString("lat")); lng = Double.parseDouble(o.getString("lng")); }
		} catch (Exception e) {
			return "";
		}
		if (at == null) return "";
		double r = 6371000, dLat = Math.toRadians(lat - at[0]), dLng = Math.toRadians(lng - at[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return String.valueOf(Math.round(r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) / 10) / 100.0);
	}

	/** Where a request stands: the point it sends, else the caller's own stored position. */
	static double[] here(StubServer.Req r) {
		double[] p = r.point("point", "location", "loc");
		if (p != null) return p;
		JSONObject me = r.user();
		if (me == null) return null;
		try { return new double[]{Double.parseDouble(me.getString("lat")), Double.parseDouble(me.getString("lng"))}; } catch (Exception e) { return null; }
	}

	/** City record (with its province) by id, from the seed's provinces/cities/regions. */
	JSONObject[] place(String cityId) {
		for (Object p : seed.getJSONArray("provinces"))
			for (Object c : ((JSONObject) p).getJSONArray("cities"))
				if (((JSONObject) c).getString("id").equals(cityId)) return new JSONObject[]{(JSONObject) p, (JSONObject) c};
		return null;
	}

	// ---- users ----
	static final String[] PROFILE = ("uid userName nickName sex age avatar photos distance location_province_id location_province_name "
			+ "location_city_id location_city_name location_region_id location_region_name marriage langNote friendAim shortNote skilled "
			+ "didnot lat lng height weight birth hobby background expectperson work diet smoke drink faith income havepet havechild "
			+ "education lastLoginTime university boundMobile infoCompleteness userType onLine geoLocation registTime photoCount").split(" ");

	/** Fields the profile must hold before the account counts as complete. */
	static JSONArray missing(JSONObject u) {
		JSONArray m = new JSONArray();
		for (String k : new String[]{"nickName", "sex", "birth", "avatar"}) if (u.getString(k) == null || u.getString(k).isEmpty()) m.add(k);
		return m;
	}

	/** Public view of a user as seen from a point. */
	JSONObject view(JSONObject u, double[] at) {
		JSONObject v = new JSONObject(true);
		int filled = 0, total = 0;
		for (String k : PROFILE) {
			Object val = u.get(k);
			if (!"uid photos distance age onLine infoCompleteness photoCount".contains(k)) { total++; if (val != null && !"".equals(val)) filled++; }
			v.put(k, val == null ? "" : val);
		}
		v.put("age", String.valueOf(age(u.getString("birth"))));
		v.put("distance", distance(at, u));
		v.put("onLine", srv.chat.online(u.getString("uid")) ? "1" : "0");
		v.put("infoCompleteness", String.valueOf(total == 0 ? 0 : filled * 100 / total));
		v.put("photoCount", String.valueOf(u.getJSONArray("photos").size()));
		v.put("userType", u.getString("userType") == null ? "0" : u.getString("userType"));
		return v;
	}

	JSONObject user(String uid) { return uid == null ? null : users.get(uid); }

	/** Relation between a and b: 0 none, 1 a likes b, 2 b likes a, 3 both. */
	int relation(String a, String b) {
		return (likes.contains(a + ">" + b) ? 1 : 0) + (likes.contains(b + ">" + a) ? 2 : 0);
	}

	/** Small user card used in lists: uid, nickName, sex, avatar. */
	JSONObject card(String uid) {
		JSONObject u = users.get(uid);
		if (u == null) return J("uid", uid, "nickName", "", "sex", "", "avatar", "");
		return J("uid", uid, "nickName", u.getString("nickName"), "sex", u.getString("sex"), "avatar", u.getString("avatar"),
				"age", String.valueOf(age(u.getString("birth"))));
	}

	/** Stores a system notice for a user and pushes it over the socket when online. */
	void notify(String toUid, String title, String msg, JSONObject withData) {
		if (toUid == null || !users.containsKey(toUid)) return;
		JSONObject m = J("id", id(), "time", String.valueOf(System.currentTimeMillis() / 1000), "title", title, "msg", msg,
				"read", "false", "type", withData.getString("cmdtype"), "withData", withData, "_to", toUid);
		sysMsgs.add(m);
		srv.chat.pushSys(m);
	}

	/** withData of a notice about user "from". */
	JSONObject about(String from, String cmdType, String go, Object... more) {
		JSONObject f = card(from);
		JSONObject w = J("cmdtype", cmdType, "ouid", from, "onickname", f.getString("nickName"), "oavatar", f.getString("avatar"),
				"uid", from, "distance", "", "go", go);
		w.putAll(J(more));
		if (more.length > 1 && !w.containsKey("ids")) w.put("ids", more[1]);
		return w;
	}

	static JSONObject pub(JSONObject o) {
		JSONObject v = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.entrySet()) if (!e.getKey().startsWith("_")) v.put(e.getKey(), e.getValue());
		return v;
	}
}
