/*
 * Lists shops by name, one option_list_item row per ShopInfo, in the order of the list passed in.
 * The list is held by reference, so changes to it show once the adapter is told its data changed.
 */
package app.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZENVONOR.EncryptJIAMI.R;
import com.velreren.info.ShopInfo;

import java.util.List;

/**
 * 商店列表：每行显示商店名称
 */
public class ShopListAdapter extends BaseAdapter {

	private List<ShopInfo> shops;

	private Context context;

	public ShopListAdapter(List<ShopInfo> shops, Context context) {
		this.shops = shops;
		this.context = context;
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row or inflates option_list_item; only the shop's name is written
		// into option_text.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.option_list_item, parent, false);
		((TextView) view.findViewById(R.id.option_text)).setText(shops.get(position).name);
		return view;
	}
}
