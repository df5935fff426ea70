/*
 * Converts one session record between its JSON form and a KPSession object in both directions.
 * sessionFromJson reads each key in turn and returns null as soon as a required key is missing. It
 * fills optional keys with empty defaults, parses nested subsessions and moderators through
 * KPSubsession and KPAttendee, and derives plain-text proxies for the device language.
 * jsonFromSession writes the stored fields back under the same keys, with dates turned into
 * millisecond numbers, so its output has the shape sessionFromJson reads.
 */
package com.evnedex.globaltourism.TKD1610.factory;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one session in public fields that the static factory fills; the class itself never checks
 * or changes them after parsing.
 */
public class KPSession {

    /**
     * Localized title keyed by language code, such as {"en": "...", "fr": "..."}; titleProxy is
     * picked from it.
     */
    public JSONObject Title;
    /**
     * Hall and Detail have the same language-keyed shape as Title, but they are empty objects when
     * the source omits them.
     */
    public JSONObject Hall;
    public JSONObject Detail;
    /**
     * Built from a count of milliseconds since the epoch, whereas TimeStart and TimeEnd stay as
     * the raw strings from the JSON and are not parsed.
     */
    public Date Day;
    public String TimeStart;
    public String TimeEnd;
    /**
     * After a successful parse these lists are never null, only possibly empty; jsonFromSession
     * returns null if one of them is null.
     */
    public ArrayList<KPSubsession> Subsessions;
    public ArrayList<KPAttendee> Moderators;
    public ArrayList<KPSponsor> Sponsors;
    public String KP_Index;
    public String SearchTokens;
    public Date CreatedAt;
    public Date UpdatedAt;
    /**
     * Display strings resolved at parse time: the device language first, then "en", then "".
     * jsonFromSession does not write them, so every parse rebuilds them.
     */
    public String titleProxy;
    public String hallProxy;
    public String detailProxy;

    /**
     * Leaves every field null; only sessionFromJson fills them.
     */
    public KPSession (){};

