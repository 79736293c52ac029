package com.ralvalor.platform.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON工具类，对象与JSON串之间的转换
 */
public class JSONUtil {

	private static final Gson GSON = new Gson();

	private JSONUtil() {
	}

	/**
	 * 对象转换为JSON串
	 * @param obj 要转换的对象
	 * @return JSON串
	 * @throws JSONException 转换失败时抛出
	 */
	public static String toJSONString(Object obj) throws JSONException {
		try {
			return GSON.toJson(obj);
		} catch (JsonParseException e) {
			throw new JSONException("对象转换为JSON串失败。", e);
		}
	}

	/**
	 * JSON串转换为对象
	 * @param json JSON串
	 * @param clazz 对象的类
	 * @return 转换后的对象
	 * @throws JSONException 转换失败时抛出
	 */
	public static <T> T toObjecFromJSONString(String json, Class<T> clazz) throws JSONException {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			throw new JSONException("JSON串转换为对象失败。", e);
		}
	}
}
