/*
 * Runs the place search as one blocking HTTP GET and parses the JSON answer into a PoiResult;
 * unlike the SDK, it sends no API key and needs a search bound.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.net.Uri;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's search SDK (com.amap.api:search), whose POI search is a remote service. The
 * stand-in asks the place-search endpoint that the chat server stand-in serves at the SDK's host
 * setting (EChatCustoms.getHostUrl()), or of the service that the system property
 * "amap.search.url" names:
 * GET /v3/place/around?keywords&types&city&location=lng,lat&radius&sortrule&offset&page (page from
 * 0), answered with {"status":"1","pois":[{name,address,type,tel,pname,cityname,adname,
 * business_area,location:"lng,lat"}],"suggestion":{"cities":[]}}.
 */
public class PoiSearch {

    public static final String SEARCH_URL_PROPERTY = "amap.search.url";

    public static class Query {

        final String keyword;
        final String types;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** The page to get, from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle around a point; distance sort lists the nearest first. */
    public static class SearchBound {

        final LatLonPoint center;
        final int radiusInMeters;
        final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (!ServiceSettings.isPrivacyAgreed()) {
            throw new AMapException("the privacy notice was not shown and agreed to");
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Blocking: runs the search over the network. */
    public PoiResult searchPOI() throws AMapException {
        String base = System.getProperty(SEARCH_URL_PROPERTY, EChatCustoms.getHostUrl());
        // Without a bound this throws, where the SDK would run a keyword search in the query's
        // city instead.
        if (bound == null) {
            throw new AMapException("no search bound set");
        }
        Uri uri = Uri.parse(base + "/v3/place/around").buildUpon()
                .appendQueryParameter("keywords", query.keyword == null ? "" : query.keyword)
                .appendQueryParameter("types", query.types == null ? "" : query.types)
                .appendQueryParameter("city", query.city == null ? "" : query.city)
                .appendQueryParameter("location", bound.center.getLongitude() + "," + bound.center.getLatitude())
                .appendQueryParameter("radius", String.valueOf(bound.radiusInMeters))
                .appendQueryParameter("sortrule", bound.isDistanceSort ? "distance" : "weight")
                .appendQueryParameter("offset", String.valueOf(query.pageSize))
                .appendQueryParameter("page", String.valueOf(query.pageNum))
                .build();
        try {
            JSONObject answer = new JSONObject(get(uri.toString()));
            if (!"1".equals(answer.optString("status"))) {
                throw new AMapException("search refused: " + answer.optString("info"));
            }
            ArrayList<PoiItem> items = new ArrayList<>();
            JSONArray pois = answer.optJSONArray("pois");
            for (int i = 0; pois != null && i < pois.length(); i++) {
                JSONObject poi = pois.getJSONObject(i);
                String[] location = poi.optString("location").split(",");
                PoiItem item = new PoiItem(poi.optString("name"), poi.optString("address"),
                        new LatLonPoint(Double.parseDouble(location[1]), Double.parseDouble(location[0])));
                item.setDetails(poi.optString("type"), poi.optString("tel"), poi.optString("pname"),
                        poi.optString("cityname"), poi.optString("adname"), poi.optString("business_area"));
                items.add(item);
            }
            // Suggested cities are kept as bare names, where the SDK's result gives SuggestionCity
            // objects.
            List<String> cities = new ArrayList<>();
            JSONObject suggestion = answer.optJSONObject("suggestion");
            JSONArray suggested = suggestion == null ? null : suggestion.optJSONArray("cities");
            for (int i = 0; suggested != null && i < suggested.length(); i++) {
                cities.add(suggested.getJSONObject(i).optString("name"));
            }
            return new PoiResult(query, items, cities);
        } catch (JSONException | RuntimeException e) {
            throw new AMapException("bad search answer", e);
        } catch (IOException e) {
            throw new AMapException("search failed", e);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
