/*
 * Option list of one category's suffix strings in array order, using option_list_item rows; a null
 * array gives an empty list.
 */
package lib.base.adapter;

import android.content.Context;

import com.ZENVONOR.EncryptJIAMI.R;

import app.support.adapter.OptionListAdapter;

/**
 * 二级分类列表
 */
public class SubCategoryAdapter extends OptionListAdapter {

	public SubCategoryAdapter(Context context, String[] subCategories) {
		super(context, subCategories, R.layout.option_list_item);
	}
}
