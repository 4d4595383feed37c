/*
 * Stand-in for the game's server (dapi.wordhi.com), which can't be had and is not rebuilt.
 * A plain in-process HTTP server that answers every path the app posts to from its own
 * in-memory state and the sample content in stubs/server/sample.json, so the app's code runs.
 * The app reaches it through the JVM's proxy settings (http.proxyHost/http.proxyPort);
 * the path of each proxied request picks the answer. State lives for one run.
 */
package com.example.wordhi.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GameServer {
	private static final int PAGE_SIZE = 10;
	private static final int POTION_HP = 5000;
	private static final int ESSENCE_HP = 25000;

	/** A registered player. */
	public static class User {
		public String nickname, email, password, token;
		public int blood = 40000, maxBlood = 50000, gold = 100;
		public final Map<Integer, Integer> items = new LinkedHashMap<>();
		public final Map<Integer, Integer> treasures = new LinkedHashMap<>(); // item id -> foot id
		public final List<Object[]> reads = new ArrayList<>(); // advId, footId, storyId, rate, time, seq
	}

	private final JSONObject sample;
	private final HttpServer http;
	private final Map<String, User> usersByEmail = new HashMap<>();
	private final Map<String, User> usersByToken = new HashMap<>();
	public final List<Map<String, String>> complaints = new ArrayList<>();
	public final List<Integer> claimedGifts = new ArrayList<>();
	private long seq;

	public GameServer() throws IOException {
		sample = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/sample.json").toPath()),
				StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized User user(String email) {
		return usersByEmail.get(email);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/img/")) {
			body = placeholderImage(path);
			type = "image/png";
		} else {
			Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object answer;
			synchronized (this) {
				answer = answer(path, p);
			}
			body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static JSONObject ok(Object data) {
		JSONObject o = new JSONObject();
		o.put("Recode", "200");
		o.put("Data", data);
		return o;
	}

	private static JSONObject fail(String msg) {
		JSONObject o = new JSONObject();
		o.put("Recode", "400");
		o.put("Msg", msg);
		return o;
	}

	private Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "/v1/user/register":
			return register(p);
		case "/v1/user/login":
			return login(p);
		case "/v1/adventure/list":
			return advList(Integer.parseInt(p.getOrDefault("page", "1")));
		case "/v1/adventure/get":
			JSONObject adv = findAdv(Integer.parseInt(p.get("advId")));
			return adv == null ? fail("冒险不存在") : ok(advJson(adv));
		case "/v1/foot/list":
			JSONObject a = findAdv(Integer.parseInt(p.get("advId")));
			return ok(a == null ? new JSONArray() : a.getJSONArray("foots"));
		case "/v1/user/allitems":
			return allItems(p.get("id"));
		case "/v1/aditem/get":
			return wideArea();
		case "/v1/gift/msg":
			return gifts(p);
		default:
			break;
		}
		User u = usersByToken.get(p.get("token"));
		if (u == null) {
			return fail("token无效，请重新登录");
		}
		switch (path) {
		case "/v1/user/upblood":
			JSONObject d = new JSONObject();
			d.put("Token", u.token);
			d.put("Blood", u.blood);
			d.put("MaxBlood", u.maxBlood);
			d.put("Gold", u.gold);
			return ok(d);
		case "/v1/foot/usersync":
			return sync(u, p);
		case "/v1/foot/getusersync":
			return reads(u);
		case "/v1/story/story":
			return story(u, p);
		case "/v1/item/action271":
			return useItem(u, 271, POTION_HP);
		case "/v1/item/action273":
			return useItem(u, 273, ESSENCE_HP);
		case "/v1/user/usergettreasure":
			return getTreasure(u, Integer.parseInt(p.get("itemid")));
		case "/v1/user/useritem":
			JSONArray owned = new JSONArray();
			for (Map.Entry<Integer, Integer> e : u.treasures.entrySet()) {
				JSONObject o = new JSONObject();
				o.put("ItemId", e.getKey());
				o.put("FootId", e.getValue());
				owned.add(o);
			}
			return ok(owned);
		case "/v1/msg/usersend":
			complaints.add(p);
			JSONObject sent = new JSONObject();
			sent.put("Recode", 200);
			return sent;
		default:
			return fail("未知的请求：" + path);
		}
	}

	private JSONObject userData(User u) {
		JSONObject d = new JSONObject();
		d.put("Nickname", u.nickname);
		d.put("Username", u.nickname);
		d.put("Email", u.email);
		d.put("Token", u.token);
		d.put("Blood", u.blood);
		d.put("MaxBlood", u.maxBlood);
		d.put("Gold", u.gold);
		JSONArray items = new JSONArray();
		for (Map.Entry<Integer, Integer> e : u.items.entrySet()) {
			JSONObject item = new JSONObject();
			item.put("Item_id", e.getKey());
			item.put("Item_num", e.getValue());
			items.add(item);
		}
		d.put("Item", items);
		return d;
	}

	private Object register(Map<String, String> p) {
		if (usersByEmail.containsKey(p.get("email"))) {
			return fail("该邮箱已被注册");
		}
		User u = new User();
		u.nickname = p.get("nickname");
		u.email = p.get("email");
		u.password = p.get("password");
		u.items.put(271, 3);
		u.items.put(273, 1);
		usersByEmail.put(u.email, u);
		return login(p);
	}

	private Object login(Map<String, String> p) {
		User u = usersByEmail.get(p.get("email"));
		if (u == null) {
			return fail("该邮箱还没有注册");
		}
		if (!u.password.equals(p.get("password"))) {
			return fail("密码错误");
		}
		usersByToken.remove(u.token);
		u.token = UUID.randomUUID().toString();
		usersByToken.put(u.token, u);
		return ok(userData(u));
	}

	private JSONObject findAdv(int id) {
		for (Object o : sample.getJSONArray("adventures")) {
			if (((JSONObject) o).getIntValue("Id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject advJson(JSONObject adv) {
		JSONObject a = new JSONObject(new LinkedHashMap<>(adv));
		a.remove("foots");
		a.put("FootNum", adv.getJSONArray("foots").size());
		return a;
	}

	private Object advList(int page) {
		JSONArray all = sample.getJSONArray("adventures");
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) {
			data.add(advJson(all.getJSONObject(i)));
		}
		return ok(data);
	}

	/** The adventure and footprint a story belongs to. */
	private int[] storyPlace(int storyId) {
		for (Object o : sample.getJSONArray("adventures")) {
			JSONObject adv = (JSONObject) o;
			for (Object f : adv.getJSONArray("foots")) {
				if (((JSONObject) f).getJSONArray("stories").contains(storyId)) {
					return new int[] { adv.getIntValue("Id"), ((JSONObject) f).getIntValue("Id") };
				}
			}
		}
		return null;
	}

	private static String effect(JSONObject item) {
		JSONObject e = item.getJSONObject("Effect");
		return e == null ? "" : e.toJSONString();
	}

	private Object allItems(String advId) {
		JSONArray data = new JSONArray();
		JSONObject stories = sample.getJSONObject("stories");
		for (String sid : new TreeSet<>(stories.keySet())) {
			int[] place = storyPlace(Integer.parseInt(sid));
			if (place == null || (advId != null && place[0] != Integer.parseInt(advId))) {
				continue;
			}
			for (Object id : stories.getJSONObject(sid).getJSONArray("items")) {
				JSONObject item = sample.getJSONObject("items").getJSONObject(id.toString());
				JSONObject o = new JSONObject();
				o.put("ItemId", id);
				o.put("ItemName", item.getString("Name"));
				o.put("AdvId", place[0]);
				o.put("FootId", place[1]);
				o.put("StoryId", Integer.parseInt(sid));
				o.put("Description", item.getString("Description"));
				o.put("Effect", effect(item));
				data.add(o);
			}
		}
		return ok(data);
	}

	private Object wideArea() {
		JSONArray data = new JSONArray();
		for (Object o : sample.getJSONArray("wideArea")) {
			JSONObject w = new JSONObject(new LinkedHashMap<>((JSONObject) o));
			JSONObject model = w.getJSONObject("Model");
			w.put("Model", model == null ? "" : model.toJSONString());
			data.add(w);
		}
		return ok(data);
	}

	private Object gifts(Map<String, String> p) {
		if (p.containsKey("ItemId")) {
			claimedGifts.add(Integer.parseInt(p.get("ItemId")));
			JSONObject o = new JSONObject();
			o.put("Recode", "200");
			return o;
		}
		JSONObject o = new JSONObject();
		o.put("Msg", sample.getJSONArray("gifts"));
		return o;
	}

	private Object sync(User u, Map<String, String> p) {
		int adv = Integer.parseInt(p.get("advId"));
		int foot = Integer.parseInt(p.get("footId"));
		int story = Integer.parseInt(p.get("storyId"));
		u.reads.removeIf(r -> (int) r[0] == adv && (int) r[1] == foot && (int) r[2] == story);
		u.reads.add(new Object[] { adv, foot, story, p.get("rate"), new Date(), ++seq });
		JSONObject o = new JSONObject();
		o.put("Recode", "200");
		return o;
	}

	private Object reads(User u) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray data = new JSONArray();
		List<Object[]> newest = new ArrayList<>(u.reads);
		newest.sort((x, y) -> Long.compare((long) y[5], (long) x[5]));
		for (Object[] r : newest) {
			JSONObject o = new JSONObject();
			o.put("AdvId", r[0]);
			o.put("FootId", r[1]);
			o.put("StoryId", r[2]);
			o.put("Rate", r[3]);
			o.put("LastTime", sdf.format((Date) r[4]));
			data.add(o);
		}
		return ok(data);
	}

	private Object story(User u, Map<String, String> p) {
		int storyId = Integer.parseInt(p.get("storyId"));
		JSONObject s = sample.getJSONObject("stories").getJSONObject(storyId + "");
		int[] place = storyPlace(storyId);
		if (s == null || place[0] != Integer.parseInt(p.get("advId"))) {
			return fail("剧情不存在");
		}
		// HP is paid the first time a story is read.
		boolean read = false;
		for (Object[] r : u.reads) {
			read |= (int) r[0] == place[0] && (int) r[2] == storyId;
		}
		int cost = read ? 0 : s.getIntValue("cost");
		if (u.blood < cost) {
			return fail("活力不足，请使用道具补充活力");
		}
		u.blood -= cost;
		JSONObject text = new JSONObject();
		text.put("text", s.getString("text"));
		JSONObject story = new JSONObject();
		story.put("Text", text.toJSONString());
		story.put("Actrions", s.getJSONArray("actions"));
		JSONArray items = new JSONArray();
		for (Object id : s.getJSONArray("items")) {
			JSONObject item = sample.getJSONObject("items").getJSONObject(id.toString());
			JSONObject o = new JSONObject();
			o.put("Id", id);
			o.put("Name", item.getString("Name"));
			o.put("Description", item.getString("Description"));
			o.put("Hide", item.getIntValue("Hide"));
			o.put("Random", item.getDoubleValue("Random"));
			o.put("Effect", effect(item));
			items.add(o);
		}
		JSONObject d = new JSONObject();
		d.put("Token", u.token);
		d.put("Blood", u.blood);
		d.put("Wordcount", cost + "");
		d.put("IsMaster", s.getIntValue("IsMaster"));
		d.put("IsEnd", s.getIntValue("IsEnd"));
		d.put("Story", story);
		d.put("Items", items);
		return ok(d);
	}

	private Object useItem(User u, int id, int hp) {
		int num = u.items.getOrDefault(id, 0);
		if (num < 1) {
			return fail("道具数量不足");
		}
		u.items.put(id, num - 1);
		u.blood = Math.min(u.maxBlood, u.blood + hp);
		JSONObject d = new JSONObject();
		d.put("Token", u.token);
		d.put("Blood", u.blood);
		d.put("Num", num - 1);
		return ok(d);
	}

	private Object getTreasure(User u, int itemId) {
		JSONObject item = sample.getJSONObject("items").getJSONObject(itemId + "");
		int foot = 0;
		if (item == null) {
			for (Object o : sample.getJSONArray("wideArea")) {
				if (((JSONObject) o).getIntValue("Id") == itemId) {
					item = (JSONObject) o;
				}
			}
		} else {
			for (String sid : sample.getJSONObject("stories").keySet()) {
				if (sample.getJSONObject("stories").getJSONObject(sid).getJSONArray("items").contains(itemId)) {
					foot = storyPlace(Integer.parseInt(sid))[1];
				}
			}
		}
		JSONObject o = new JSONObject();
		if (item == null || u.treasures.containsKey(itemId)) {
			o.put("Recode", 400);
			o.put("Msg", item == null ? "宝物不存在" : "已经拥有该宝物");
			return o;
		}
		u.treasures.put(itemId, foot);
		JSONObject e = item.containsKey("Effect") ? item.getJSONObject("Effect") : item.getJSONObject("Model");
		if (e != null) {
			u.gold += e.getIntValue("reward_gold");
			u.blood = Math.min(u.maxBlood, u.blood + e.getIntValue("reward_blood"));
		}
		JSONObject d = new JSONObject();
		d.put("Token", u.token);
		d.put("Blood", u.blood);
		d.put("Gold", u.gold);
		o.put("Recode", 200);
		o.put("Data", d);
		return o;
	}

	private static byte[] placeholderImage(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Math.abs(path.hashCode()) & 0xFFFFFF);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
