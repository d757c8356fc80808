/*
 * Checks how CategoryAdapter decorates a single bound row. Each test builds a one-item adapter,
 * creates and binds its holder against a bare FrameLayout, then compares the icon and border
 * drawables by the resource ids Robolectric recorded and reads the row's elevation. "Spor" gets
 * its own border background and a higher elevation; other names get a transparent border, a lower
 * elevation and an icon from a fixed set or a generic one.
 */
package cc.jalrinor.canspor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryAdapterTest {

    /**
     * The second constructor argument is null here, so binding must not need it; viewType 0 is
     * passed because the adapter is given only one kind of row.
     */
    private CategoryAdapter.ViewHolder bind(String category) {
        CategoryAdapter adapter = new CategoryAdapter(Collections.singletonList(category), null);
        CategoryAdapter.ViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    private int icon(CategoryAdapter.ViewHolder holder) {
        // Compares resource ids rather than pixels, so a different drawable with the same look
        // would still fail the test.
        return shadowOf(holder.categoryIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sporGetsItsIconAndItsOwnBackground() {
        CategoryAdapter.ViewHolder holder = bind("Spor");

        assertEquals(android.R.drawable.ic_menu_compass, icon(holder));
        assertEquals(R.drawable.sport_category_background,
                shadowOf(holder.categoryBorder.getBackground()).getCreatedFromResId());
        // A "Spor" row is raised to 8 while other rows stay at 4, as the next test checks.
        assertEquals(8f, holder.itemView.getElevation(), 0f);
    }

    @Test
    public void otherCategoriesGetTheirIconOrTheGenericOneAndNoBackground() {
        CategoryAdapter.ViewHolder haber = bind("Haber");
        assertEquals(android.R.drawable.ic_menu_info_details, icon(haber));
        // A ColorDrawable whose colour is 0 is fully transparent, so non-Spor rows show no border
        // colour.
        assertEquals(0, ((ColorDrawable) haber.categoryBorder.getBackground()).getColor());
        assertEquals(4f, haber.itemView.getElevation(), 0f);

        // "Diğer" is not one of the categories with a dedicated icon here, so it falls back to the
        // generic one.
        assertEquals(android.R.drawable.ic_menu_view, icon(bind("Diğer")));
    }
}
