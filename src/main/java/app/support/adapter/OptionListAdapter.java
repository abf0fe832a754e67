/*
 * Shows a list of strings with one highlighted row. The strings are either taken as given or
 * gathered from the names of files that end in one of several suffixes. Subclasses call a
 * constructor with null items and then fill the protected items list themselves.
 */
package app.support.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZENVONOR.EncryptJIAMI.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选项列表：文字选项，或当前目录中以指定扩展名结尾的文件名；选中项高亮
 */
public class OptionListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Row texts in display order. Subclasses append to it after construction, which is why it is
	 * created at its declaration.
	 */
	protected List<String> items = new ArrayList<String>();

	private int layout;

	private int selection = -1;

	public OptionListAdapter(Context context, String[] items, int layout) {
		this.context = context;
		this.layout = layout;
		if (items != null) {
			this.items.addAll(Arrays.asList(items));
		}
	}

	public OptionListAdapter(Context context, String[] suffixes, File[] files, int layout) {
		// Starts from an empty list, because a null items array adds nothing.
		this(context, null, layout);
		// If either array is null, the list stays empty.
		if (suffixes != null && files != null) {
			// Keeps the order of files. The break stops a name that matches two suffixes from
			// being added twice, e.g. a.tar.gz matched by both .gz and .tar.gz.
			for (File file : files) {
				for (String suffix : suffixes) {
					if (file.getName().endsWith(suffix)) {
						items.add(file.getName());
						break;
					}
				}
			}
		}
	}

	public void setSelection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) view.findViewById(R.id.option_text)).setText(items.get(position));
		view.setBackgroundColor(position == selection ? context.getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
		return view;
	}
}
