/*
 * Backs a list view with rows built from maps: each row shows the "txt" string and, from "img",
 * either a drawable id or a file path drawn as a thumbnail. Callers choose the highlighted row
 * with setSelection and clearSelection. getView paints that row and resets every other row's
 * background on each call, so rows the list recycles never keep an old highlight.
 */
package app.support.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.EncryptJIAMI.R;

import app.support.common.FileConstants;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 文件列表：每行显示 "txt" 与 "img"(图标资源id，或图片/视频路径显示为缩略图)，选中行高亮
 */
public class FileListAdapter extends BaseAdapter {

	public List<Map<String, Object>> data;

	public File dir; // 当前目录

	private Context context;

	private int layout;

	private boolean showIcon;

	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted.
	 */
	private int selection = -1;

	public FileListAdapter(Context context, List<Map<String, Object>> data, int layout, boolean showIcon) {
		this.context = context;
		this.data = data;
		this.layout = layout;
		this.showIcon = showIcon;
	}

	public void setSelection(int position) {
		selection = position;
	}

	public void clearSelection() {
		selection = -1;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list offers one and otherwise inflates the layout given
		// to the constructor, which must contain item_text and item_icon.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		Map<String, Object> entry = data.get(position);
		((TextView) view.findViewById(R.id.item_text)).setText((String) entry.get("txt"));
		ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
		Object img = entry.get("img");
		icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
		// An Integer is taken as a drawable id and a String as a file path.
		if (img instanceof Integer) {
			icon.setImageResource((Integer) img);
		} else if (img instanceof String) {
			// 图片或视频路径显示为缩略图
			boolean video = EPLMUtiles.getFileCategory((String) img).equals("Video");
			Bitmap thumb = null;
			try {
				// Thumbnails are requested at 96 by 96. A path in the Video category goes through
				// the video frame extractor with MINI_KIND, and every other path is decoded as an
				// image; a throw leaves thumb null.
				thumb = video ? EPLMUtiles.createVideoThumbnail((String) img, 96, 96, MediaStore.Images.Thumbnails.MINI_KIND)
						: EPLMUtiles.decodeSampledThumbnail((String) img, 96, 96);
			} catch (Exception e) {
			}
			if (thumb != null) {
				icon.setImageBitmap(thumb);
			} else {
				// Fallback when no thumbnail came back: typeIcons index 3 is the video icon and
				// index 2 the image icon, in the order listed in FileConstants.
				icon.setImageResource(FileConstants.typeIcons[video ? 3 : 2]);
			}
		}
		// The highlight colour comes from the row_selected resource.
		view.setBackgroundColor(position == selection ? context.getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
		return view;
	}
}
