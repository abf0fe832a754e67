/*
 * Pairs file extensions with MIME types, one row per extension in the form {suffix with leading
 * dot, type}, in alphabetical order of suffix. FileConstants.mimeTypes refers to this same array.
 */
package core.common.constant;

/**
 * Every suffix is lower case with its dot, e.g. .dwg gives image/vnd.dwg. Several suffixes share
 * one type: .c, .h and .txt all give text/plain, and .bin and .exe both give
 * application/octet-stream.
 */
public class Constants {

	// 扩展名与MIME类型对照表
	public static final String[][] MIME_MapTable = {
			{".3gp", "video/3gpp"}, {".apk", "application/vnd.android.package-archive"}, {".asf", "video/x-ms-asf"},
			{".avi", "video/x-msvideo"}, {".bin", "application/octet-stream"}, {".bmp", "image/bmp"}, {".c", "text/plain"},
			{".conf", "text/plain"}, {".cpp", "text/plain"}, {".doc", "application/msword"},
			{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{".dwg", "image/vnd.dwg"}, {".dxf", "image/vnd.dxf"}, {".exe", "application/octet-stream"},
			{".gif", "image/gif"}, {".gtar", "application/x-gtar"}, {".gz", "application/x-gzip"}, {".h", "text/plain"},
			{".htm", "text/html"}, {".html", "text/html"}, {".jar", "application/java-archive"}, {".java", "text/plain"},
			{".jpeg", "image/jpeg"}, {".jpg", "image/jpeg"}, {".js", "application/x-javascript"}, {".log", "text/plain"},
			{".m3u", "audio/x-mpegurl"}, {".m4a", "audio/mp4a-latm"}, {".m4b", "audio/mp4a-latm"}, {".m4p", "audio/mp4a-latm"},
			{".m4u", "video/vnd.mpegurl"}, {".m4v", "video/x-m4v"}, {".mov", "video/quicktime"}, {".mp2", "audio/x-mpeg"},
			{".mp3", "audio/x-mpeg"}, {".mp4", "video/mp4"}, {".mpc", "application/vnd.mpohun.certificate"},
			{".mpe", "video/mpeg"}, {".mpeg", "video/mpeg"}, {".mpg", "video/mpeg"}, {".mpg4", "video/mp4"},
			{".mpga", "audio/mpeg"}, {".msg", "application/vnd.ms-outlook"}, {".ogg", "audio/ogg"},
			{".pdf", "application/pdf"}, {".png", "image/png"}, {".pps", "application/vnd.ms-powerpoint"},
			{".ppt", "application/vnd.ms-powerpoint"},
			{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
			{".prop", "text/plain"}, {".rar", "application/x-rar-compressed"}, {".rc", "text/plain"},
			{".rmvb", "audio/x-pn-realaudio"}, {".rtf", "application/rtf"}, {".sh", "text/plain"},
			{".sldasm", "application/sldworks"}, {".slddrw", "application/sldworks"}, {".sldprt", "application/sldworks"},
			{".tar", "application/x-tar"}, {".tgz", "application/x-compressed"}, {".txt", "text/plain"},
			{".wav", "audio/x-wav"}, {".wma", "audio/x-ms-wma"}, {".wmv", "audio/x-ms-wmv"}, {".wps", "application/vnd.ms-works"},
			{".xls", "application/vnd.ms-excel"},
			{".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}, {".xml", "text/plain"},
			{".z", "application/x-compress"}, {".zip", "application/x-zip-compressed"}};
}
