package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameter of the event
 * 
 * The class is For recording a event custom parameter<br>
 * Each parameter is named by name and value, same-named set will be overwritten
 * 
 */
public class ParamMap {	
	/**
	 * Holds five indexed name/value groups plus ordered extra key/value pairs, and turns them to
	 * and from JSON.
	 */
	private final static String TAG = "ParamMap";
	public static final int PARAM_INDEX_1 = 1;
	/**
	 * parameter index 2, 2nd group of parameter
	 */
	public static final int PARAM_INDEX_2 = 2;
	/**
	 * parameter index 3, 3rd group of parameter
	 */
	public static final int PARAM_INDEX_3 = 3;
	/**
	 * parameter index 4, 4th group of parameter
	 */
	public static final int PARAM_INDEX_4 = 4;
	/**
	 * parameter index 5, 5th group of parameter
	 */
	public static final int PARAM_INDEX_5 = 5;
	/**
	 * 应用渠道
	 * 
	 * @see ParamMap#putExtra(String, String)
	 */
	public static final String SPECIAL_EXTRA_PARAM_CHANNEL = "SPECIAL_CHANNEL";
	/**
	 * 应用版本号
	 */
	public static final String SPECIAL_EXTRA_PARAM_VCODE = "SPECIAL_V_CODE";
	/**
	 * 应用版本名字
	 */
	public static final String SPECIAL_EXTRA_PARAM_VNAME = "SPECIAL_V_NAME";
	/**
	 * 记录设备号, value可以为空串
	 */
	public static final String SPECIAL_EXTRA_PARAM_TOKEN = "SPECIAL_TOKEN";

	private String[] name = new String[5];
	private String[] value = new String[5];
	/**
	 * LinkedHashMap keeps insertion order, so the extras are serialized in the order they were
	 * added.
	 */
	private Map extraParams = new LinkedHashMap();
	public ParamMap() {
		for (int i = 0; i < 5; i++) {
			// Slots start as "" rather than null, and isEmpty and copy treat both as unset.
			name[i] = "";
			value[i] = "";
		}
	}
	private void buildJSONArray(JSONArray array, Map.Entry entry) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("key", entry.getKey());
		jo.put("name", entry.getValue());
		
