/*
 * Screen for the details of a speaker's abstracts. onCreate inflates the layout, hides the toolbar
 * title, reads the abstract ID list and the speaker ID from the launching intent's extras, and
 * keeps the application context. It starts a fetch only when both extras are present.
 * getPlaceholder picks a per-letter avatar drawable through that stored context, so onCreate must
 * run before it is called.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.evnedex.globaltourism.TKD1610.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AbstractDetailActivity extends SingleInstanceActionBarActivity {

    // The list of abstract IDs.
    private ArrayList<String> abstractIDs;
    private String speakerID;
    private Context mContext;

    // Bundle keys.
    public static final String BUNDLE_ABSTRACT_IDs = "BUNDLE_ABSTRACT_IDs";

    public static final String BUNDLE_SPEAKER_ID = "BUNDLE_SPEAKER_ID";

    // Lifecycle methods.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_detail);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The launching intent must carry an extras bundle, since getExtras() is dereferenced
        // directly for both keys.
        abstractIDs = getIntent().getExtras().getStringArrayList(BUNDLE_ABSTRACT_IDs);
        speakerID = getIntent().getExtras().getString(BUNDLE_SPEAKER_ID);
        mContext = getApplicationContext();

        if (abstractIDs != null && speakerID != null) {
            fetchData();
        }
    }

    // Private methods.

    private void fetchData() {
        return;
    }

    private void prepareData(JSONObject entity) {
        return;
    }

    /**
     * Maps the first character of the name to its 1-based position in a 31-letter alphabet that
     * includes the Turkish letters, then loads the drawable named image_profile_placeholder_
     * followed by that number. For example, "Çelik" starts with Ç at index 3, so the code asks for
     * image_profile_placeholder_4.
     */
    private Drawable getPlaceholder(String attendeeName) {
        ArrayList<String> initials = new ArrayList<>();
        initials.add("A");
        initials.add("B");
        initials.add("C");
        initials.add("Ç");
        initials.add("D");
        initials.add("E");
        initials.add("F");
        initials.add("G");
        initials.add("H");
        initials.add("I");
        initials.add("İ");
        initials.add("J");
        initials.add("K");
        initials.add("L");
        initials.add("M");
        initials.add("N");
        initials.add("O");
        initials.add("Ö");
        initials.add("P");
        initials.add("Q");
        initials.add("R");
        initials.add("S");
        initials.add("Ş");
        initials.add("T");
        initials.add("U");
        initials.add("Ü");
        initials.add("V");
        initials.add("W");
        initials.add("X");
        initials.add("Y");
        initials.add("Z");

        Drawable output = null;

        try {
            String initial = attendeeName.substring(0, 1);
            // Matching is exact and case-sensitive. A lowercase or unlisted first character makes
            // indexOf return -1, so the number becomes 0.
            int initialIndex = initials.indexOf(initial) + 1;
            String imageName = "image_profile_placeholder_" + initialIndex;
            // getIdentifier returns 0 when no drawable has that name. Any failure in this block,
            // including an empty or null name at substring, is swallowed and leaves output null.
            int resourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
            output = ContextCompat.getDrawable(mContext, resourceID);
        } catch (Exception e) {
            // Fall back to the default placeholder below.
        }

        // We want the original avatar placeholder if anything fails.
        if (output == null) {
            output = ContextCompat.getDrawable(mContext, R.drawable.image_profile_placeholder);
        }

        return output;
    }

}
