package com.mivara.homemerchant.util;

import com.google.gson.Gson;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.data.DefData;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Gson parsing of server answers into the data classes.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into the given type, usually a TypeToken's type. Malformed json throws.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Reads a def list answer, {"data":[{"id":"1","title":"..."}, ...]}, into its entries.
     */
    public static ArrayList<DefData> parseDefDataList(String json) {
        DefData list = GSON.fromJson(json, DefData.class);
        return list.getData();
    }

    /**
     * Reads a place search answer of the map web service, {"status":"1","count":"..","pois":[..]},
     * into its places. Each place's location "lng,lat" is split into longitude and latitude, and
     * its detail address is province, city, district and address joined.
     */
    public static ArrayList<AMapLocationBean> parseLocations(String json) {
        ArrayList<AMapLocationBean> places = GSON.fromJson(json, AMapLocationBean.class).getPois();
        for (AMapLocationBean place : places) {
            String[] lngLat = place.getLocation().split(",");
            place.setLongitude(lngLat[0]);
            place.setLatitude(lngLat[1]);
            place.setDetailAddress(place.getPname() + place.getCityname() + place.getAdname() + place.getAddress());
        }
        return places;
    }
}
