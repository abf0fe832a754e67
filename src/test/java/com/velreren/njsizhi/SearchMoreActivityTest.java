/*
 * Robolectric test of SearchMoreActivity's two lists. It builds every row through the adapters and
 * compares the row texts with CategoryData and the row backgrounds with R.color.row_selected. It
 * then clicks a top row and the back button. The texts and color helpers ask each adapter for rows
 * with no view to reuse.
 */
package com.velreren.njsizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import lib.base.data.CategoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchMoreActivityTest {

	/** Job 19: top categories with the first marked and its sub-list; a tap shows another sub-list and marks it; back closes. */
	@Test
	public void categoriesShowSubListsMarkTappedRowAndBackCloses() {
		SearchMoreActivity activity = Robolectric.buildActivity(SearchMoreActivity.class).setup().get();
		ListView top = activity.findViewById(R.id.category_list);
		ListView sub = activity.findViewById(R.id.sub_category_list);
		int marked = activity.getColor(R.color.row_selected);
		assertEquals(Arrays.asList(CategoryData.categories), texts(top));
		assertEquals(Arrays.asList(CategoryData.subCategories[0]), texts(sub));
		assertEquals(marked, color(top, 0));
		assertEquals(Color.TRANSPARENT, color(top, 2));
		// The null view is enough here: performItemClick only passes position 2 and id 2 to the
		// list's item-click listener.
		top.performItemClick(null, 2, 2);
		// Running the main looper's queued work lets any posted list update land before sub is
		// read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(CategoryData.subCategories[2]), texts(sub));
		assertEquals(marked, color(top, 2));
		assertEquals(Color.TRANSPARENT, color(top, 0));
		activity.findViewById(R.id.button_back).performClick();
		// This passes only if the back click led to finish() on the activity.
		assertTrue(activity.isFinishing());
	}

	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view must itself be a TextView, or this cast throws.
			texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return texts;
	}

	private static int color(ListView list, int row) {
		// An unmarked row needs an explicit transparent ColorDrawable, since a null or other
		// background makes this cast or call throw.
		return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor();
	}
}
