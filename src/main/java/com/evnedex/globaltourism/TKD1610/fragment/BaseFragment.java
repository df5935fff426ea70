package com.evnedex.globaltourism.TKD1610.fragment;

import android.support.v4.app.Fragment;

import com.evnedex.globaltourism.TKD1610.activity.SingleInstanceActionBarActivity;

public abstract class BaseFragment extends Fragment {

    /**
     * The cast throws ClassCastException if the host activity is not a SingleInstanceActionBarActivity.
     */
    public SingleInstanceActionBarActivity getTabActivity() {
        return (SingleInstanceActionBarActivity)getActivity();
    }
}
