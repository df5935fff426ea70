/*
 * Converts a venue record between JSON and a KPVenue. venueFromJson requires every key, including
 * Detail and a "lat,lon" Location string, and returns null as soon as one is missing or unusable.
 * It then derives localized title and detail proxies and numeric coordinates. jsonFromVenue writes
 * the stored fields back with dates as millisecond numbers. The coordinates travel only inside the
 * Location string and are derived again on each parse.
 */
package com.evnedex.globaltourism.TKD1610.factory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class KPVenue {

    /**
     * Title and Detail are language-keyed objects, and both are required here, unlike KPSession,
     * where Detail may be absent.
     */
    public JSONObject Title;
    public JSONObject Detail;
    /**
     * The raw "lat,lon" string as received; latProxy and lonProxy hold its parsed parts.
     */
    public String Location;
    public String Address;
    public String City;
    public String Country;
    public String CountryCode;
    public String KP_Index;
    public String SearchTokens;
    public Date CreatedAt;
    public Date UpdatedAt;
    public String titleProxy;
    public String detailProxy;
    /**
     * Never null or zero on a venue returned by venueFromJson, because zero coordinates are
     * rejected during parsing.
     */
    public Double latProxy;
    public Double lonProxy;

    public KPVenue (){};

    /**
     * Returns null for a null argument or for any missing, malformed or rejected field; each
     * lookup catches its own exception, so a bad field only leads to that null.
     */
    public static KPVenue venueFromJson (JSONObject myJson) {

        if (myJson == null) {
            return null;
        }
        else {

            KPVenue venue = new KPVenue();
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

            // set detail
            JSONObject detail = null;
            try {
                detail = myJson.getJSONObject("Detail");
            } catch (JSONException e) {}

            if (detail == null) {
                return null;
            }

            // set location ("lat,lon")
            String location = null;
            // The zero defaults also serve as the failure marker checked after the parse.
            Double lat = 0.00d;
            Double lon = 0.00d;
            try {
                String locationString = myJson.getString("Location");

                // StringUtils.split drops empty tokens, so "48.85,,2.35" still gives two parts,
                // and parts past the second are ignored; Double.parseDouble trims surrounding
                // spaces, so "48.85, 2.35" gives 48.85 and 2.35.
                String[] locationComps = StringUtils.split(locationString, ",");
                lat = Double.parseDouble(locationComps[0]);
                lon = Double.parseDouble(locationComps[1]);
                location = locationString;
            } catch (Exception e) {
                location = null;
                lat = 0.00d;
                lon = 0.00d;
            }

            if (location == null) {
                return null;
            }
            else if (lat == 0.00d) {
                return null;
            }
            else if (lon == 0.00d) {
                return null;
            }

            // set address
            String address = null;
            // Address, City, Country and CountryCode are each required; any one missing rejects
            // the venue.
            try {
                address = myJson.getString("Address");
            } catch (JSONException e) {}

            if (address == null) {
                return null;
            }

            // set city
            String city = null;
            try {
                city = myJson.getString("City");
            } catch (JSONException e) {}

            if (city == null) {
                return null;
            }

            // set country
            String country = null;
            try {
                country = myJson.getString("Country");
            } catch (JSONException e) {}

            if (country == null) {
                return null;
            }

            // set countryCode
            String countryCode = null;
            try {
                countryCode = myJson.getString("CountryCode");
            } catch (JSONException e) {}

            if (countryCode == null) {
                return null;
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

            // An empty or missing entry for the device language falls back to "en", and then to
            // "", so titleProxy is never null.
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

            // detailProxy
            String detailProxy = null;
            try {
                detailProxy = detail.getString(lang);
            }
            catch (Exception e) {}

            // Detail uses the same fallback as the title, so a French device with {"en": "Main
            // hall"} gets "Main hall".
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

            // create venue
            try {
                venue.Title = title;
                venue.Detail = detail;
                venue.Location = location;
                venue.Address = address;
                venue.City = city;
                venue.Country = country;
                venue.CountryCode = countryCode;
                venue.KP_Index = kpIndex;
                venue.SearchTokens = searchTokens;
                // Millisecond doubles are truncated to long; reusing the Calendar is possible
                // because each getTime returns a new Date.
                calendar.setTimeInMillis(createdAtDouble.longValue());
                venue.CreatedAt = calendar.getTime();
                calendar.setTimeInMillis(updatedAtDouble.longValue());
                venue.UpdatedAt = calendar.getTime();

                venue.titleProxy = titleProxy;
                venue.detailProxy = detailProxy;
                venue.latProxy = lat;
                venue.lonProxy = lon;
            }
            catch (Exception e) {
                venue = null;
            }

            return venue;
        }
    }

    /**
     * Returns null for a null venue, or when CreatedAt or UpdatedAt is null, because the resulting
     * exception is caught and clears the result.
     */
    public static JSONObject jsonFromVenue (KPVenue venue) {

        if (venue == null) {
            return null;
        }
        else {
            JSONObject json = new JSONObject();

            try {
                // convert all dates to longs
                Long createdAt = venue.CreatedAt.getTime();
                Long updatedAt = venue.UpdatedAt.getTime();

                // Proxy fields, including the coordinates, are not written, because Location
                // already carries the coordinates as text.
                json.put("Title", venue.Title);
                json.put("Detail", venue.Detail);
                json.put("Location", venue.Location);
                json.put("Address", venue.Address);
                json.put("City", venue.City);
                json.put("Country", venue.Country);
                json.put("CountryCode", venue.CountryCode);
                json.put("KP_Index", venue.KP_Index);
                json.put("SearchTokens", venue.SearchTokens);
                json.put("CreatedAt", createdAt.doubleValue());
                json.put("UpdatedAt", updatedAt.doubleValue());
            }
            catch (Exception e) {
                json = null;
            }

            return json;
        }
    }
}
