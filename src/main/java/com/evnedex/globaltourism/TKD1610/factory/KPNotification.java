/*
 * Converts notification records between JSONObject and public fields. notificationFromJson
 * requires Title, Body, a Target that names Android, KP_Index, SearchTokens and both timestamps,
 * and returns null at the first failure. It then derives titleProxy and bodyProxy from the
 * localized Title and Body. jsonFromNotification writes the stored keys back and leaves out both
 * proxies.
 */
package com.evnedex.globaltourism.TKD1610.factory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KPNotification {

    /**
     * Localized title and body keyed by language code; the parser requires both.
     */
    public JSONObject Title;
    public JSONObject Body;
    public String Target;
    public String KP_Index;
    public String SearchTokens;
    public Date CreatedAt;
    public Date UpdatedAt;
    /**
     * Display strings in the device language, filled only by the parser.
     */
    public String titleProxy;
    public String bodyProxy;

    /********************
     * Factory methods
     *******************/

    public static KPNotification notificationFromJson(JSONObject dict) {
        if (dict == null) return null;
        KPNotification result = new KPNotification();
        String language = Locale.getDefault().getLanguage();
        Calendar tempCalendar = Calendar.getInstance();

        /****************************************
         Required Base KPObject properties - begin
         ****************************************/

        JSONObject Title = null;
        try { Title = dict.getJSONObject("Title"); } catch (JSONException e) {}
        // Title and Body are both required; if either one is missing, the notification is
        // rejected.
        if (Title == null) return null;

        JSONObject Body = null;
        try { Body = dict.getJSONObject("Body"); } catch (JSONException e) {}
        if (Body == null) return null;

        String Target = null;
        try { Target = dict.getString("Target"); } catch (JSONException e) {}
        if (Target == null) return null;
        // Only records whose Target contains "Android" are kept; the check is a case-sensitive
        // substring test, so "iOS,Android" passes while "android" and "iOS" are rejected.
        if (!Target.contains("Android")) return null;

        String KP_Index = null;
        try { KP_Index = dict.getString("KP_Index"); } catch (JSONException e) {}
        if (KP_Index == null) return null;

        String SearchTokens = null;
        try { SearchTokens = dict.getString("SearchTokens"); } catch (JSONException e) {}
        if (SearchTokens == null) return null;

        Double CreatedAt = null;
        try { CreatedAt = dict.getDouble("CreatedAt"); } catch (JSONException e) {}
        // Timestamps are millisecond counts stored as doubles, truncated by longValue when
        // assigned.
        if (CreatedAt == null) return null;

        Double UpdatedAt = null;
        try { UpdatedAt = dict.getDouble("UpdatedAt"); } catch (JSONException e) {}
        if (UpdatedAt == null) return null;

        /****************************************
         Required Base KPObject properties - end
         ****************************************/

        String titleProxy = null;
        try { titleProxy = Title.getString(language); } catch (Exception e) {}
        if (StringUtils.isEmpty(titleProxy)) {
            titleProxy = null;
            try { titleProxy = Title.getString("en"); } catch (Exception e) {}
        }
        if (StringUtils.isEmpty(titleProxy)) titleProxy = "";

        String bodyProxy = null;
        try { bodyProxy = Body.getString(language); } catch (Exception e) {}
        // Body follows the same fallback as Title: device language, then "en", then "".
        if (StringUtils.isEmpty(bodyProxy)) {
            bodyProxy = null;
            try { bodyProxy = Body.getString("en"); } catch (Exception e) {}
        }
        if (StringUtils.isEmpty(bodyProxy)) bodyProxy = "";

        /****************************************
         Assign KPObject required values - begin
         ****************************************/

        try {
            result.Title = Title;
            result.Body = Body;
            result.Target = Target;
            result.KP_Index = KP_Index;
            result.SearchTokens = SearchTokens;
            // The shared Calendar hands out a new Date on each getTime, so the two dates are
            // separate objects.
            tempCalendar.setTimeInMillis(CreatedAt.longValue());
            result.CreatedAt = tempCalendar.getTime();
            tempCalendar.setTimeInMillis(UpdatedAt.longValue());
            result.UpdatedAt = tempCalendar.getTime();

        /**************************************
         Assign KPObject required values - end
         **************************************/

            result.titleProxy = titleProxy;
            result.bodyProxy = bodyProxy;
        } catch (Exception e) { return null; };

        return result;
    }

    public static JSONObject jsonFromNotification(KPNotification entry) {
        if (entry == null) return null;
        JSONObject result = new JSONObject();
        try {
            // A null date throws here inside the try, so the method returns null rather than a
            // partial object.
            Long createdAt = entry.CreatedAt.getTime();
            Long updatedAt = entry.UpdatedAt.getTime();
            result.put("Title", entry.Title);
            result.put("Body", entry.Body);
            result.put("Target", entry.Target);
            result.put("KP_Index", entry.KP_Index);
            result.put("SearchTokens", entry.SearchTokens);
            result.put("CreatedAt", createdAt.doubleValue());
            result.put("UpdatedAt", updatedAt.doubleValue());
        } catch (Exception ex) { return null; };
        return result;
    }

}
