/*
 * Option list of the top-level categories: the "name" of each map becomes a row, in list order.
 * setSelectedPosition only forwards to setSelection.
 */
package lib.base.adapter;

import android.content.Context;

import com.ZENVONOR.EncryptJIAMI.R;

import app.support.adapter.OptionListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 顶级分类列表：显示各项的 "name"，选中项高亮
 */
public class CategoryAdapter extends OptionListAdapter {

	public CategoryAdapter(Context context, List<Map<String, Object>> categories) {
		// Passing null items starts the list empty before the names are appended.
		super(context, null, R.layout.option_list_item);
		for (Map<String, Object> category : categories) {
			items.add((String) category.get("name"));
		}
	}

	public void setSelectedPosition(int position) {
		setSelection(position);
	}
}
