/*
 * Parses JSON array text into a list with one HashMap per element, copying every key of each
 * object with its value as parsed.
 */
package gxlu.mobi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数组文本转为列表，每个元素为一个HashMap；空文本得到空列表。
 */
public class JSONUtil {

	public static List<Map<String, Object>> getList(String jsonStr) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// null, blank text and the literal "null" all give an empty list instead of a parse error.
		if (jsonStr == null || jsonStr.trim().length() == 0 || "null".equals(jsonStr)) {
			return list;
		}
		JSONArray array = new JSONArray(jsonStr);
		for (int i = 0; i < array.length(); i++) {
			// Each element must be an object; a number or string element makes getJSONObject throw
			// JSONException.
			JSONObject obj = array.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.get(key));
			}
			list.add(map);
		}
		return list;
	}
}
