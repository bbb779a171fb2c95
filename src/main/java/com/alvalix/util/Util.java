/*
 * Static helpers shared across the app, grouped by what they touch: date parsing and relative-time
 * text, signed request URLs and POST parameters for the comic API, a persistent device id, FinalDb
 * lookups and deletes, unit conversions, soft keyboard, intents, login state in
 * SharedPreferencesUtil, and file operations. The request builders all call getTimestamp and
 * getds, so every request carries a random ts value, a ds value derived from ts and id, and the id
 * itself. Database helpers that take a single value pass it through escapeSql before building the
 * where clause. Helpers that take a raw where string pass it on unchanged.
 */
package com.alvalix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.reflect.TypeToken;
import com.alvalix.AlvalixApplication;
import com.alvalix.activity.UserMainActivity;
import com.alvalix.conf.Config;
import com.alvalix.entity.DbList;
import com.alvalix.entity.DownloadBean;
import com.alvalix.entity.MhBean;
import com.alvalix.entity.Pldz;
import com.alvalix.entity.ZjlaBean;
import com.alvalix.entity.dlBean;
import com.alvalix.view.bean.ChooseEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Util {
	
	/**
	 * Public mutable static, so any class can read or replace it at any time.
	 */
	public static String logStringCache = "";
	
	/**
	 * 从Manifest  的Meta 读取配置信息
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context context,String metaKey){ 
		// Returns null when the context or key is null, when the package lookup fails, or when the
		// manifest has no meta-data block.
		String apiKey=null; 
		Bundle metaData=null; 
		if(null==context || null==metaKey){ 
			return apiKey; 
		} 
		try{ 
			ApplicationInfo ai=context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA); 
			if(null !=ai) { 
				metaData=ai.metaData; 
			} 
			if(null !=metaData){ 
			// Bundle.getString returns null when the key is absent or holds a non-string value,
			// for example a number entered without quotes.
			apiKey=metaData.getString(metaKey); 
			} 
			} catch(PackageManager.NameNotFoundException e){ 
			} 
		return apiKey; 

	}
	
    /**
     * 解析时间
     */
    public static CharSequence converTime(String  string) {
        // Parses with the device's default locale and time zone, then delegates to convertTime, so
        // this method returns null rather than throwing when the text does not match.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long time = format.parse(string).getTime();
            return convertTime(time);
        } catch (ParseException e) {
            Log.i("CommentActivity  set pub_time error : " + e);
            return null;
        }
    }
    
    public static  String getqdate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
         String str = formatter.format(curDate);        
        return str;
    }
    
    /**
     * 解析时间
     */
    public static CharSequence converTime(String  string,String patter) {
        // Same as the fixed-format overload, but the caller supplies the SimpleDateFormat pattern,
        // which must describe the whole string.
        SimpleDateFormat format = new SimpleDateFormat(patter);
        try {
            long time = format.parse(string).getTime();
            return convertTime(time);
        } catch (ParseException e) {
            Log.i("CommentActivity  set pub_time error : " + e);
            return null;
        }
    }
    
    public static  CharSequence convertTime(long time) {
        // Measured against the current time in whole minutes, so times less than a minute apart
        // give the "now"-style text, and the output is abbreviated.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }
    
    
    public static  boolean getxsrand(){
    	 boolean returnf = false;
        // Draws a digit from 0 to 9 and returns true if that digit appears anywhere in the stored
        // string. For example, a stored "137" makes the result true for 1, 3 or 7, which is a 30%
        // chance.
        int value = new Random().nextInt(10);
       String rand = SharedPreferencesUtil.getString(Config.ggrand,"");
       Log.i("getxsrand", "getxsrand============" + rand);
       if(rand!=null&&rand.length()>0){
    	   Log.i("getxsrand", "returnf====value========" + value);
    	   if(rand.indexOf(value+"")>=0){
    		   returnf = true;
    	   }
       }
       Log.i("getxsrand", "returnf============" + returnf);
       return returnf;
    }
    
    /**
     * 解析时间
     */
    public static  boolean getonedate(String bizhideshijian) {

    	boolean retb = false;
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
        	Date now = new Date();

        	// A null or empty argument, or text that fails to parse, leaves the result false.
        	if(bizhideshijian!=null&&bizhideshijian.length()>=1){
        		Date d1 = df.parse(bizhideshijian);
        		long diff = now.getTime() - d1.getTime();
        		// Integer division truncates, so a gap of 47h59m gives 47 and counts as within 48
        		// hours. A future time gives a negative gap, which also returns true.
        		long hours = diff / (1000 * 60 * 60);

        		if(hours<48){
        			retb = true;
        		}
        	}
        } catch (ParseException e) {
        	e.printStackTrace();
        }
        return retb;
    }
    
    
    /***
	 * 当前日期，格式 MM-dd
	 * @return
	 */
	public static String getdate(){
		    
		    Date now = new Date(); 

		  SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");  
		 String getdate = sdf.format(now);  
		 return getdate;
	}
    
	  
    public static String getTimestamp(){
    	// nextInt(100) yields 0 to 99, so the result is always a three-digit string from 100 to
    	// 199, despite the method's name.
    	int value = new Random().nextInt(100) + 100;
        return  String.valueOf(value);
    }
    
    public static String getds(String t ,String id){
    	// Both arguments must be decimal integer strings or parseInt throws. For example, t "150"
    	// and id "20" give 3000. That number's decimal string is passed to MD5.getbase64md5, and
    	// the result is URL-encoded so it can sit in a query string.
    	int d = Integer.parseInt(t) * Integer.parseInt(id);
    	return URLEncoder.encode(MD5.getbase64md5(String.valueOf(d)));
    }
    
    public static String getmhlist(String id,String page,String ishead){
    	StringBuffer url = new StringBuffer("http://comicapi.example/de12.php?");
    	String t= getTimestamp();
    	// The same t must be used both for ds and for the ts parameter, because ds is derived from
    	// it.
    	String ds = getds(t,id);
    	url.append("ts=");
    	url.append(t);
    	url.append("&ds=");
    	url.append(ds);
    	url.append("&id=");
    	url.append(id);
    	url.append("&page=");
    	url.append(page);
    	url.append("&ishead=");
    	url.append(ishead);
    	return url.toString();
    }
    
    
    
    
    public static String getindexurl(String id,String page){
    	StringBuffer url = new StringBuffer();
    	// If page already contains a query (a '?' after position 0), parameters are joined with
    	// '&'. Otherwise a '?' is added. For example, "list.php?type=2" becomes
    	// "list.php?type=2&ts=...".
    	if(page.indexOf("?")>0){
    		url.append("http://comicapi.example/"+page+"&");
    	}else{
    	url.append("http://comicapi.example/"+page+"?");
    	}
    	// An empty id is replaced by a random three-digit value so getds still has a number to
    	// multiply.
    	if(id.equals("")){
    		id = getTimestamp();
    	}
    	
    	String t= getTimestamp();
    	String ds = getds(t,id);
    	url.append("ts=");
    	url.append(t);
    	url.append("&ds=");
    	url.append(ds);
    	url.append("&id=");
    	url.append(id); 
    	return url.toString();
    }
    public static AjaxParams postdexurl(String id,Map<String, String> data){
    	StringBuffer url = new StringBuffer();
    	AjaxParams ajaxparms = new AjaxParams();
    	
    	// As in getindexurl, an empty id becomes a random 100 to 199 value. The ts, ds and id
    	// fields are put before the caller's data entries.
    	if(id.equals("")){
    		id = getTimestamp();
    	}
    	
    	String t= getTimestamp();
    	String ds = getds(t,id);
    	ajaxparms.put("ts", t);
    	ajaxparms.put("ds", ds);
    	ajaxparms.put("id", id);
    	Log.i("========", "======ts===" +t);
    	for (Map.Entry<String, String> entry : data.entrySet()) {
    		ajaxparms.put(entry.getKey(), entry.getValue());
    		Log.i("========", "=========" +entry.getValue());
		}
    	
    	return ajaxparms;
    }
    
    
    
	public static String getTsrjUUid(Context context){
		// The device id is computed once and cached under "tsrjuuid", so later hardware changes or
		// permission changes do not alter it.
		String uuid = SharedPreferencesUtil.getString("tsrjuuid", "");
		if(isEmpty(uuid)){
			uuid=getDeviceId(context);
			SharedPreferencesUtil.putString("tsrjuuid", uuid);
		}
		return uuid;
	}
	
	/**
	 * 获取设备ID，依次通过wifi MAC、IMEI、SIM序列号或随机码
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// The result is always "tsrj", then a source tag ("wifi", "imei", "sn" or "id"), then the
		// value from the first source that is non-empty by isEmpty.
		StringBuilder deviceId = new StringBuilder();
		// 渠道标志
		deviceId.append("tsrj");
		try {
			//wifi mac地址
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			// 新系统对所有设备给出同一个占位 MAC, 它不算 MAC
			if (!isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
				deviceId.append("wifi");
				deviceId.append(wifiMac);
				return deviceId.toString();
			}
			//IMEI（imei）
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!isEmpty(imei)) {
				deviceId.append("imei");
				deviceId.append(imei);
				return deviceId.toString();
			}
			//序列号（sn）
			String sn = tm.getSimSerialNumber();
			if (!isEmpty(sn)) {
				deviceId.append("sn");
				deviceId.append(sn);
				return deviceId.toString();
			}
			//如果上面都没有， 则生成一个id：随机码
			String uuid = getUUID(context);
			if (!isEmpty(uuid)) {
				deviceId.append("id");
				deviceId.append(uuid);
				return deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Appends are done only just before each return, so on any exception the builder still
			// holds just "tsrj" and gets the "id" fallback.
			deviceId.append("id").append(getUUID(context));
		}
		return deviceId.toString();
	}
	
	/**
	 * 获取本地保存的随机UUID，没有则生成并保存
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		// Generated once and stored under "uuid", so repeated calls return the same random value.
		String uuid=SharedPreferencesUtil.getString("uuid", "");
		if(isEmpty(uuid)){
			uuid=UUID.randomUUID().toString();
			SharedPreferencesUtil.putString("uuid", uuid);
		}
		return uuid;
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value stays inside a quoted SQL literal. For example,
		// O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	public static void delete(FinalDb finalDb,Class<?> clazz ,final String url){
		
		 // Removes every row of clazz whose url column equals the given value.
		 finalDb.deleteByWhere(clazz, "url='"+escapeSql(url)+"'");
	}
	public static void deletebywehre(FinalDb finalDb,Class<?> clazz ,String where){
		
		 // The where clause is passed verbatim, so any values inside it must already be escaped by
		 // the caller.
		 finalDb.deleteByWhere(clazz, where);
	}

	
	public static int dip2px(Context context, float dp) { 
		if(null==context){
			// A null context returns dp unchanged and unscaled.
			return (int)dp;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		( (Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final float scale = metrics.density; 
		// Adding 0.5 before truncating rounds to nearest. For example, 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int)(dp*scale+0.5f); 
	} 
	
	public static String enCodeUtf8(String  source) throws UnsupportedEncodingException {
		return URLEncoder.encode(source,"UTF-8");
		
	}
	
	public static boolean fileIsExist(String path,String name){
		// The path and name are concatenated directly, so path must end with a separator:
		// "/sdcard/a" plus "b.jpg" checks "/sdcard/ab.jpg".
		File file = new File(path + name);
		return file.exists()&&!file.isDirectory();
		
	}

	@SuppressWarnings("unchecked")
	public static <T>T find(FinalDb finalDb,Class<?> clazz ,final String url){
		T dbList=null;
		try {
			// Matches on the urllx column, not url. Returns the first row, or null when there are
			// no rows or the query throws.
			List<?> list = finalDb.findAllByWhere(clazz, "urllx='" + escapeSql(url) + "'");
			if(null!=list){
				if(list.size()>0){
				dbList=(T) list.get(0);}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		 return dbList;
	}
	
	@SuppressWarnings("unchecked")
	public static <T>T findBean(FinalDb finalDb,Class<?> clazz ,final String where){
		 
		T clazzlist=null;
		try {
			 // Returns the first matching row cast to the caller's type, or null. A type mismatch
			 // surfaces at the caller's assignment, not here.
			 List<?> list = finalDb.findAllByWhere(clazz, where);
			if(null!=list){
				if(list.size()>0){
					clazzlist=(T) list.get(0);}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return clazzlist;
	}
	
	@SuppressWarnings("unchecked")
	public static <T>List<T> findBeanList(FinalDb finalDb,Class<?> clazz ,final String where){
		List<T> clazzlist=null;
		try {
			// Returns null, not an empty list, when the query throws.
			clazzlist      = (List<T>) finalDb.findAllByWhere(clazz, where);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return clazzlist;
	}
	@SuppressWarnings("unchecked")
	public static <T>List<T> findBeanAll(FinalDb finalDb,Class<?> clazz){
		List<T> clazzlist=null;
		try {
			// Newest rows first, by id descending.
			clazzlist      = (List<T>) finalDb.findAll(clazz,"id desc");
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return clazzlist;
	}
	@SuppressWarnings("unchecked")
	public static <T>List<T> findBeanAllMylove(FinalDb finalDb,Class<?> clazz){
		List<T> clazzlist=null;
		try {
			// Orders by the gxsj column, descending.
			clazzlist      = (List<T>) finalDb.findAll(clazz,"gxsj desc");
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return clazzlist;
	}

	@SuppressWarnings("unchecked")
	public static <T>List<T> findBeanAllDownlaod(FinalDb finalDb,Class<?> clazz){
		List<T> clazzlist=null;
		try {
			clazzlist      = (List<T>) finalDb.findAll(clazz,"id desc");
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return clazzlist;
	}
	@SuppressWarnings("unchecked")
	public static <T>List<T> findmh(FinalDb finalDb,Class<?> clazz ,final String url){
		List<MhBean> mhList = new ArrayList<MhBean>();
		try {
			// Reads the cached DbList row for this urllx key. Its data field holds a JSON array of
			// MhBean.
			List<DbList> list = (List<DbList>) finalDb.findAllByWhere(clazz, "urllx='" + escapeSql(url) + "'");
			if(list!=null&&list.size()>0){
				DbList dblist = list.get(0);
				
				 if(dblist!=null){
					 
					// When no row matches, the initial empty list is returned. Only an exception
					// yields null, so callers must handle both cases.
					mhList = JsonUtil.parseUserFromJsons(dblist.getData(), new TypeToken<LinkedList<MhBean>>(){}.getType());
				 
				 }
				 
			}
		} catch (Exception e) {
			e.printStackTrace();
			mhList = null;
		}
		 
		 return (List<T>) mhList;
	}
     
	public static <T> void save(final FinalDb finalDb, final List<T> data) {
		/**
		 * 延迟1000ms后逐条保存
		 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != data && data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						finalDb.save(data.get(i));
					}

				}
			}
		}, 1000);
	}
	/**
	 * 获取手机系统版本名称
	 */
	public static String getSystem() {
		String system = Build.VERSION.RELEASE;
		// Adds the "Android " prefix only if the release string does not already mention it,
		// ignoring case.
		if(!system.toLowerCase().contains("android")){
			system ="Android "+system;
		}
		return system;
	}

	/**
	 * 获取手机型号
	 */
	public static String getTypes() {
		return Build.MODEL;
	}
	
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		// -1 signals that the package lookup failed.
		int version = -1;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	public static String getVersionName(Context context) {
		String version = "Unknown";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only when the input method reports itself active. The window token comes from the
		// given view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * 判断网络是否连接
	 */
	public static boolean isConnected() {
		boolean connected = false;
		ConnectivityManager conn = (ConnectivityManager) AlvalixApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != conn) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			// Needs an active network that reports itself available. A null manager or no active
			// network gives false.
			if (null != info && info.isAvailable()) {
				connected = true;
			}
		}

		return connected;
	}
	
	public static boolean isEmpty(String text) {
		// Treats null, "", any case of "null", and a literal pair of double quotes as empty. This
		// matters because callers store and compare server text.
		return TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")
				|| text.equals("\"\"");
	}
    /**
     * 
     * @param context
     * @param address 邮箱地址
     * @param subject 邮件标题
     * @param body 邮件内容
     */
    public static void sendEmail(Context context,String address, String subject, String body){
    	Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
    	i.putExtra(Intent.EXTRA_SUBJECT, subject);
    	i.putExtra(Intent.EXTRA_TEXT, body);
    	context.startActivity(i);
    }
	/**
	 * 
	 * @param context
	 * @param number 电话号码
	 * @param msg 短信提示
	 */
    public static void sendMsg(Context context,String number,String msg){
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+number));
        mIntent.putExtra("sms_body", msg);
        mIntent.putExtra("compose_mode", true);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        context.startActivity(mIntent);
    }
	
	/**
	 * 打开输入法键盘
	 * @param view 输入框
	 */
	public static void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.isActive()) {
			// Runs only when no input method is active. It shows the keyboard for the view, then
			// toggles it with HIDE_NOT_ALWAYS.
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	/**
	 * 保存绑定状态 ok :已绑定 not :未绑定
	 * @param context
	 * @param ab
	 */
	public static void setBind(Context context ,boolean ab) {
    	String s = "not";
    	if(ab){
    		s = "ok";
    	}
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
	    editor.putString("bind_flag", s);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
    }
	
	public static int getColor(Context ctx, String name) {
		Resources res = ctx.getResources();
		// getIdentifier returns 0 for an unknown name, and getColor(0) then throws
		// Resources.NotFoundException. The same applies to the drawable and color-list lookups
		// below.
		int resID = res.getIdentifier(name, "color", ctx.getPackageName());
		return res.getColor(resID);
	}

	public static Drawable getDrawable(Context context, String name) {
		Resources res = context.getResources();
		int resID = res.getIdentifier(name, "drawable", context.getPackageName());
		return res.getDrawable(resID);
	}

	public static ColorStateList getColorStateList(Context context, String name) {
		Resources res = context.getResources();
		int resID = res.getIdentifier(name, "color", context.getPackageName());
		return res.getColorStateList(resID);
	}

	public static float dpToPx(Context context, float dp) {
		if (context == null) {
			// A null context yields -1, so dpToPxInt gives (int)(-0.5) = 0.
			return -1;
		}
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPxInt(Context context, float dp) {
		return (int) (dpToPx(context, dp) + 0.5f);
	}
	
	public static float pxToDp(Context context, float px) {
		if (context == null) {
			return -1;
		}
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static int pxToDpCeilInt(Context context, float px) {
		// Rounds to nearest by adding 0.5 and truncating, rather than taking the ceiling. For
		// example, 2.4 becomes 2.
		return (int) (pxToDp(context, px) + 0.5f);
	}

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, unlike density.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
    
    /**
     * 将选中项的sid用逗号拼接
     * @param data
     * @param optionx
     * @return
     */
    public static String getxcid(List<ChooseEntity> data, int[] optionx) {
		String returns = "";
		for (int i = 0; i < optionx.length; i++) {
			// Each entry in optionx is an index into data. Indices {0,2} with sids "a" and "c"
			// produce "a,c" after the trailing comma is removed. An empty array returns "".
			returns = returns + data.get(optionx[i]).getSid()+",";
		}
		if (returns.length() > 0) {
			returns = returns.substring(0, returns.length()-1);
		}
		return returns;
	}
    public static String getxcmc(List<ChooseEntity> data, int[] optionx) {
		String returns = "";
		for (int i = 0; i < optionx.length; i++) {
			// Same joining, but each name is wrapped in single quotes: "'x','y'". Quotes inside
			// names are not escaped.
			returns = returns +"'"+ data.get(optionx[i]).getName()+"',";
		}
		if (returns.length() > 0) {
			returns = returns.substring(0, returns.length()-1);
		}
		return returns;
	}
    
    
    public static LinkedList<dlBean> getlistpar(String param,List<dlBean> fulllist){
    	
    	LinkedList<dlBean> returns = new LinkedList<dlBean>();
    	
    	for( int i= 0; i<fulllist.size(); i++){
    		
    		dlBean dl = fulllist.get(i);
    		// Keeps entries whose topic equals param, in their original order. A null param
    		// throws.
    		if(param.equals(dl.getTopic())){
    		  returns.add(dl);	
    		}
    	}
    	return returns;
    }
    
    public static DownloadBean ishave(DownloadBean dll,List<DownloadBean> fulllist){
    	DownloadBean returns =null;
    	
    	for( int i= 0; i<fulllist.size(); i++){
    		
    		DownloadBean dl = fulllist.get(i);
    		// Returns the first entry with the same topicId, or null if there is none.
    		if(dl.getTopicId().equals(dll.getTopicId())){
    		  returns = dl;
    		  break;
    		}
    	}
    	Log.i("=========", "796=----------" + returns);
    	return returns;
    }
    
    public static String getopic(List<dlBean> fulllist,ZjlaBean zjla){
    	String restr = "topic1";
    	for( int i= 0; i<fulllist.size(); i++){
    		
    		dlBean dl = fulllist.get(i);
    		// A match needs the same cartoon id, qs equal to zjla's zxqs, and a url ending with
    		// zjla's url. With no match, "topic1" is returned.
    		if(dl.getCartoonid().equals(zjla.getCartoonid()) &&dl.getQs().equals(zjla.getZxqs())&& dl.getUrl().endsWith(zjla.getUrl())){
    		  restr =  dl.getTopic();
    		  break;
    		}
    	}
    	return restr;
    }
    public static int getpostion(List<dlBean> fulllist,ZjlaBean zjla){
    	
    	for( int i= 0; i<fulllist.size(); i++){
    		
    		dlBean dl = fulllist.get(i);
    		if(dl.getCartoonid().equals(zjla.getCartoonid()) &&dl.getQs().equals(zjla.getZxqs())&& dl.getUrl().endsWith(zjla.getUrl())){
    		  return i;
    		  
    		}
    	}
    	// No match also returns 0, which callers cannot tell apart from a match at the first
    	// position.
    	return 0;
    }
    
    public static boolean getishavemainactivity(Context context,String classname){
    	boolean result = false;
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	// Scans up to 1000 tasks and compares each task's base activity class name. On recent
    	// Android versions this list is limited to the caller's own tasks.
    	List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(1000);
    	for (ActivityManager.RunningTaskInfo temp : appList) {
    		  String activityname = temp.baseActivity.getClassName();   
    		  if(classname.equals(activityname)){
    			  result = true;
    			  break;
    		  }
    	}
    	
    	return result;
    	
    }

/**
 * 判断用户是否登陆
 * @return
 */
public static boolean isdenglu(){
	
	String usrName = SharedPreferencesUtil.getString(Config.usrName);
	// Logged in means a non-null, non-empty stored user name. The password is not checked.
	if(usrName!=null&&!usrName.equals("")){
		return true;
	}else{
		return false;
	}
	
}
/**
 * 得到用户名
 * @return
 */
public static String getdlname(){
	return  SharedPreferencesUtil.getString(Config.usrName);
}
public static String getdlnichang(){
	return  SharedPreferencesUtil.getString(Config.nichang);
}

public static String getdlpasswd(){
	return  SharedPreferencesUtil.getString(Config.passWord);
}

public static void setdlname (String user ,String passwd) {
	SharedPreferencesUtil.putString(Config.usrName, user);
	// Stores the password as given under Config.passWord, beside the user name.
	SharedPreferencesUtil.putString(Config.passWord, passwd);
}

/**
 * 获取登陆界面
 * @return
 */
public static Class<?> getclass(String nextActivity){
	Class<?> clas;
	 if(nextActivity!=null){
	 
		   
		   try {
			// Loads by fully qualified class name. A null name or an unknown class both fall back
			// to UserMainActivity.
			clas = Class.forName(nextActivity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			 clas=com.alvalix.activity.UserMainActivity.class;
		}
	   
	
	 }else{
		 clas=com.alvalix.activity.UserMainActivity.class;
	 }
	 
	 return clas; 
}

public static void saveBitmapToFile(Bitmap bitmap, String filePath)
        throws IOException {

    BufferedOutputStream os = null;
    try {
        File file = new File(filePath);

        if (file.exists()) {

            file.delete();

        }

        // filePath must contain a separator, or lastIndexOf returns -1 and substring throws.
        int end = filePath.lastIndexOf(File.separator);
        String parentPath = filePath.substring(0, end);

        File parentDir = new File(parentPath);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        file.createNewFile();

        os = new BufferedOutputStream(new FileOutputStream(file));

        // Always writes JPEG at quality 100, whatever the file extension.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

    } finally {
        if (os != null) {

            try {
                // Close failures are only logged, but exceptions from creating or writing the file
                // still propagate to the caller.
                os.close();
            } catch (IOException e) {
                Log.e("==", e.getMessage());
            }

        }
    }
}
public static void makefileDir(String fileName){
	   File f_pic = new File(fileName);
		if (!f_pic.exists()) {
			try {
				// Treats the whole argument as a directory path and creates any missing parents.
				f_pic.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}

public static void  deleteFile(File file) {
    if (file.exists()) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // Depth-first: children are removed before their directory, because a directory must
            // be empty before delete succeeds.
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        file.delete();
    }

}

public static String repalcesouj(String souji){
	
	String rests = souji;
	if(souji.length()>10){
		// Only strings longer than 10 characters are masked. Characters 3 to 7 become five stars,
		// so "abcdefghijk" becomes "abc*****ijk".
		rests = souji.substring(0,3)+"*****"+souji.substring(8,souji.length());
	}
	return rests;
}

public static boolean isdz(FinalDb db, String cartoonid,String plid){
	boolean ishave = false;
	// A local Pldz row for this cartoonid and plid marks the comment as already liked on this
	// device.
	Pldz pldz =  findBean(db, Pldz.class,  " cartoonid ='"+escapeSql(cartoonid)+"' and plid='"+escapeSql(plid)+"'");
      if(null!=pldz){
      ishave = true;
      }
	
	return ishave;
}

public static void savdz(FinalHttp fh, final FinalDb db, final String cartoonid,final String plid){
	final Pldz pldz =  new Pldz();
	pldz.setCartoonid(cartoonid);
	pldz.setPlid(plid);
	// The local record is saved before the request and kept even if the POST fails, because the
	// callbacks only log.
	db.save(pldz);
	 final String url = "http://comicapi.example/pl/dz.php";
     Log.i("========", "======url===" +url);
     Map<String, String> data = new HashMap<String, String>();
     data.put("plid", plid);
     // An empty id makes postdexurl sign the request with a random id, and the only payload field
     // is plid.
     AjaxParams post = Util.postdexurl("", data);
    fh.post(url, post , new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("=========", "======onFailure===" + strMsg);
			}
			@Override
			public void onSuccess(Object t) {					
				super.onSuccess(t);
				Log.i("=========", "======onSuccess===" + t );
			}
    		
    	});
}
public static HashMap<String, String> yxzmhlist(FinalDb fdb,String mhid){
	HashMap<String, String> retuns = new HashMap<String, String>();
	// Collects topic ids of downloads with state '1' for this cartoon. Keys equal values, so the
	// map works as a set. A failed query gives an empty map.
	List<DownloadBean> yxzlist =  Util.findBeanList(fdb, DownloadBean.class, " cartoonid ='"+escapeSql(mhid)+"' and  state='1' ");
	 if(yxzlist!=null){
		for(int i = 0 ; i<yxzlist.size() ; i++){
			retuns.put(yxzlist.get(i).getTopicId(), yxzlist.get(i).getTopicId());
		}
		return retuns;
	}else{
		return retuns;
	}
	
}
public static HashMap<String, String> yxzmhlistbq(FinalDb fdb,String mhid){
	HashMap<String, String> retuns = new HashMap<String, String>();
	// Like yxzmhlist, but also includes state '-1' rows.
	List<DownloadBean> yxzlist =  Util.findBeanList(fdb, DownloadBean.class, " cartoonid ='"+escapeSql(mhid)+"' and  (state='1' or state='-1') ");
	 if(yxzlist!=null){
		for(int i = 0 ; i<yxzlist.size() ; i++){
			retuns.put(yxzlist.get(i).getTopicId(), yxzlist.get(i).getTopicId());
		}
		return retuns;
	}else{
		return retuns;
	}
	
}
/**
 * 得到用户金额
 * @return
 */
public static int getjf(){
	
	String jf =  SharedPreferencesUtil.getString(Config.tsrjmhjf);
	
	// An empty stored value counts as 0. Any other non-numeric text makes parseInt throw
	// NumberFormatException.
	if("".equals(jf)){
		jf = "0";
	}
	int jfin = Integer.parseInt(jf);
	return jfin;
}

}
