package com.alroria.map.util;

import com.google.gson.Gson;

/** Gson 解析 */
public class GsonService {

	/** 把 json 解析为 type 的对象; 不是该形式时返回 null */
	public static <T> T parseJson(String json, Class<T> type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
