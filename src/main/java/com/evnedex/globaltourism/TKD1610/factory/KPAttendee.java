/*
 * Converts attendee records between JSONObject and public fields. attendeeFromJson reads the keys
 * one by one and returns null as soon as a required one (NameFirst, NameLast, KP_Index,
 * SearchTokens, CreatedAt, UpdatedAt) is missing or unreadable, while Title and Photo fall back to
 * empty values. It then derives titleProxy from the localized Title and nameProxy from the title
 * and names. jsonFromAttendee writes the stored keys back but not the two proxies, which parsing
 * recomputes.
 */
package com.evnedex.globaltourism.TKD1610.factory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KPAttendee {

    /**
     * Localized titles keyed by language code such as "en"; never null after parsing, and empty
     * when the record has none.
     */
    public JSONObject Title;
    public String NameFirst;
    public String NameLast;
    public String Photo;
    public String KP_Index;
    public String SearchTokens;
    public Date CreatedAt;
    public Date UpdatedAt;
    /**
     * Derived display strings, filled only by attendeeFromJson and never serialized.
     */
    public String titleProxy;
    public String nameProxy;

    /********************
     * Factory methods
     *******************/

    public static KPAttendee attendeeFromJson(JSONObject dict) {
        if (dict == null) return null;
        KPAttendee result = new KPAttendee();
        // The device's language code, tried first as a key in Title.
        String language = Locale.getDefault().getLanguage();
        Calendar tempCalendar = Calendar.getInstance();

        /****************************************
         Required Base KPObject properties - begin
         ****************************************/

        JSONObject Title = null;
        try { Title = dict.getJSONObject("Title"); } catch (JSONException e) {}
        // A missing Title is not fatal: an empty object makes both lookups below fail, so
        // titleProxy ends up empty.
        if (Title == null) Title = new JSONObject();

        String NameFirst = null;
        try { NameFirst = dict.getString("NameFirst"); } catch (JSONException e) {}
        // getString throws when the key is absent, so a null here rejects the whole record.
        if (NameFirst == null) return null;

        String NameLast = null;
        try { NameLast = dict.getString("NameLast"); } catch (JSONException e) {}
        if (NameLast == null) return null;

        String Photo = null;
        try { Photo = dict.getString("Photo"); } catch (JSONException e) {}
        if (Photo == null) Photo = "";

        String KP_Index = null;
        try { KP_Index = dict.getString("KP_Index"); } catch (JSONException e) {}
        if (KP_Index == null) return null;

        String SearchTokens = null;
        try { SearchTokens = dict.getString("SearchTokens"); } catch (JSONException e) {}
        if (SearchTokens == null) return null;

        Double CreatedAt = null;
        // Timestamps arrive as millisecond counts stored as doubles; longValue below truncates any
        // fraction, e.g. 1234.9 becomes 1234 ms.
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
        // Falls back from the device language to "en", then to ""; e.g. language "fr" with Title
        // {"en":"Dr"} gives "Dr".
        if (StringUtils.isEmpty(titleProxy)) {
            titleProxy = null;
            try { titleProxy = Title.getString("en"); } catch (Exception e) {}
        }
        if (StringUtils.isEmpty(titleProxy)) titleProxy = "";

        String nameProxy = null;
        try {
            List<String> pieces = new ArrayList<String>();
            // Only non-empty parts are joined, so there is never a leading or doubled space; e.g.
            // title "", first "X", last "Y" gives "X Y".
            if (StringUtils.isNotEmpty(titleProxy)) pieces.add(titleProxy);
            if (StringUtils.isNotEmpty(NameFirst)) pieces.add(NameFirst);
            if (StringUtils.isNotEmpty(NameLast)) pieces.add(NameLast);
            nameProxy = StringUtils.join(pieces, " ");
        } catch (Exception e) {}
        if (nameProxy == null) nameProxy = "";

        /****************************************
         Assign KPObject required values - begin
         ****************************************/

        try {
            result.Title = Title;
            result.NameFirst = NameFirst;
            result.NameLast = NameLast;
            result.Photo = Photo;
            result.KP_Index = KP_Index;
            result.SearchTokens = SearchTokens;
            // One Calendar serves both dates; getTime returns a new Date each call, so CreatedAt
            // and UpdatedAt are separate objects.
            tempCalendar.setTimeInMillis(CreatedAt.longValue());
            result.CreatedAt = tempCalendar.getTime();
            tempCalendar.setTimeInMillis(UpdatedAt.longValue());
            result.UpdatedAt = tempCalendar.getTime();

        /**************************************
         Assign KPObject required values - end
         **************************************/

            result.titleProxy = titleProxy;
            result.nameProxy = nameProxy;
        } catch (Exception e) { return null; };

        return result;
    }

    public static JSONObject jsonFromAttendee(KPAttendee entry) {
        if (entry == null) return null;
        JSONObject result = new JSONObject();
        try {
            // A null CreatedAt or UpdatedAt throws here inside the try, so the method returns null
            // instead of a partial object.
            Long createdAt = entry.CreatedAt.getTime();
            Long updatedAt = entry.UpdatedAt.getTime();
            result.put("Title", entry.Title);
            result.put("NameFirst", entry.NameFirst);
            result.put("NameLast", entry.NameLast);
            result.put("Photo", entry.Photo);
            result.put("KP_Index", entry.KP_Index);
            result.put("SearchTokens", entry.SearchTokens);
            // Dates go out as doubles, matching the getDouble reads, so parsing the output again
            // gives back the same millisecond values.
            result.put("CreatedAt", createdAt.doubleValue());
            result.put("UpdatedAt", updatedAt.doubleValue());
        } catch (Exception ex) { return null; };
        return result;
    }

}