    /**
     * Returns null for a null argument, or when Title, Day, TimeStart, TimeEnd, KP_Index,
     * SearchTokens, CreatedAt or UpdatedAt is missing or of the wrong type; each JSONException
     * from a lookup is caught and leaves that local null.
     */
    public static KPSession sessionFromJson (JSONObject myJson) {

        if (myJson == null) {
            return null;
        }
        else {

            KPSession session = new KPSession();
            // Language code of the default locale, such as "fr" on a French device, used as the
            // first key for every proxy lookup below.
            String lang = Locale.getDefault().getLanguage();
            // One Calendar serves all three dates; each getTime call returns a new Date, so a
            // later setTimeInMillis does not change a Date taken earlier.
            Calendar calendar = Calendar.getInstance();

            // set title
            JSONObject title = null;
            try {
                title = myJson.getJSONObject("Title");
            } catch (JSONException e) {}

            if (title == null) {
                return null;
            }

            // set hall
            JSONObject hall = null;
            try {
                hall = myJson.getJSONObject("Hall");
            } catch (JSONException e) {}

            // Hall is optional: a missing hall becomes an empty object, which later yields an
            // empty hallProxy.
            if (hall == null) {
                hall = new JSONObject();
            }

            // set detail
            JSONObject detail = null;
            try {
                detail = myJson.getJSONObject("Detail");
            } catch (JSONException e) {}

            if (detail == null) {
                detail = new JSONObject();
            }

            // set day
            Double day = null;
            try {
                day = myJson.getDouble("Day");
            } catch (JSONException e) {}

            // Day is required, so without it the whole session is rejected.
            if (day == null) {
                return null;
            }

            // set timeStart
            String timeStart = null;
            try {
                timeStart = myJson.getString("TimeStart");
            } catch (JSONException e) {}

            if (timeStart == null) {
                return null;
            }

            // set timeEnd
            String timeEnd = null;
            try {
                timeEnd = myJson.getString("TimeEnd");
            } catch (JSONException e) {}

            if (timeEnd == null) {
                return null;
            }

            // set subsessions
            JSONArray subsession_jsons = null;
            try {
                subsession_jsons = myJson.getJSONArray("Subsessions");
            } catch (JSONException e) {}

            if (subsession_jsons == null) {
                subsession_jsons = new JSONArray();
            }

            // Elements that are not objects, or that KPSubsession rejects, are skipped, so the
            // list can be shorter than the array; for example, 3 entries where one lacks a Title
            // give 2 subsessions.
            ArrayList<KPSubsession> subsessions = new ArrayList<KPSubsession>();
            for (int i=0; i<subsession_jsons.length(); i++) {
                JSONObject subsession_json = null;

                try {
                    subsession_json = subsession_jsons.getJSONObject(i);
                }
                catch (Exception e) { }

                if (subsession_json != null) {
                    KPSubsession subsession = KPSubsession.subsessionFromJson(subsession_json);
                    if (subsession != null) {
                        subsessions.add(subsession);
                    }
                }
            }

            // set moderators
            JSONArray moderator_jsons = null;
            try {
                moderator_jsons = myJson.getJSONArray("Moderators");
            } catch (JSONException e) {}

            if (moderator_jsons == null) {
                moderator_jsons = new JSONArray();
            }

            // Moderators follow the same rule of skipping failed entries, parsed through
            // KPAttendee.
            ArrayList<KPAttendee> moderators = new ArrayList<KPAttendee>();
            for (int i=0; i<moderator_jsons.length(); i++) {
                JSONObject moderator_json = null;

                try {
                    moderator_json = moderator_jsons.getJSONObject(i);
                }
                catch (Exception e) { }

                if (moderator_json != null) {
                    KPAttendee moderator = KPAttendee.attendeeFromJson(moderator_json);
                    if (moderator != null) {
                        moderators.add(moderator);
                    }
                }
            }

            // set sponsors
            JSONArray sponsor_jsons = null;
            try {
                sponsor_jsons = myJson.getJSONArray("Sponsors");
            } catch (JSONException e) {}

            if (sponsor_jsons == null) {
                sponsor_jsons = new JSONArray();
            }

            ArrayList<KPSponsor> sponsors = new ArrayList<KPSponsor>();
            for (int i=0; i<sponsor_jsons.length(); i++) {
                JSONObject sponsor_json = null;

                try {
                    sponsor_json = sponsor_jsons.getJSONObject(i);
                }
                catch (Exception e) { }

                if (sponsor_json != null) {
                    // sponsors are not parsed yet
                    KPSponsor sponsor = null;
                    if (sponsor != null) {
                        sponsors.add(sponsor);
                    }
                }
            }

            // set kpIndex
            String kpIndex = null;
            try {
                kpIndex = myJson.getString("KP_Index");
            } catch (JSONException e) {}

            // KP_Index and SearchTokens are both required; either one missing rejects the session.
            if (kpIndex == null) {
                return null;
            }

            // set searchTokens
            String searchTokens = null;
            try {
                searchTokens = myJson.getString("SearchTokens");
            } catch (JSONException e) {}

            if (searchTokens == null) {
                return null;
            }

            // set createdAt
            Double createdAtDouble = null;
            try {
                createdAtDouble = myJson.getDouble("CreatedAt");
            } catch (JSONException e) {}

            if (createdAtDouble == null) {
                return null;
            }

            // set updatedAt
            Double updatedAtDouble = null;
            try {
                updatedAtDouble = myJson.getDouble("UpdatedAt");
            } catch (JSONException e) {}

            if (updatedAtDouble == null) {
                return null;
            }

            // titleProxy
            String titleProxy = null;
            // Tries the device language first; a missing key throws here and leaves titleProxy
            // null.
            try {
                titleProxy = title.getString(lang);
            }
            catch (Exception e) {}

            // An empty string counts the same as a missing key, so {"fr": "", "en": "Opening"} on
            // a French device gives "Opening".
            if ((StringUtils.isEmpty(titleProxy))) {
                titleProxy = null;
                try {
                    titleProxy = title.getString("en");
                }
                catch (Exception e) {}
            }

            // With neither key usable the proxy becomes "" rather than null, so it can be
            // displayed without a null check.
            if ((StringUtils.isEmpty(titleProxy))) {
                titleProxy = "";
            }

            // hallProxy
            String hallProxy = null;
            // The hall and detail proxies repeat the same three-step fallback on their own
            // objects; an empty default object gives "".
            try {
                hallProxy = hall.getString(lang);
            }
            catch (Exception e) {}

            if ((StringUtils.isEmpty(hallProxy))) {
                hallProxy = null;
                try {
                    hallProxy = hall.getString("en");
                }
                catch (Exception e) {}
            }

            if ((StringUtils.isEmpty(hallProxy))) {
                hallProxy = "";
            }

            // detailProxy
            String detailProxy = null;
            try {
                detailProxy = detail.getString(lang);
            }
            catch (Exception e) {}

            if ((StringUtils.isEmpty(detailProxy))) {
                detailProxy = null;
                try {
                    detailProxy = detail.getString("en");
                }
                catch (Exception e) {}
            }

            if ((StringUtils.isEmpty(detailProxy))) {
                detailProxy = "";
            }

            // create session
            try {

                session.Title = title;
                session.Hall = hall;
                session.Detail = detail;
                // The double is truncated to whole milliseconds, so 1500000000000.7 becomes
                // 1500000000000 before it becomes a Date.
                calendar.setTimeInMillis(day.longValue());
                session.Day = calendar.getTime();
                session.TimeStart = timeStart;
                session.TimeEnd = timeEnd;
                session.Subsessions = subsessions;
                session.Moderators = moderators;
                session.Sponsors = sponsors;
                session.KP_Index = kpIndex;
                session.SearchTokens = searchTokens;
                calendar.setTimeInMillis(createdAtDouble.longValue());
                session.CreatedAt = calendar.getTime();
                calendar.setTimeInMillis(updatedAtDouble.longValue());
                session.UpdatedAt = calendar.getTime();

                session.titleProxy = titleProxy;
                session.hallProxy = hallProxy;
                session.detailProxy = detailProxy;
            }
            catch (Exception e) {
                // A runtime failure while assigning fields is logged at verbose level and turns
                // the result into null.
                Log.v("rnfTag", e.getMessage());
                session = null;
            }

            return session;
        }
    }

