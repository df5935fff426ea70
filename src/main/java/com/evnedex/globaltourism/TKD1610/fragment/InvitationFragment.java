package com.evnedex.globaltourism.TKD1610.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility;

/**
 * Tab fragment for the invitation page; nothing says what it holds, so it shows its tab's title
 * as PlaceHolderFragment shows a page.
 */
public class InvitationFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the placeholder layout; only the text differs.
        View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.fragment_placeholder_textView);
        // getTitle is a string resource id, so getString gives the label in the current language.
        textView.setText(getString(TabUtility.Tab.INVITATION.getTitle()));

        return rootView;
    }
}
