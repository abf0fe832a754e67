/*
 * Turns a JSON array of objects into ShopInfo entries that hold each object's "name". It returns
 * null rather than a partial list when the text is not a JSON array or an element is not an
 * object.
 */
package app.support.parser;

import com.velreren.info.ShopInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析商店列表 json 数组，格式错误时返回 null
 */
public class ShopInfoParser {

	public List<ShopInfo> parse(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<ShopInfo> list = new ArrayList<ShopInfo>();
			for (int i = 0; i < array.length(); i++) {
				ShopInfo info = new ShopInfo();
				info.name = array.getJSONObject(i).optString("name");
				list.add(info);
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
