/*
 * Stand-in for the map search service that the AMap search stand-in (stubs/java
 * com.amap.api.services.poisearch.PoiSearch) asks: GET /v3/place/around finds the places
 * configured as poi.<n> (server.properties) within the radius of location="lng,lat", keeps those
 * whose name or address holds the keywords, whose type code starts with one of the "|"-separated
 * types and that lie in the city (when given), nearest first, one page of offset items (page from 0).
 */
package com.landaria.echatsdk.stubs.server;

import org.eclipse.jetty.util.ajax.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class PoiServlet extends HttpServlet {

    private final ChatServer.Settings settings;

    PoiServlet(ChatServer.Settings settings) {
        this.settings = settings;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, Object> answer;
        try {
            answer = search(req);
        } catch (RuntimeException e) {
            answer = ApiServlet.map("status", "0", "info", "INVALID_PARAMS: " + e.getMessage());
        }
        byte[] bytes = JSON.toString(answer).getBytes(StandardCharsets.UTF_8);
        resp.setContentType("application/json;charset=utf-8");
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    private Map<String, Object> search(HttpServletRequest req) {
        String[] center = req.getParameter("location").split(",");
        double lng = Double.parseDouble(center[0]);
        double lat = Double.parseDouble(center[1]);
        double radius = Double.parseDouble(value(req, "radius", "3000"));
        String keywords = value(req, "keywords", "");
        String types = value(req, "types", "");
        String city = value(req, "city", "");
        int offset = Integer.parseInt(value(req, "offset", "20"));
        // Pages count from 0 here, so page=0 gives the first page. AMap's web service counts pages
        // from 1 and defaults to 1, so a request written for AMap that asks for page=1 gets the
        // second page from this stub.
        int page = Integer.parseInt(value(req, "page", "0"));

        List<Object[]> found = new ArrayList<>();
        for (int n = 1; !settings.get("poi." + n).isEmpty(); n++) {
            // lat,lng|typecode|type|name|address|tel|province|city|district|businessArea
            String[] f = settings.get("poi." + n).split("\\|", -1);
            String[] point = f[0].split(",");
            double pLat = Double.parseDouble(point[0].trim());
            double pLng = Double.parseDouble(point[1].trim());
            double distance = distance(lat, lng, pLat, pLng);
            if (distance > radius || !city.isEmpty() && !city.equals(f[7]) || !typeMatches(types, f[1])
                    || !keywords.isEmpty() && !f[3].contains(keywords) && !f[4].contains(keywords)) {
                continue;
            }
            found.add(new Object[]{distance, ApiServlet.map("name", f[3], "type", f[2], "typecode", f[1],
                    "address", f[4], "tel", f[5], "pname", f[6], "cityname", f[7], "adname", f[8],
                    "business_area", f[9], "location", pLng + "," + pLat, "distance", String.valueOf(Math.round(distance)))});
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        List<Object> pois = new ArrayList<>();
        for (int i = page * offset; i < found.size() && i < (page + 1) * offset; i++) {
            pois.add(found.get(i)[1]);
        }
        // AMap's web service also returns an infocode field, both on success and with its
        // INVALID_PARAMS error. This stub sends none, either here or in the error answer that
        // doGet builds.
        return ApiServlet.map("status", "1", "info", "OK", "count", String.valueOf(found.size()),
                "pois", pois, "suggestion", ApiServlet.map("cities", new ArrayList<>()));
    }

    private static boolean typeMatches(String types, String typeCode) {
        if (types.isEmpty()) {
            return true;
        }
        for (String type : types.split("\\|")) {
            if (!type.isEmpty() && typeCode.startsWith(type)) {
                return true;
            }
        }
        return false;
    }

    private static String value(HttpServletRequest req, String name, String otherwise) {
        String v = req.getParameter(name);
        return v == null || v.isEmpty() ? otherwise : v;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
