/*
 * Holds the shared lookup tables of the file list: suffix strings per type, sort and type menu
 * labels, type icons and the MIME map. categorySuffixes and mimeTypes are the same array objects
 * as CategoryData.subCategories and Constants.MIME_MapTable, so a write through one shows in the
 * other.
 */
package app.support.common;

import com.ZENVONOR.EncryptJIAMI.R;

import core.common.constant.Constants;
import lib.base.data.CategoryData;

/**
 * 文件列表的常量：各类型的扩展名、排序与类型选项、图标和MIME表
 */
public class FileConstants {

	// 各类型扩展名，以 contains 判断
	public static final String documentSuffixes = ".doc .docx .xls .xlsx .ppt .pptx .pdf .txt .dwg .zip .rar .psd .sldasm .slddrw .sldprt .sagejpg .sagemp4";

	public static final String imageSuffixes = ".jpg .jpeg .png .gif .bmp";

	public static final String videoSuffixes = ".mp4 .3gp .avi .mov .rm .rmvb .asf .mpeg";

	public static final String audioSuffixes = ".mp3 .amr .m4a .wav .aac .ogg";

	public static final String[] sortOptions = {"名称排序", "时间排序", "大小排序", "默认排序"};

	/**
	 * Lines up with typeIcons from index 1: 文档, 图片, 视频 and 音频 sit at the indexes of the document,
	 * image, video and audio icons.
	 */
	public static final String[] typeOptions = {"全部", "文档", "图片", "视频", "音频"};

	public static final String[][] categorySuffixes = CategoryData.subCategories;

	// 文件夹、文档、图片、视频、音频、其他
	public static final int[] typeIcons = {R.drawable.folder, R.drawable.file_document, R.drawable.file_image,
			R.drawable.file_video, R.drawable.file_audio, R.drawable.file_other};

	public static final String[][] mimeTypes = Constants.MIME_MapTable;

	// 商店列表地址(设置项，默认指向本机)
	public static String shopListUrl = "http://localhost:8080/shop/list?";
}
