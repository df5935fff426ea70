/*
 * Converts common-page records between JSONObject and public fields. commonPageFromJson requires
 * Title, a Sequence of at least 1, KP_Index, SearchTokens and both timestamps, and returns null on
 * the first one that is missing or out of range. Destination, Asset and Icon default to empty
 * strings. It then derives titleProxy from the localized Title. jsonFromCommonPage writes the
 * stored keys back and leaves out titleProxy.
 */
package com.evnedex.globaltourism.TKD1610.factory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KPCommonPage {

    public JSONObject Title;
    /**
     * At least 1 in any entry built by commonPageFromJson.
     */
    public Double Sequence;
    public String Destination;
    public String Asset;
    public String Icon;
    public String KP_Index;
    public String SearchTokens;
    public Date CreatedAt;
    public Date UpdatedAt;
    public String titleProxy;

    /********************
     * Factory methods
     *******************/

    public static KPCommonPage commonPageFromJson(JSONObject dict) {
        if (dict == null) return null;
        KPCommonPage result = new KPCommonPage();
        String language = Locale.getDefault().getLanguage();
        Calendar tempCalendar = Calendar.getInstance();

        /****************************************
         Required Base KPObject properties - begin
         ****************************************/

        JSONObject Title = null;
        try { Title = dict.getJSONObject("Title"); } catch (JSONException e) {}
        // Unlike in the attendee parser, a missing Title rejects the page.
        if (Title == null) return null;

        Double Sequence = null;
        try { Sequence = dict.getDouble("Sequence"); } catch (JSONException e) {}
        if (Sequence == null) return null;
        // Values below 1 are rejected, e.g. 0 or 0.5, while 1.0 and 2.5 pass.
        if (Sequence < 1) return null;

        String Destination = null;
        try { Destination = dict.getString("Destination"); } catch (JSONException e) {}
        // Destination, Asset and Icon are optional and become "", so parsed entries hold no null
        // in them.
        if (Destination == null) Destination = "";

        String Asset = null;
        try { Asset = dict.getString("Asset"); } catch (JSONException e) {}
        if (Asset == null) Asset = "";

        String Icon = null;
        try { Icon = dict.getString("Icon"); } catch (JSONException e) {}
        if (Icon == null) Icon = "";

        String KP_Index = null;
        try { KP_Index = dict.getString("KP_Index"); } catch (JSONException e) {}
        if (KP_Index == null) return null;

        String SearchTokens = null;
        try { SearchTokens = dict.getString("SearchTokens"); } catch (JSONException e) {}
        if (SearchTokens == null) return null;

        Double CreatedAt = null;
        // A millisecond count read as a double and truncated by longValue when it is assigned
        // below.
        try { CreatedAt = dict.getDouble("CreatedAt"); } catch (JSONException e) {}
        if (CreatedAt == null) return null;

        Double UpdatedAt = null;
        try { UpdatedAt = dict.getDouble("UpdatedAt"); } catch (JSONException e) {}
        if (UpdatedAt == null) return null;

        /****************************************
         Required Base KPObject properties - end
         ****************************************/

        String titleProxy = null;
        try { titleProxy = Title.getString(language); } catch (Exception e) {}
        // Tries the device language first, then "en", then ""; a Title with neither key yields an
        // empty titleProxy but still a valid page.
        if (StringUtils.isEmpty(titleProxy)) {
            titleProxy = null;
            try { titleProxy = Title.getString("en"); } catch (Exception e) {}
        }
        if (StringUtils.isEmpty(titleProxy)) titleProxy = "";

        /****************************************
         Assign KPObject required values - begin
         ****************************************/

        try {
            result.Title = Title;
            result.Sequence = Sequence;
            result.Destination = Destination;
            result.Asset = Asset;
            result.Icon = Icon;
            result.KP_Index = KP_Index;
            result.SearchTokens = SearchTokens;
            // setTimeInMillis followed by getTime on the shared Calendar yields a fresh Date for
            // each field.
            tempCalendar.setTimeInMillis(CreatedAt.longValue());
            result.CreatedAt = tempCalendar.getTime();
            tempCalendar.setTimeInMillis(UpdatedAt.longValue());
            result.UpdatedAt = tempCalendar.getTime();

        /**************************************
         Assign KPObject required values - end
         **************************************/

            result.titleProxy = titleProxy;
        } catch (Exception e) { return null; };

        return result;
    }

    public static JSONObject jsonFromCommonPage(KPCommonPage entry) {
        if (entry == null) return null;
        JSONObject result = new JSONObject();
        try {
            // Null dates throw inside the try and make the method return null.
            Long createdAt = entry.CreatedAt.getTime();
            Long updatedAt = entry.UpdatedAt.getTime();
            result.put("Title", entry.Title);
            // Sequence is written back as the same Double that was read.
            result.put("Sequence", entry.Sequence);
            result.put("Destination", entry.Destination);
            result.put("Asset", entry.Asset);
            result.put("Icon", entry.Icon);
            result.put("KP_Index", entry.KP_Index);
            result.put("SearchTokens", entry.SearchTokens);
            result.put("CreatedAt", createdAt.doubleValue());
            result.put("UpdatedAt", updatedAt.doubleValue());
        } catch (Exception ex) { return null; };
        return result;
    }

}
