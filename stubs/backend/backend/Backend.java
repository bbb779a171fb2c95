/*
 * Stand-in for the app's HTTP hosts (comicapi.example, api.example, comic-api.example, app-api.example,
 * comics.example, images.example, points-api.example, update-server.example and the image hosts of
 * Config): one com.sun.net.httpserver server that routes by path whatever the host. The app reaches it
 * through the JVM proxy settings http.proxyHost/http.proxyPort, so the request line carries the full URL.
 * Every answer is computed from catalog.json (Data) and from what was sent.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {

	/** version.php 给出的版本, 默认与清单的 versionCode 1 相同, 不提示更新 */
	public int verCode = 1;
	public String verName = "1.0";
	/** tagbean_azsc.php 的 msg: 出现其中数字时显示广告 (Util.getxsrand) */
	public String gg;
	/** 每页条数, 默认取 catalog.json 的 pagesize */
	public int pagesize;
	/** 路径含此串的图片回答 404 (测试下载失败的页) */
	public volatile String huai;
	/** 举报 {lx, plid} */
	public final List<String[]> jplist = Collections.synchronizedList(new ArrayList<String[]>());
	/** 点赞的 plid, 每次一条 */
	public final List<String> dzlist = Collections.synchronizedList(new ArrayList<String>());
	/** 意见反馈 {content, contact} */
	public final List<String[]> fklist = Collections.synchronizedList(new ArrayList<String[]>());
	/** 每个 pushid 的积分 */
	public final Map<String, Integer> jf = Collections.synchronizedMap(new HashMap<String, Integer>());

	private final Map<String, String> qdrq = new HashMap<String, String>();
	private final Map<String, byte[]> tpcache = new HashMap<String, byte[]>();
	private final Map<String, Function<Map<String, String>, Object>> lu = new HashMap<String, Function<Map<String, String>, Object>>();
	private final Data d = Data.load();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;

	public static Backend start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		b.server.createContext("/", b);
		b.server.start();
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 给漫画的第一篇加一话 (测试用), 更新时间为现在 */
	public synchronized void tjzj(String cartoonid, String topicId, String qs, int tps) {
		Data.Zj z = new Data.Zj();
		z.topicId = topicId;
		z.qs = qs;
		z.tps = tps;
		z.gxsj = Data.sj(System.currentTimeMillis());
		d.mh(cartoonid).topics.get(0).zj.add(z);
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("backend 已启动: 127.0.0.1:" + b.port());
	}

	Backend() {
		gg = d.gg;
		pagesize = d.pagesize;
		// 要签名 (ts, ds, id) 的接口
		lu.put("tagbean_azsc.php", this::tabs);
		lu.put("list.php", this::list);
		lu.put("de12.php", this::de);
		lu.put("serach12.php", this::search);
		lu.put("fl.php", this::fl);
		lu.put("fllist.php", this::fllist);
		lu.put("my12.php", this::my);
		lu.put("reg.php", this::reg);
		lu.put("login.php", this::login);
		lu.put("forget.php", this::forget);
		lu.put("user.php", this::user);
		lu.put("mypl.php", this::mypl);
		lu.put("pl/pllist.php", this::pllist);
		lu.put("pl/jp.php", this::jp);
		lu.put("pl/dz.php", this::dz);
		lu.put("pl/postpl.php", this::postpl);
		lu.put("pl/plhflist.php", this::plhflist);
		lu.put("pl/plhf.php", this::plhf);
		lu.put("pl/myhf.php", this::myhf);
		lu.put("jf/qdjf.php", this::qdjf);
		lu.put("jf/jfcs.php", this::jfcs);
		lu.put("jf/xzjjf.php", this::xzjjf);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// 经代理时请求行是完整网址: 去掉 scheme 与主机, 只看路径
			String s = ex.getRequestURI().toString();
			if (s.startsWith("http://") || s.startsWith("https://")) {
				int i = s.indexOf('/', s.indexOf("//") + 2);
				s = i < 0 ? "/" : s.substring(i);
			}
			int q = s.indexOf('?');
			String lj = (q < 0 ? s : s.substring(0, q)).replaceFirst("^/+", "");
			Map<String, String> cs = new HashMap<String, String>();
			jx(q < 0 ? null : s.substring(q + 1), cs);
			if ("POST".equals(ex.getRequestMethod())) {
				jx(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), cs);
			}
			synchronized (this) {
				if (lj.endsWith(".jpg") || lj.endsWith(".png")) {
					byte[] b = huai != null && lj.contains(huai) ? null : tp(lj);
					if (b == null) {
						fs(ex, 404, "text/plain", new byte[0]);
					} else {
						wj(ex, lj.endsWith(".png") ? "image/png" : "image/jpeg", b);
					}
				} else if ("alvalix.apk".equals(lj)) {
					wj(ex, "application/vnd.android.package-archive", apk());
				} else if ("version.php".equals(lj)) {
					json(ex, m("VerCode", verCode, "VerName", verName));
				} else if ("take_message.php".equals(lj)) {
					json(ex, fk(cs));
				} else if (lu.containsKey(lj)) {
					json(ex, qm(cs) ? lu.get(lj).apply(cs) : err("签名错误"));
				} else {
					fs(ex, 404, "text/plain", new byte[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fs(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	/** 签名: ds = Base64(MD5(ts*id)), GET 时解码一次, POST 时 (AjaxParams 再编码) 还要再解码一次 */
	boolean qm(Map<String, String> cs) {
		try {
			int t = Integer.parseInt(cs.get("ts")) * Integer.parseInt(cs.get("id"));
			String yq = Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("MD5").digest(String.valueOf(t).getBytes(StandardCharsets.UTF_8)));
			String ds = cs.get("ds");
			return yq.equals(ds) || yq.equals(URLDecoder.decode(ds, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
	}

	static void jx(String s, Map<String, String> cs) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			cs.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	// ---------------- 回答 ----------------

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = m("status", "true", "msg", "");
		m.putAll(m(kv));
		return m;
	}

	static Map<String, Object> err(String msg) {
		return m("status", "false", "msg", msg);
	}

	static String v(Map<String, String> cs, String k) {
		String s = cs.get(k);
		return s == null ? "" : s;
	}

	static int zs(String s, int mr) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return mr;
		}
	}

	/** 第 page 页 (从1起), 超出时为空 */
	<T> List<T> fy(List<T> l, Map<String, String> cs) {
		int from = (Math.max(zs(cs.get("page"), 1), 1) - 1) * pagesize;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(from + pagesize, l.size()));
	}

	Map<String, Object> mhb(Data.Mh h) {
		Data.Zj zx = d.zx(h);
		return m("cartoonid", h.cartoonid, "mc", h.mc, "zxqs", zx.qs, "gxsj", zx.gxsj);
	}

	List<Object> mhlist(List<Data.Mh> l) {
		List<Object> r = new ArrayList<Object>();
		for (Data.Mh h : l) {
			r.add(mhb(h));
		}
		return r;
	}

	/** 按更新时间从新到旧 */
	List<Data.Mh> xdj(List<Data.Mh> l) {
		l.sort(Comparator.comparing((Data.Mh h) -> d.zx(h).gxsj).reversed());
		return l;
	}

	/** 登录的用户 (username + 加密的 password), 不对时为 null */
	Data.Yh dl(Map<String, String> cs) {
		Data.Yh y = d.yh(v(cs, "username"));
		return y != null && y.password.equals(v(cs, "password")) ? y : null;
	}

	String nc(String username) {
		return d.yh(username).nichang;
	}

	String tx(String username) {
		return d.yh(username).txpic;
	}

	Object tabs(Map<String, String> cs) {
		List<Object> l = new ArrayList<Object>();
		for (Data.Tab t : d.tabs) {
			l.add(m("id", t.id, "name", t.name, "url", t.url));
		}
		return ok("msg", gg, "data", l);
	}

	Object list(Map<String, String> cs) {
		Data.Tab t = null;
		for (Data.Tab tab : d.tabs) {
			if (tab.id.equals(cs.get("tab"))) {
				t = tab;
			}
		}
		if (t == null) {
			return err("没有这个频道");
		}
		List<Data.Mh> l = new ArrayList<Data.Mh>();
		for (Data.Mh h : d.mh) {
			if (t.zt == null || t.zt.equals(h.zt)) {
				l.add(h);
			}
		}
		xdj(l);
		if ("pl".equals(t.px)) {
			l.sort(Comparator.comparing((Data.Mh h) -> d.plcount(h.cartoonid)).reversed());
		}
		return ok("data", mhlist(fy(l, cs)));
	}

	Object de(Map<String, String> cs) {
		Data.Mh h = d.mh(cs.get("id"));
		if (h == null) {
			return err("没有这部漫画");
		}
		List<Object> tb = new ArrayList<Object>();
		List<Object> dl = new ArrayList<Object>();
		for (Data.Tb t : h.topics) {
			tb.add(m("topic", t.topic, "topicmc", t.topicmc));
			// 章节全在第1页, 新的在前
			for (int i = t.zj.size() - 1; i >= 0 && zs(cs.get("page"), 1) == 1; i--) {
				Data.Zj z = t.zj.get(i);
				dl.add(m("cartoonid", h.cartoonid, "topicId", z.topicId, "topic", t.topic, "qs", z.qs,
						"url", h.cartoonid + "/" + z.topicId + "/", "tps", "" + z.tps, "startpage", "" + z.startpage,
						"gxsj", z.gxsj));
			}
		}
		Map<String, Object> r = ok("tbean", tb, "dlist", dl);
		if ("1".equals(cs.get("ishead"))) {
			r.put("da", m("cartoonid", h.cartoonid, "mc", h.mc, "zz", h.zz, "zt", h.zt, "lx", d.lx(h),
					"gx", d.zx(h).gxsj, "dq", h.dq, "pl", "" + d.plcount(h.cartoonid)));
		}
		return r;
	}

	Object search(Map<String, String> cs) {
		List<Data.Mh> l = new ArrayList<Data.Mh>();
		for (Data.Mh h : d.mh) {
			if (h.mc.contains(v(cs, "s").trim())) {
				l.add(h);
			}
		}
		return ok("data", mhlist(fy(xdj(l), cs)));
	}

	/** 分类表, JsonUtil.getchooselist 读的 [{id,name}] */
	Object fl(Map<String, String> cs) {
		return d.fl;
	}

	/** 所选分类 (Util.getxcid 拼的 ids) 中任一的漫画; 选 "全部" (0) 或不选为全部 */
	Object fllist(Map<String, String> cs) {
		List<String> ids = Arrays.asList(v(cs, "ids").split(","));
		List<Data.Mh> l = new ArrayList<Data.Mh>();
		for (Data.Mh h : d.mh) {
			if (ids.contains("0") || v(cs, "ids").length() == 0 || !Collections.disjoint(ids, h.fl)) {
				l.add(h);
			}
		}
		return ok("data", mhlist(fy(xdj(l), cs)));
	}

	/** 收藏的漫画的最新章节 */
	Object my(Map<String, String> cs) {
		List<Object> l = new ArrayList<Object>();
		for (String id : v(cs, "my").split(",")) {
			Data.Mh h = d.mh(id);
			if (h != null) {
				Data.Zj zx = d.zx(h);
				l.add(m("cartoonid", h.cartoonid, "zxqs", zx.qs, "gxsj", zx.gxsj));
			}
		}
		return ok("data", l);
	}

	Object reg(Map<String, String> cs) {
		String u = v(cs, "username").trim();
		if (u.length() == 0 || v(cs, "password").length() == 0) {
			return err("请输入用户名和密码");
		}
		if (d.yh(u) != null) {
			return err("用户名" + u + "已被注册");
		}
		Data.Yh y = new Data.Yh();
		y.username = u;
		y.nichang = v(cs, "nichangs");
		y.souji = v(cs, "soujis");
		y.password = v(cs, "password");
		y.txpic = "";
		y.pushid = v(cs, "baidupushid");
		d.yh.add(y);
		return ok("msg", "注册成功");
	}

	Object login(Map<String, String> cs) {
		Data.Yh y = dl(cs);
		if (y == null) {
			return err("用户名或密码错误");
		}
		if (v(cs, "baidupushid").length() > 0) {
			y.pushid = v(cs, "baidupushid");
		}
		return ok("msg", "登录成功", "nichang", y.nichang);
	}

	/** 忘记密码: username + 注册时的手机号 soujis + 新的加密 password */
	Object forget(Map<String, String> cs) {
		Data.Yh y = d.yh(v(cs, "username"));
		if (y == null || !y.souji.equals(v(cs, "soujis"))) {
			return err("用户名与手机号不匹配");
		}
		if (v(cs, "password").length() == 0) {
			return err("请输入新密码");
		}
		y.password = v(cs, "password");
		return ok("msg", "密码已重置,请登录");
	}

	/** 用户资料 (UserBean): data 为一项的数组 */
	Object user(Map<String, String> cs) {
		Data.Yh y = dl(cs);
		if (y == null) {
			return err("用户名或密码错误");
		}
		Integer n = y.pushid == null ? null : jf.get(y.pushid);
		return ok("data", Arrays.asList(m("username", y.username, "nichang", y.nichang, "souji", y.souji,
				"txpic", y.txpic, "jf", "" + (n == null ? 0 : n))));
	}

	Map<String, Object> plb(Data.Pl p) {
		return m("plid", p.plid, "cartoonid", p.cartoonid, "nichang", nc(p.username), "txpic", tx(p.username),
				"createtime", p.createtime, "plnr", p.plnr, "dzs", "" + p.dzs, "hfcount", "" + d.hfcount(p.plid));
	}

	/** 评论 (cartoonid 或 username 为 null 时不限), 新的在前 */
	List<Object> pls(String cartoonid, String username, Map<String, String> cs) {
		List<Data.Pl> l = new ArrayList<Data.Pl>();
		for (Data.Pl p : d.pl) {
			if ((cartoonid == null || cartoonid.equals(p.cartoonid)) && (username == null || username.equals(p.username))) {
				l.add(p);
			}
		}
		l.sort(Comparator.comparing((Data.Pl p) -> p.createtime).thenComparing(p -> zs(p.plid, 0)).reversed());
		List<Object> r = new ArrayList<Object>();
		for (Data.Pl p : fy(l, cs)) {
			r.add(plb(p));
		}
		return r;
	}

	/** 我的评论 (MyplBean) */
	Object mypl(Map<String, String> cs) {
		Data.Yh y = dl(cs);
		return y == null ? err("用户名或密码错误") : ok("plist", pls(null, y.username, cs));
	}

	Object pllist(Map<String, String> cs) {
		Data.Mh h = d.mh(cs.get("cartoonid"));
		return h == null ? err("没有这部漫画") : ok("plist", pls(h.cartoonid, null, cs), "data", m("mc", h.mc));
	}

	/** 举报: lx 0 评论, 1 回复 */
	Object jp(Map<String, String> cs) {
		String plid = v(cs, "plid");
		if ("1".equals(cs.get("lx")) ? d.hf(plid) == null : d.pl(plid) == null) {
			return err("没有这条内容");
		}
		jplist.add(new String[] { v(cs, "lx"), plid });
		return ok("msg", "举报成功");
	}

	Object dz(Map<String, String> cs) {
		Data.Pl p = d.pl(cs.get("plid"));
		if (p == null) {
			return err("没有这条评论");
		}
		p.dzs++;
		dzlist.add(p.plid);
		return ok("msg", "赞 " + p.dzs);
	}

	/** 发评论; 测试也直接调用它备好评论 */
	public Object postpl(Map<String, String> cs) {
		Data.Yh y = dl(cs);
		if (y == null) {
			return err("用户名或密码错误,请重新登录");
		}
		if (d.mh(cs.get("cartoonid")) == null) {
			return err("没有这部漫画");
		}
		if (v(cs, "plnr").trim().length() == 0) {
			return err("请输入评论");
		}
		Data.Pl p = new Data.Pl();
		int id = 0;
		for (Data.Pl o : d.pl) {
			id = Math.max(id, zs(o.plid, 0));
		}
		p.plid = "" + (id + 1);
		p.cartoonid = cs.get("cartoonid");
		p.username = y.username;
		p.plnr = v(cs, "plnr");
		p.createtime = Data.sj(System.currentTimeMillis());
		d.pl.add(p);
		return ok("msg", "评论成功");
	}

	Map<String, Object> hfb(Data.Hf h) {
		return m("hfid", h.hfid, "plid", h.plid, "lc", "" + h.lc, "nichang", nc(h.username), "txpic", tx(h.username),
				"createtime", h.createtime, "hfnr", h.hfnr);
	}

	/** 一条评论的回复, 按楼层 */
	Object plhflist(Map<String, String> cs) {
		Data.Pl p = d.pl(cs.get("plid"));
		if (p == null) {
			return err("没有这条评论");
		}
		List<Data.Hf> l = new ArrayList<Data.Hf>();
		for (Data.Hf h : d.hf) {
			if (h.plid.equals(p.plid)) {
				l.add(h);
			}
		}
		l.sort(Comparator.comparing((Data.Hf h) -> h.lc));
		List<Object> r = new ArrayList<Object>();
		for (Data.Hf h : fy(l, cs)) {
			r.add(hfb(h));
		}
		return ok("hflist", r, "plda", m("txpic", tx(p.username), "nichang", nc(p.username), "createtime",
				p.createtime, "plnr", p.plnr, "hfcount", "" + d.hfcount(p.plid)));
	}

	Object plhf(Map<String, String> cs) {
		Data.Yh y = dl(cs);
		if (y == null) {
			return err("用户名或密码错误,请重新登录");
		}
		Data.Pl p = d.pl(cs.get("plid"));
		if (p == null) {
			return err("没有这条评论");
		}
		if (v(cs, "hfnr").trim().length() == 0) {
			return err("请输入回复");
		}
		Data.Hf h = new Data.Hf();
		int id = 0;
		for (Data.Hf o : d.hf) {
			id = Math.max(id, zs(o.hfid, 0));
		}
		h.hfid = "" + (id + 1);
		h.plid = p.plid;
		h.hfhfid = cs.get("hfhfid");
		h.username = y.username;
		h.hfnr = v(cs, "hfnr");
		h.lc = d.hfcount(p.plid) + 1;
		h.createtime = Data.sj(System.currentTimeMillis());
		d.hf.add(h);
		return ok("msg", "回复成功");
	}

	/** 别人对我的评论或我的回复的回复, 新的在前 */
	Object myhf(Map<String, String> cs) {
		Data.Yh y = dl(cs);
		if (y == null) {
			return err("用户名或密码错误,请重新登录");
		}
		List<Data.Hf> l = new ArrayList<Data.Hf>();
		for (Data.Hf h : d.hf) {
			Data.Hf shang = h.hfhfid == null ? null : d.hf(h.hfhfid);
			if (!h.username.equals(y.username) && (d.pl(h.plid).username.equals(y.username)
					|| shang != null && shang.username.equals(y.username))) {
				l.add(h);
			}
		}
		l.sort(Comparator.comparing((Data.Hf h) -> h.createtime).thenComparing(h -> zs(h.hfid, 0)).reversed());
		List<Object> r = new ArrayList<Object>();
		for (Data.Hf h : fy(l, cs)) {
			r.add(hfb(h));
		}
		return ok("plist", r);
	}

	/** 每个 pushid 每天签到一次 */
	Object qdjf(Map<String, String> cs) {
		String pushid = v(cs, "pushid");
		if (pushid.length() == 0) {
			return m("status", "false", "msg", "没有pushid", "jf", "0");
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String jt = f.format(new Date());
		int n = jf.getOrDefault(pushid, 0);
		if (jt.equals(qdrq.get(pushid))) {
			return m("status", "false", "msg", "今天已经签到过了", "jf", "" + n);
		}
		qdrq.put(pushid, jt);
		jf.put(pushid, n + d.qdjf);
		return m("status", "true", "jf", "" + (n + d.qdjf));
	}

	/** 初始积分, 每个 pushid 只给一次; 之后回答现有积分 */
	Object jfcs(Map<String, String> cs) {
		String pushid = v(cs, "pushid");
		if (pushid.length() == 0) {
			return m("status", "false", "msg", "没有pushid", "jf", "0");
		}
		if (!jf.containsKey(pushid)) {
			jf.put(pushid, d.csjf);
		}
		return m("status", "true", "jf", "" + jf.get(pushid));
	}

	/** 下载扣积分 jjf */
	Object xzjjf(Map<String, String> cs) {
		String pushid = v(cs, "pushid");
		int jjf = zs(cs.get("jjf"), -1);
		int n = jf.getOrDefault(pushid, 0);
		if (pushid.length() == 0 || jjf < 0) {
			return m("status", "false", "msg", "参数错误", "jf", "" + n);
		}
		if (n < jjf) {
			return m("status", "false", "msg", "积分不足", "jf", "" + n);
		}
		jf.put(pushid, n - jjf);
		return m("status", "true", "jf", "" + (n - jjf));
	}

	/** 意见反馈, 回答 TakeMsg {state, msg} */
	Object fk(Map<String, String> cs) {
		if (v(cs, "content").trim().length() == 0) {
			return m("state", "false", "msg", "意见不能为空");
		}
		fklist.add(new String[] { v(cs, "content"), v(cs, "contact") });
		return m("state", "true", "msg", "提交成功,");
	}

	// ---------------- 文件与图片 ----------------

	/** 安装包: 一个写着版本的 zip */
	byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry e = new ZipEntry("version.txt");
		e.setTime(315532800000L);
		zip.putNextEntry(e);
		zip.write(("VerCode=" + verCode + "\nVerName=" + verName + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/**
	 * 按路径画图: .../imgindex/welcome0N.png 欢迎图, .../userimg/<txpic> 头像, .../<cartoonid>.jpg 封面,
	 * .../<cartoonid>/<topicId>/<页>.jpg 漫画页 (页在 startpage..startpage+tps-1); 别的为 null
	 */
	byte[] tp(String lj) throws IOException {
		if (tpcache.containsKey(lj)) {
			return tpcache.get(lj);
		}
		String[] dl = lj.split("/");
		int n = dl.length;
		String mc = dl[n - 1].substring(0, dl[n - 1].lastIndexOf('.'));
		String gs = lj.endsWith(".png") ? "png" : "jpg";
		byte[] b = null;
		if (n >= 2 && "imgindex".equals(dl[n - 2]) && mc.matches("welcome0[1-3]")) {
			b = hua(480, 800, gs, mc, mc.substring(8));
		} else if (n >= 2 && "userimg".equals(dl[n - 2])) {
			for (Data.Yh y : d.yh) {
				if (dl[n - 1].equals(y.txpic)) {
					b = hua(120, 120, gs, y.username);
				}
			}
		} else if (n >= 3 && d.mh(dl[n - 3]) != null) {
			for (Data.Tb t : d.mh(dl[n - 3]).topics) {
				for (Data.Zj z : t.zj) {
					int ye = zs(mc, -1);
					if (z.topicId.equals(dl[n - 2]) && ye >= z.startpage && ye < z.startpage + z.tps) {
						b = hua(480, 640, gs, z.topicId + mc, dl[n - 3], z.topicId, mc);
					}
				}
			}
		} else if (d.mh(mc) != null) {
			b = hua(240, 320, gs, mc, mc);
		}
		if (b != null) {
			tpcache.put(lj, b);
		}
		return b;
	}

	/** 七段数码管的笔画 a b c d e f g */
	private static final int[] SZ = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** 底色由 ys 定, 每行数字用七段笔画画出 (不用字体, 无字体的机器也能画) */
	static byte[] hua(int w, int h, String gs, String ys, String... hang) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((ys.hashCode() & 0xffff) / 65536f, 0.35f, 0.95f));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(40, 40, 60));
		int gao = Math.min(h / (hang.length + 1), w / 6);
		for (int i = 0; i < hang.length; i++) {
			int kuan = gao / 2, cu = Math.max(2, gao / 10);
			int x = (w - hang[i].length() * (kuan + cu * 2)) / 2;
			int y = (h - hang.length * gao * 5 / 4) / 2 + i * gao * 5 / 4;
			for (char c : hang[i].toCharArray()) {
				if (c >= '0' && c <= '9') {
					int s = SZ[c - '0'];
					int[][] bh = { { x, y, kuan, cu }, { x + kuan - cu, y, cu, gao / 2 }, { x + kuan - cu, y + gao / 2, cu, gao / 2 },
							{ x, y + gao - cu, kuan, cu }, { x, y + gao / 2, cu, gao / 2 }, { x, y, cu, gao / 2 },
							{ x, y + gao / 2 - cu / 2, kuan, cu } };
					for (int k = 0; k < 7; k++) {
						if ((s >> k & 1) == 1) {
							g.fillRect(bh[k][0], bh[k][1], bh[k][2], bh[k][3]);
						}
					}
				}
				x += kuan + cu * 2;
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, gs, out);
		return out.toByteArray();
	}

	/** 文件, 支持 Range (util/Download 分四段取) */
	void wj(HttpExchange ex, String lx, byte[] b) throws IOException {
		String r = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (r != null && r.startsWith("bytes=")) {
			String[] fw = r.substring(6).split(",")[0].trim().split("-", 2);
			int from, to;
			if (fw[0].length() == 0) {
				from = Math.max(0, b.length - zs(fw[1], 0));
				to = b.length - 1;
			} else {
				from = zs(fw[0], -1);
				to = fw[1].length() == 0 ? b.length - 1 : Math.min(zs(fw[1], -1), b.length - 1);
			}
			if (from < 0 || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				fs(ex, 416, lx, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			fs(ex, 206, lx, Arrays.copyOfRange(b, from, to + 1));
			return;
		}
		fs(ex, 200, lx, b);
	}

	void json(HttpExchange ex, Object o) throws IOException {
		fs(ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static void fs(HttpExchange ex, int code, String lx, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", lx);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		}
	}
}
