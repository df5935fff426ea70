package com.evnedex.globaltourism.TKD1610.fragment;

import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility;

import java.util.ArrayList;

/**
 * Tab fragment listing all sessions, as SessionsActivity does: the agenda tab's list, searched on
 * the sessions tab, without the agenda filter, and every session opens its detail.
 */
public class SessionsFragment extends AgendaFragment {

    @Override
    protected ArrayList<KPSession> pick(ArrayList<KPSession> entities) {
        // The same list comes back, neither filtered nor copied.
        return entities;
    }

    @Override
    protected TabUtility.Tab tab() {
        // SESSIONS is the first constant, so this is page 0.
        return TabUtility.Tab.SESSIONS;
    }

    @Override
    protected String url() {
        return "https://service.example/clients/app/Service/fetch.php";
    }

    @Override
    protected boolean opens(KPSession session) {
        return true;
    }
}
