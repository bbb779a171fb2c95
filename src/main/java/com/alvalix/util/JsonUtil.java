/*
 * Static helpers that turn JSON text into app objects. Tab and choice lists are read with org.json
 * through parseJsonBykey, which reads absent fields as "". Single entities and typed lists go
 * through Gson. getMssagelist reads a status/msg envelope and, when status is "true", parses each
 * requested key with parseUserFromJsons.
 */
package com.alvalix.util;

import com.google.gson.Gson;
import com.alvalix.entity.MessageBean;
import com.alvalix.entity.TabBean;
import com.alvalix.view.bean.ChooseEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json方法解析
 */
public class JsonUtil {
	/**
	 * 解析频道json
	 * @param json
	 * @return
	 */
	public static ArrayList<TabBean> getTagBeanList(String json) {
		ArrayList<TabBean> tabBeans = new ArrayList<TabBean>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for(int i = 0 ;i <jsonArray.length() ; i ++){
				TabBean tabBean = new TabBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				tabBean.setId(parseJsonBykey(jsonObject, "id"));
				tabBean.setName(parseJsonBykey(jsonObject, "name"));
				tabBean.setUrl(parseJsonBykey(jsonObject, "url"));
				tabBeans.add(tabBean);
			}
			// On a parse error the catch returns the tabs built so far, so the caller gets a
			// possibly partial list and never null.
			return tabBeans;
		} catch (Exception e) {
			e.printStackTrace();
			return tabBeans;
		}
	}
	
	public static String parseJsonBykey(JSONObject jsonObject , String key){
		// A null object or an absent key yields "" instead of an exception.
		if (jsonObject==null||!jsonObject.has(key)) {
			return "";
		}
		try {
			return jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}

		/**
		 * 解析选择列表
		 * @param json
		 * @return
		 */
	public static ArrayList<ChooseEntity> getchooselist(String json) {
		ArrayList<ChooseEntity> chooseEntities = new ArrayList<ChooseEntity>();
		try {
			
			JSONArray jsonArray=new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ChooseEntity chooseEntity = new ChooseEntity();
				chooseEntity.setName(parseJsonBykey(jsonObject, "name"));
				chooseEntity.setSid(parseJsonBykey(jsonObject, "id"));
				chooseEntities.add(chooseEntity);
			}
			return chooseEntities;
		} catch (JSONException e) {
			
			e.printStackTrace();
			// Unlike getTagBeanList, a parse error here returns null, so callers must check for
			// it.
			return null;
		}
	}
	
	
	/**
	 * 解析实体类
	 * @param jsonData
	 * @param entity
	 * @return
	 */
	public static <T> T parseUserFromJson(String jsonData, Class<T> entity) {
		// info stays null if Gson throws.
		T info = null;
		try {
			Gson gson = new Gson();
			info = gson.fromJson(jsonData, entity);
			Log.v("JsonUtils parseUserFromJson", jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 解析接口返回的数据list列表
	 * @param jsonData
	 * @param token
	 * @return
	 */
	public static <T> LinkedList<T> parseUserFromJsons(String jsonData, Type token) {
		// The empty list is returned only when Gson throws; otherwise Gson's result replaces it.
		LinkedList<T> infos = new LinkedList<T>();
		try {
			Gson gson = new Gson();
			infos = gson.fromJson(jsonData, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}


	
	/**
	 * datakey maps each field name to the Gson Type of its list. For example, {"list": type} with
	 * a reply whose status is "true" stores both the parsed list and the raw string under "list".
	 */
	public static <T> MessageBean getMssagelist(String jsonstring,Map<String, Type> datakey) {
		MessageBean messageBean = new MessageBean();
		JSONObject result;
		
		
		try {
			result = new JSONObject(jsonstring);
			// A missing status or msg throws, and the catch returns the bean with stat still
			// unset.
			messageBean.setStatus(result.getString("status").toString());
			messageBean.setMsg(result.getString("msg").toString());
			messageBean.setStat(false);
			if ("true".equals(messageBean.getStatus())) {
				messageBean.setStat(true);
				Map<String, LinkedList<T>> dataMap =new HashMap<String, LinkedList<T>>();
				Map<String,String > dataMapstr =new HashMap<String, String>();
				if (datakey!=null) {
					for(Map.Entry<String, Type> entry : datakey.entrySet()) {
						String key = entry.getKey();
						// 转型为相应类型
						Type type = entry.getValue();
						// A key absent from the reply throws and ends the loop; setDataMap and
						// setDataMapstr are then never called.
						LinkedList<T> linkedList = parseUserFromJsons(result.getString(key), type);
						dataMap.put(key, linkedList);
						dataMapstr.put(key, result.getString(key));
					}
					messageBean.setDataMap(dataMap);
					messageBean.setDataMapstr(dataMapstr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageBean;
	}


}
