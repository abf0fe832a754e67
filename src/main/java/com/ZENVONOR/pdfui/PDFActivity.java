/*
 * Renders every page of the local PDF named by the "weburl" extra into bitmaps stacked in a
 * scrolling column, titled by "webtitle" when that extra is given. All pages are drawn in onCreate
 * on the main thread. Any failure shows a toast with the exception and closes the screen.
 */
package com.ZENVONOR.pdfui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;

/**
 * PDF 阅读：用系统 PdfRenderer 逐页显示 weburl 指定的文件
 */
public class PDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("webtitle");
		if (title != null) {
			setTitle(title);
		}
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(pages);
		setContentView(scrollView);
		try {
			// weburl must be a file path here; a null extra or an unreadable file throws into the
			// catch below.
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("weburl")), ParcelFileDescriptor.MODE_READ_ONLY);
			PdfRenderer renderer = new PdfRenderer(fd);
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// Each page is scaled to the screen width while keeping its aspect ratio, e.g. a
				// 612 by 792 page on a 1080-pixel-wide screen gets 1080 by 855360/612 = 1397 rows,
				// because integer division drops the fraction.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
				// The renderer draws only page content, so the bitmap is cleared to white first;
				// otherwise transparent areas would show through.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// The page must be closed before the next openPage, because the renderer allows
				// one open page at a time.
				page.close();
				ImageView imageView = new ImageView(this);
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(bitmap);
				pages.addView(imageView);
			}
			renderer.close();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开PDF文件：" + e.toString(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
