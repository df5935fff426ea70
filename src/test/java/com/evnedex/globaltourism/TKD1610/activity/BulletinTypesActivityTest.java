/*
 * Opens the bulletin type, bulletin, abstract speaker and abstract detail screens with the extras
 * each reads, and checks their titles and empty lists; a second test drives BulletinTypesAdapter
 * directly. The text and rows helpers cast views found by id, so each id passed must name a
 * TextView, or a ListView whose adapter is already set.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.BulletinTypesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The bulletin and abstract list screens: their fetch bodies are empty, so they open on empty lists. */
@RunWith(RobolectricTestRunner.class)
public class BulletinTypesActivityTest {

    private static String text(SingleInstanceActionBarActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int rows(SingleInstanceActionBarActivity page, int id) {
        return ((ListView) page.findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void bulletinAndAbstractScreensOpenTitledOnEmptyLists() {
        BulletinTypesActivity types = Robolectric.buildActivity(BulletinTypesActivity.class).setup().get();
        // The type list takes its title from the Bulletins string resource, not from an extra.
        assertEquals(types.getString(R.string.Bulletins), text(types, R.id.toolbar_middle_title));
        assertEquals(0, rows(types, R.id.activity_bulletin_types_listView));

        // BulletinsActivity shows its type title extra in the toolbar; the type key poster is
        // passed along with it.
        Intent bulletinsIntent = new Intent().putExtra(BulletinsActivity.BUNDLE_BULLETIN_TYPE_TITLE, "Posters")
                .putExtra(BulletinsActivity.BUNDLE_BULLETIN_TYPE, "poster");
        BulletinsActivity bulletins = Robolectric.buildActivity(BulletinsActivity.class, bulletinsIntent).setup().get();
        assertEquals("Posters", text(bulletins, R.id.toolbar_middle_title));
        assertEquals(0, rows(bulletins, R.id.activity_bulletins_listView));

        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a1", "a2"));
        Intent speakersIntent = new Intent().putStringArrayListExtra(AbstractSpeakersActivity.BUNDLE_ABSTRACT_IDs, ids);
        AbstractSpeakersActivity speakers = Robolectric.buildActivity(AbstractSpeakersActivity.class, speakersIntent).setup().get();
        // This screen shows the PickSpeaker string in toolbar_title rather than
        // toolbar_middle_title.
        assertEquals(speakers.getString(R.string.PickSpeaker), text(speakers, R.id.toolbar_title));
        assertEquals(0, rows(speakers, R.id.activity_abstract_speakers_listView));

        Intent detailIntent = new Intent().putStringArrayListExtra(AbstractDetailActivity.BUNDLE_ABSTRACT_IDs, ids)
                .putExtra(AbstractDetailActivity.BUNDLE_SPEAKER_ID, "sp-7");
        AbstractDetailActivity detail = Robolectric.buildActivity(AbstractDetailActivity.class, detailIntent).setup().get();
        // Only the toolbar's presence is checked for the detail screen.
        assertNotNull(detail.getToolbar());
    }

    @Test
    public void bulletinTypeRowsShowTheirNames() {
        BulletinTypesActivity types = Robolectric.buildActivity(BulletinTypesActivity.class).setup().get();
        // The adapter uses the live activity for inflation but has its own two-name list, separate
        // from the screen's empty one.
        BulletinTypesAdapter adapter = new BulletinTypesAdapter(types, new ArrayList<>(Arrays.asList("Posters", "Talks")));
        ListView list = (ListView) types.findViewById(R.id.activity_bulletin_types_listView);
        View row = adapter.getView(0, null, list);
        assertEquals("Posters", ((TextView) row.findViewById(R.id.row_bulletin_types_name)).getText().toString());
        // Passing the first row as convertView checks that a recycled row is rebound to Talks.
        assertEquals("Talks", ((TextView) adapter.getView(1, row, list).findViewById(R.id.row_bulletin_types_name)).getText().toString());
    }
}
