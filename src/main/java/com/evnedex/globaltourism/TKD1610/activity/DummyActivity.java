/*
 * Finishes as soon as it is created and hands CLOSE_APP back as the result code to whichever
 * activity started it for a result.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {

    public static final int CLOSE_APP = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(DummyActivity.CLOSE_APP);
        finish();
    }

}