		array.put(jo);

	}
	
	private String buildParamtoString(ParamMap p) {
		String str = null;
		JSONObject jo = new JSONObject();
		JSONArray na = new JSONArray();
		JSONArray va = new JSONArray();
		JSONArray ea = new JSONArray();
		
		
		// putString drops nulls, but getName and getValue never return null, so both arrays always
		// hold five entries.
		for (int i = 1; i <= 5; i++) {
			this.putString(na, p.getName(i));
			this.putString(va, p.getValue(i));
		}
		
		try {
			jo.put("name", na);
			jo.put("value", va);
			jo.put("extra", ea);
			for (Iterator iterator = p.getExtraParams().entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry)iterator.next();
				buildJSONArray(ea, entry);
			}
			str = jo.toString();
		}catch (JSONException JSONE) {
			Logger.error(TAG, JSONE.getMessage(), JSONE);
		}
		
		return str;
		
	}
	
	/**
	 * Returns a partly filled map, not null, if the JSON is malformed or a key is missing; the
	 * error is only logged.
	 */
	public static ParamMap buildStringtoParam(String json) {
		ParamMap p = new ParamMap();
		try {
			JSONObject jo = new JSONObject(json);

			JSONArray na = jo.getJSONArray("name");
			JSONArray va = jo.getJSONArray("value");
			
			if (na != null && va != null) {
				// At most five groups are read; extra array entries are ignored.
				int len = 5 < na.length()? 5:na.length();
				for (int i = 1; i <= len; i++) {
					p.put(i, na.getString(i - 1), va.getString(i - 1));
				}
			}
			
			JSONArray extraArr = jo.getJSONArray("extra");
			if(extraArr != null){
				int s = extraArr.length();
				for(int i=0;i<s;i++){
					// Each extra must be an object with "key" and "name"; the "name" field holds
					// the value, matching buildJSONArray.
					JSONObject ex = (JSONObject)extraArr.get(i);
					p.putExtra(ex.getString("key"), ex.getString("name"));
				}
			}
			
		}catch (JSONException JSONE) {
			Logger.error(TAG, JSONE.getMessage(), JSONE);
		}
		
		return p;
	}
	
	/**
	 * Check the parameter
	 * 
	 * @param index
	 *            the group index of the parameter
	 * @param name
	 *            the parameter key, can't be null
	 * @param value
	 *            the parameter value, can't be null
	 * @return whether the parameter is valid
	 */
	private boolean check(int index, String name, String value) {
		boolean flag = true;
		// Valid indexes are 1 to 5, and an empty name or value still passes.
		if (index < 1 || index > 5) {
			Logger.debug(TAG,
					String.format("index of custom parameter should greater than %s and less than %s.", 0, 6));
			flag = false;
		} else if (name == null) {
			Logger.debug(TAG, "name of custom parameter should not be null or empty.");
			flag = false;
		} else if (value == null) {
			Logger.debug(TAG, "value of custom parameter should not be null or empty.");
			flag = false;
		}
		return flag;
	}
	private void putString(JSONArray pairs, String str) {
		if(str != null){
			pairs.put(str);
		}
	}
	/**
	 * Cuts s to ml characters. A null s makes length() throw, the exception is swallowed, and null
	 * is returned.
	 */
	private String revise(String s, int ml) {
		try {
			if (s.length() > ml) {
				// The message says 128 characters even when the limit is 8192.
				Logger.warn(TAG, "Each length of parameters value should less than 128 character, or will be CUT");
				return s.substring(0, ml);
			}
		} catch (Exception exception) {
		}
		return s;
	}

	/**
	 * Clear the parameter
	 */
	public void clear() {
		// After this the slots are null instead of "", which the getters and isEmpty handle.
		name = new String[5];
		value = new String[5];
		extraParams.clear();
	}

	/**
	 * Get a same instance of this
	 * 
	 * @return the same instance of this, but frash object
	 */
	public ParamMap copy() {
		ParamMap m = new ParamMap();
		for (int i = 0; i < 5; i++) {
			// A group with an empty name is not copied, even if it has a value.
			if (name[i] == null || name[i].length() == 0) {
				continue;
			}
			m.put(i + 1, name[i], value[i]);
		}
		for(Iterator iterator = extraParams.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			m.putExtra((String)entry.getKey(), (String)entry.getValue());
		}
		return m;
	}
	
	public Map getExtraParams() {
		// This is the live map, so changes made by the caller affect this instance.
		return extraParams;
	}

	/**
	 * Get the name of parameter, in group <code>index</code>
	 * 
	 * <p>if it's not been set before, return "" which is empty String
	 * 
	 * @param index
	 *            the group index of the parameter, 1-5
	 * @return the name of parameter, ensure it's not null
	 */
	public String getName(int index) {
		if (index < 1 || index > 5)
			return "";
		return name[index - 1] == null ? "" : name[index - 1];
	}

	/**
	 * Get the value of parameter, in group <code>index</code>
	 * 
	 * <p>if it's not been set before, return "" which is empty String
	 * 
	 * @param index
	 *            the group index of the parameter, 1-5
	 * @return the value of parameter, ensure it's not null
	 */
	public String getValue(int index) {
		if (index < 1 || index > 5)
			return "";
		return value[index - 1] == null ? "" : value[index - 1];
	}

	/**
	 * Check if it is an empty parameter map
	 * 
	 * @return true if is an empty parameter map
	 */
	public boolean isEmpty() {
		for (int i = 0; i < 5; i++) {
			// Only the five groups are checked; a map with extras alone still counts as empty.
			if (name[i] != null && name[i].length() != 0)
				return false;
		}

		return true;
	}

	/**
	 * Set a parameter that group in <code>index</code>, same param will be
	 * overwrite
	 * 
	 * @param index
	 *            the group index of the parameter, 1-5
	 * @param name
	 *            the parameter name, can't be null
	 * @param value
	 *            the parameter value, can't be null
	 * @return Indicates whether the parameter seted success, false if the
	 *         parameter is invalid.
	 */
	public boolean put(int index, String name, String value) {
		try {
			if (check(index, name, value)) {
				// Names are limited to 128 characters and values to 8192.
				this.name[index - 1] = revise(name, 128);
				this.value[index - 1] = revise(value, 8192);
				return true;
			}
		} catch (Exception exception) {
			Logger.error(TAG, "ParamMap.put Exception: " + exception.getMessage(), exception);
		}
		return false;
	}
	
	/**
	 * Returns the previous value for the key, or null. Keys and values are trimmed but never
	 * checked for null.
	 */
	public String putExtra(String key, String value) {
		key = revise(key, 128);
		value = revise(value, 8192);
		
		return (String)extraParams.put(key, value);
	}
	
	public void putExtras(Map params) {
		if (params != null) {
			for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry)iterator.next();
				this.putExtra((String)entry.getKey(), (String)entry.getValue());
			}
		}
	}

	@Override
	public String toString() {
		return this.buildParamtoString(this);
	}
}
