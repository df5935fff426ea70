/*
 * Converts a subsession record between JSON and a KPSubsession, the same way KPSession handles its
 * nested entries. subsessionFromJson rejects the record when Title, TimeStart, TimeEnd, KP_Index,
 * SearchTokens, CreatedAt or UpdatedAt is missing. It parses each speaker through KPAttendee and
 * builds two display proxies: a localized title and a comma-joined list of speakers.
 * jsonFromSubsession writes the stored fields back with dates as millisecond numbers and leaves
 * the proxies out.
 */
package com.evnedex.globaltourism.TKD1610.factory;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPSubsession {

    /**
     * Language-keyed title object from which titleProxy is resolved.
     */
    public JSONObject Title;
    public String TimeStart;
    public String TimeEnd;
    public ArrayList<KPAttendee> Speakers;
    public String KP_Index;
    public String SearchTokens;
    public Date CreatedAt;
    public Date UpdatedAt;
    /**
     * Display strings built at parse time; speakersProxy is the speakers' nameProxy values joined
     * with ", " in array order.
     */
    public String titleProxy;
    public String speakersProxy;

    public KPSubsession (){};

    /**
     * Returns null for a null argument, a missing required key, or a failure while assigning
     * fields; speakers are optional and default to an empty list.
     */
    public static KPSubsession subsessionFromJson (JSONObject myJson) {
        if (myJson == null) {
            return null;
        }
        else {
            KPSubsession subsession = new KPSubsession();
            String lang = Locale.getDefault().getLanguage();
            Calendar calendar = Calendar.getInstance();

            // set title

            JSONObject title = null;
            try {
                title = myJson.getJSONObject("Title");
            } catch (JSONException e) {}

            if (title == null) {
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

            // set speakers
            JSONArray speaker_jsons = null;
            try {
                speaker_jsons = myJson.getJSONArray("Speakers");
            } catch (JSONException e) {}

            if (speaker_jsons == null) {
                speaker_jsons = new JSONArray();
            }

            ArrayList<KPAttendee> speakers = new ArrayList<KPAttendee>();
            // Collects names only for speakers that parsed, so the proxy names match the Speakers
            // list one for one and in the same order.
            List<String> speakerComps = new ArrayList<String>();

            for (int i=0; i<speaker_jsons.length(); i++) {
                JSONObject speaker_json = null;

                try {
                    speaker_json = speaker_jsons.getJSONObject(i);
                }
                catch (Exception e) { }

                if (speaker_json != null) {
                    KPAttendee speaker = KPAttendee.attendeeFromJson(speaker_json);

                    if (speaker != null) {
                        speakers.add(speaker);
                        speakerComps.add(speaker.nameProxy);
                    }
                }
            }

            // set kpIndex

            String kpIndex = null;
            try {
                kpIndex = myJson.getString("KP_Index");
            } catch (JSONException e) {}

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
            try {
                titleProxy = title.getString(lang);
            }
            catch (Exception e) {}

            // Empty and missing are treated alike: the device language is tried first, then "en",
            // and "" is the final value.
            if ((StringUtils.isEmpty(titleProxy))) {
                titleProxy = null;
                try {
                    titleProxy = title.getString("en");
                }
                catch (Exception e) {}
            }

            if ((StringUtils.isEmpty(titleProxy))) {
                titleProxy = "";
            }

            // speakersProxy

            String speakersProxy = StringUtils.join(speakerComps, ", ");

            // create subsession

            try {

                subsession.Title = title;
                subsession.TimeStart = timeStart;
                subsession.TimeEnd = timeEnd;
                subsession.Speakers = speakers;
                subsession.KP_Index = kpIndex;
                subsession.SearchTokens = searchTokens;
                // Millisecond doubles are truncated to long before becoming Dates; reusing the one
                // Calendar is possible because getTime returns a new Date each time.
                calendar.setTimeInMillis(createdAtDouble.longValue());
                subsession.CreatedAt = calendar.getTime();
                calendar.setTimeInMillis(updatedAtDouble.longValue());
                subsession.UpdatedAt = calendar.getTime();

                subsession.titleProxy = titleProxy;
                subsession.speakersProxy = speakersProxy;

            }
            catch (Exception e) {
                // Logs the failure at verbose level and drops the whole subsession instead of
                // returning it half-filled.
                Log.v("rnfTag", e.getMessage());
                subsession = null;
            }

            return subsession;
        }
    }

    /**
     * Returns null for a null subsession, or when CreatedAt, UpdatedAt or Speakers is null,
     * because the resulting exception is caught and clears the result.
     */
    public static JSONObject jsonFromSubsession (KPSubsession subsession) {
        if (subsession == null) {
            return null;
        }
        else {
            JSONObject json = new JSONObject();

            try {

                // convert all dates to longs
                Long createdAt = subsession.CreatedAt.getTime();
                Long updatedAt = subsession.UpdatedAt.getTime();

                // set speakers
                ArrayList<KPAttendee> speakers = subsession.Speakers;
                JSONArray speaker_jsons = new JSONArray();

                // Null speakers, and speakers KPAttendee cannot serialize, are left out of the
                // array.
                for (KPAttendee speaker : speakers) {
                    if (speaker != null) {
                        JSONObject speaker_json = KPAttendee.jsonFromAttendee(speaker);
                        if (speaker_json != null) {
                            speaker_jsons.put(speaker_json);
                        }
                    }
                }

                // Only stored fields are written; titleProxy and speakersProxy come back only when
                // the output is parsed again.
                json.put("Title", subsession.Title);
                json.put("TimeStart", subsession.TimeStart);
                json.put("TimeEnd", subsession.TimeEnd);
                json.put("Speakers", speaker_jsons);
                json.put("KP_Index", subsession.KP_Index);
                json.put("SearchTokens", subsession.SearchTokens);
                json.put("CreatedAt", createdAt.doubleValue());
                json.put("UpdatedAt", updatedAt.doubleValue());
            }
            catch (Exception e) {
                json = null;
            }

            return json;
        }
    }

    public static KPSubsession objFromMap(HashMap<String, Object> objMap) {

        return null;
    }

    public static HashMap<String, Object> mapFromObj (KPSubsession obj) {

        return null;
    }
}
