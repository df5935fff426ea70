package com.evnedex.globaltourism.TKD1610.utility;

import com.evnedex.globaltourism.TKD1610.R;

/**
 * The pages of TabActivity.
 */
public class TabUtility {

    /**
     * One constant per page, in page order; each carries the string resource of its tab label.
     */
    public enum Tab {
        /**
         * Order matters: getPosition is the ordinal, so moving or inserting a constant shifts the
         * page index of every tab after it.
         */
        SESSIONS(R.string.tab_sessions),
        NURSE(R.string.tab_nurse),
        AGENDA(R.string.tab_agenda),
        ATTENDEE(R.string.tab_attendee),
        NOTIFICATIONS(R.string.tab_notifications),
        VENUES(R.string.tab_venues),
        INVITATION(R.string.tab_invitation),
        INFO(R.string.tab_info),
        CONTACT(R.string.tab_contact);

        private final int mTitle;

        Tab(int title) {
            mTitle = title;
        }

        /**
         * The page index of this tab in TabActivity's pager.
         */
        public int getPosition() {
            return ordinal();
        }

        /**
         * String resource id of the tab's label.
         */
        public int getTitle() {
            return mTitle;
        }
    }
}
