/*
 * Shows a page's section number as text. newInstance stores the number in the fragment's
 * arguments, and onCreateView reads it back into the text view.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

/**
 * Tab fragment for a page with no content of its own; it shows its section number.
 */
public class PlaceHolderFragment extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Keeping the number in the arguments rather than in a field lets it survive when the system
     * recreates the fragment.
     */
    public static PlaceHolderFragment newInstance(int sectionNumber) {
        PlaceHolderFragment fragment = new PlaceHolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.fragment_placeholder_textView);
        // getArguments is null for a fragment not made by newInstance, so the fragment must be
        // created through that factory.
        textView.setText(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));

        return rootView;
    }
}
