/*
 * Shows the floor plan image from the app's assets in a TouchImageView, decoding FloorPlan.jpg
 * into a bitmap each time the view is created.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.view.TouchImageView;

import java.io.InputStream;

public class FloorPlanFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_floorplan, container, false);

        TouchImageView imageView = (TouchImageView) rootView.findViewById(R.id.fragment_floorplan_imageView);
        // Any failure to open or decode the asset is swallowed, leaving the view without an image;
        // the stream is closed once decoding is done.
        try {
            InputStream inputStream = getResources().getAssets().open("FloorPlan.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {}

        return rootView;
    }
}