    /**
     * Returns null for a null session, or when any date or list field is null, because the
     * resulting NullPointerException is caught and clears the result.
     */
    public static JSONObject jsonFromSession (KPSession session) {
        if (session == null) {
            return null;
        }
        else {
            JSONObject json = new JSONObject();

            try {

                // convert all dates to longs
                Long day = session.Day.getTime();
                Long createdAt = session.CreatedAt.getTime();
                Long updatedAt = session.UpdatedAt.getTime();

                // convert subsessions
                ArrayList<KPSubsession> subsessions = session.Subsessions;
                JSONArray subsession_jsons = new JSONArray();

                // Null entries, and entries that KPSubsession cannot serialize, are dropped rather
                // than failing the whole session.
                for (KPSubsession subsession : subsessions) {
                    if (subsession != null) {
                        JSONObject subsession_json = KPSubsession.jsonFromSubsession(subsession);
                        if (subsession_json != null) {
                            subsession_jsons.put(subsession_json);
                        }
                    }
                }

                // set moderators
                ArrayList<KPAttendee> moderators = session.Moderators;
                JSONArray moderator_jsons = new JSONArray();

                for (KPAttendee moderator : moderators) {
                    if (moderator != null) {
                        JSONObject moderator_json = KPAttendee.jsonFromAttendee(moderator);
                        if (moderator_json != null) {
                            moderator_jsons.put(moderator_json);
                        }
                    }
                }

                // set sponsors
                ArrayList<KPSponsor> sponsors = session.Sponsors;
                JSONArray sponsor_jsons = new JSONArray();

                for (KPSponsor sponsor : sponsors) {
                    // sponsors have no JSON form yet
                }

                // The proxy fields are not written; reading the output through sessionFromJson
                // rebuilds them for whatever the device language is at that time.
                json.put("Title", session.Title);
                json.put("Hall", session.Hall);
                json.put("Detail", session.Detail);
                json.put("Day", day.doubleValue());
                json.put("TimeStart", session.TimeStart);
                json.put("TimeEnd", session.TimeEnd);
                json.put("Subsessions", subsession_jsons);
                json.put("Moderators", moderator_jsons);
                json.put("Sponsors", sponsor_jsons);
                json.put("KP_Index", session.KP_Index);
                json.put("SearchTokens", session.SearchTokens);
                json.put("CreatedAt", createdAt.doubleValue());
                json.put("UpdatedAt", updatedAt.doubleValue());
            }
            catch (Exception e) {
                // Any exception from put or from the conversions above discards the partly built
                // object.
                json = null;
            }

            return json;
        }
    }
}
