/*
 * Opens an external map app with a driving route from a start point to a destination. It builds a
 * URI and fires an ACTION_VIEW intent. launchNavigation picks one of two URI formats from
 * txmapfoot, and isAppInstalled lets callers check a package before launching.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/***********************************************
 * 地图导航工具类
 ***********************************************/
public class MapNavigator {

    /**
     * 启动高德地图或者百度地图 App进行路线规划
     *
     * @param context           上下文对象
     * @param sourceApplication intent 数据（启动Url scheme的包名）
     * @param txmapfoot         目标地图
     * @param myLat             出发点纬度
     * @param myLng             出发地经度
     * @param toLat             目的地纬度
     * @param toLon             目的地经度
     * @param dev               高德地图的 dev 参数
     * @param ts                路线策略参数（百度 sy / 高德 m）
     * @param toName            目的地名称
     */
    public static void launchNavigation(Context context,
                                        String sourceApplication, String txmapfoot, double myLat,
                                        double myLng, String toLat, String toLon, String dev, String ts,
                                        String toName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuffer stringBuffer = new StringBuffer();
        // Only this exact string selects the first format; any other value, including null, falls
        // through to the second. Coordinates are joined as "lat,lng" with a fixed driving mode and
        // gcj02 coordinate type. No package is set, so any app registered for the scheme may
        // answer.
        if ("baidumap".equals(txmapfoot)) {
            stringBuffer.append("baidumap://map/direction?");
            stringBuffer.append("origin=");
            stringBuffer.append(myLat);
            stringBuffer.append(",");
            stringBuffer.append(myLng);
            stringBuffer.append("&destination=");
            stringBuffer.append(toLat);
            stringBuffer.append(",");
            stringBuffer.append(toLon);
            stringBuffer.append("&mode=");
            stringBuffer.append("driving");
            stringBuffer.append("&sy=");
            stringBuffer.append(ts);
            stringBuffer.append("&target=");
            stringBuffer.append(1);
            stringBuffer.append("&coord_type=");
            stringBuffer.append("gcj02");
        } else {
            // This format sends start and end coordinates as separate fields with an empty start
            // name. It pins the intent to one package so only that app handles it.
            stringBuffer.append("androidamap://route?");
            stringBuffer.append("sourceApplication=");
            stringBuffer.append(sourceApplication);
            stringBuffer.append("&slat=");
            stringBuffer.append(myLat);
            stringBuffer.append("&slon=");
            stringBuffer.append(myLng);
            stringBuffer.append("&sname=");
            stringBuffer.append("&dlat=");
            stringBuffer.append(toLat);
            stringBuffer.append("&dlon=");
            stringBuffer.append(toLon);
            stringBuffer.append("&dname=");
            stringBuffer.append(toName);
            stringBuffer.append("&dev=");
            stringBuffer.append(dev);
            // ts feeds the route strategy field in both formats: sy in the first and m here.
            stringBuffer.append("&m=");
            stringBuffer.append(ts);
            stringBuffer.append("&t=");
            stringBuffer.append(0);
            intent.setPackage("com.autonavi.minimap");
        }
        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        intent.setData(Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    /**
     * Takes a package name and asks the package manager whether that app is installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        // Flags 0 asks only for basic package info. A missing package raises
        // NameNotFoundException, which maps to false.
        try {
            context.getPackageManager().getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
