/*
 * Defines the file categories and their suffixes as two parallel arrays: subCategories[i] lists
 * the suffixes of categories[i], e.g. index 2, Picture, holds .jpg through .sagejpg. getItems
 * wraps each category name in a new map under "name", which is the shape CategoryAdapter reads.
 */
package lib.base.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件分类(与 EPLMUtiles.getFileCategory 一致)及各分类的扩展名
 */
public class CategoryData {

	public static final String[] categories = {"Music", "Video", "Picture", "Zip", "Cad", "Doc"};

	public static final String[][] subCategories = {
			{".mp3", ".amr", ".m4a"},
			{".mp4", ".sagemp4", ".rm", ".avi", ".asf", ".mov", ".mpe"},
			{".jpg", ".jpeg", ".png", ".gif", ".bmp", ".sagejpg"},
			{".exe", ".apk", ".ipa", ".zip", ".7z", ".rar"},
			{".dwg", ".sldasm", ".SLDASM", ".sldprt", ".SLDPRT", ".slddrw", ".SLDDRW"},
			{".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt"}};

	// 顶级分类列表项，键 "name"
	public static List<Map<String, Object>> getItems() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String category : categories) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", category);
			items.add(item);
		}
		return items;
	}
}
