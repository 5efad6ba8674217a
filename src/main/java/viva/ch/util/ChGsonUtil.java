/*
 * Wraps one shared Gson instance so callers get a typed object back, or null for empty input or
 * malformed JSON, and never have to catch the parse exception themselves.
 */
package viva.ch.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson 解析工具：把接口应答解析成 ChModel* 对象.
 */
public class ChGsonUtil {

	/**
	 * Gson keeps no per-call state here, so one instance is built once and reused for every parse.
	 */
	private static final Gson GSON = new Gson();

	/** 解析失败或 json 为空时返回 null. */
	public static <T> T jsonToBean(String json, Class<T> cls) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			// A syntax error is logged with the target class name and turned into null; a JSON
			// null literal also comes back as null from Gson.
			return GSON.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			Log.w("ChGsonUtil", "parse " + cls.getSimpleName() + " failed: " + e.getMessage());
			return null;
		}
	}
}
