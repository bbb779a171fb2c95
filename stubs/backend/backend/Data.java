/*
 * Stand-in for the app's HTTP hosts (comicapi.example, api.example, ...): the backend stand-in's data.
 * It is read from catalog.json at each start and holds what the stand-in stores while it runs
 * (users, comments, replies). Times in the file are hours before the start (xsq).
 */
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Data {

	/** 首页频道: px 为排序 (gx 更新时间, pl 评论数), zt 不为空时只列该状态的漫画 */
	static class Tab {
		String id, name, url, px, zt;
	}

	/** 分类, 第0行为 "全部" */
	static class Fl {
		String id, name;
	}

	/** 章节 */
	static class Zj {
		String topicId, qs, gxsj;
		int tps, startpage = 1;
		double xsq;
	}

	/** 篇 (topic) 及其章节, 按时间从旧到新 */
	static class Tb {
		String topic, topicmc;
		List<Zj> zj;
	}

	/** 漫画 */
	static class Mh {
		String cartoonid, mc, zz, zt, dq;
		List<String> fl;
		List<Tb> topics;
	}

	/** 用户, password 为 MD5.getbase64md5 的结果 */
	static class Yh {
		String username, nichang, souji, password, txpic, pushid;
	}

	/** 评论 */
	static class Pl {
		String plid, cartoonid, username, plnr, createtime;
		int dzs;
		double xsq;
	}

	/** 回复, hfhfid 为所回复的楼 */
	static class Hf {
		String hfid, plid, hfhfid, username, hfnr, createtime;
		int lc;
		double xsq;
	}

	String gg;
	int pagesize, qdjf, csjf;
	List<Tab> tabs;
	List<Fl> fl;
	List<Mh> mh;
	List<Yh> yh;
	List<Pl> pl;
	List<Hf> hf;

	static Data load() {
		Data d = new Gson().fromJson(new InputStreamReader(Backend.class.getResourceAsStream("/catalog.json"),
				StandardCharsets.UTF_8), Data.class);
		long now = System.currentTimeMillis();
		for (Mh m : d.mh) {
			for (Tb t : m.topics) {
				for (Zj z : t.zj) {
					z.gxsj = sj(now - (long) (z.xsq * 3600000));
				}
			}
		}
		for (Pl p : d.pl) {
			p.createtime = sj(now - (long) (p.xsq * 3600000));
		}
		List<Hf> hfs = d.hf;
		d.hf = new ArrayList<Hf>();
		for (Hf h : hfs) {
			h.createtime = sj(now - (long) (h.xsq * 3600000));
			h.lc = d.hfcount(h.plid) + 1;
			d.hf.add(h);
		}
		return d;
	}

	/** 北京时间 yyyy-MM-dd HH:mm:ss */
	static String sj(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(t));
	}

	Mh mh(String id) {
		for (Mh m : mh) {
			if (m.cartoonid.equals(id)) {
				return m;
			}
		}
		return null;
	}

	Yh yh(String username) {
		for (Yh y : yh) {
			if (y.username.equals(username)) {
				return y;
			}
		}
		return null;
	}

	Pl pl(String plid) {
		for (Pl p : pl) {
			if (p.plid.equals(plid)) {
				return p;
			}
		}
		return null;
	}

	Hf hf(String hfid) {
		for (Hf h : hf) {
			if (h.hfid.equals(hfid)) {
				return h;
			}
		}
		return null;
	}

	/** 最新的一话 */
	Zj zx(Mh m) {
		Zj zx = null;
		for (Tb t : m.topics) {
			for (Zj z : t.zj) {
				if (zx == null || z.gxsj.compareTo(zx.gxsj) > 0) {
					zx = z;
				}
			}
		}
		return zx;
	}

	/** 类型 = 分类名 */
	String lx(Mh m) {
		String lx = "";
		for (Fl f : fl) {
			if (m.fl.contains(f.id)) {
				lx += (lx.length() > 0 ? " " : "") + f.name;
			}
		}
		return lx;
	}

	/** 评论数 */
	int plcount(String cartoonid) {
		int n = 0;
		for (Pl p : pl) {
			if (p.cartoonid.equals(cartoonid)) {
				n++;
			}
		}
		return n;
	}

	int hfcount(String plid) {
		int n = 0;
		for (Hf h : hf) {
			if (h.plid.equals(plid)) {
				n++;
			}
		}
		return n;
	}
}
