package com.evnedex.globaltourism.TKD1610.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnedex.globaltourism.TKD1610.activity.SingleInstanceActionBarActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseFragment extends Fragment {

    /**
     * The cast throws ClassCastException if the host activity is not a SingleInstanceActionBarActivity.
     */
    public SingleInstanceActionBarActivity getTabActivity() {
        return (SingleInstanceActionBarActivity)getActivity();
    }

    /**
     * Hands the vault at once, then the service's answer, to onRecords; the answer is vaulted only
     * when it parses as a JSON array, and text that is not an array (no vault, a bad answer) is not
     * handed on, so the list stays as it was.
     */
    protected void fetchRecords(String url, final String secret, final String recordClass, final String vaultKey) {

        final SharedPreferences prefs = getActivity().getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
        try {
            onRecords(new JSONArray(prefs.getString(vaultKey, "")));
        } catch (JSONException ignored) {}

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray fetchedObjs = new JSONArray(response);
                            prefs.edit().putString(vaultKey, response).apply();
                            onRecords(fetchedObjs);
                        } catch (JSONException ignored) {}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("secret", secret);
                params.put("class", recordClass);
                return params;
            }
        };
        getTabActivity().getRequestQueue().add(stringRequest);
    }

    /**
     * Takes the records fetchRecords hands on; fragments that fetch override it.
     */
    protected void onRecords(JSONArray jsons) {
    }
}
