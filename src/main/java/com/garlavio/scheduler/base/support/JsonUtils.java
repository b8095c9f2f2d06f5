/*
 * Thin static wrappers over fastjson that turn an object into JSON text and parse text into a
 * JSONObject or a given class.
 */
package com.garlavio.scheduler.base.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

	public static String objectToJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}

	public static JSONObject stringToJsonObject(String text) {
		return JSON.parseObject(text);
	}
	
	public static <T> T JsonStringToObject(String jsonStr, Class<T> cl) {
		return JSON.parseObject(jsonStr, cl);
	}

}
