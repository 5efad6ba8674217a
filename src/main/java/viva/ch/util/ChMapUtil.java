/*
 * Converts coordinates between two datums with a pair of closed-form formulas, and launches a
 * chosen third-party map app on a point. Each Jump method receives Baidu-datum coordinates: the
 * Baidu variant passes them through, and the other three first convert them with bd09_To_Gcj02.
 * All four then go through jump, which checks that the target package is installed, shows a toast
 * if it isn't, and otherwise fires an ACTION_VIEW intent locked to that package.
 */
package viva.ch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

/**
 * 地图坐标与第三方地图跳转。
 * 服务端用国测局坐标（GCJ-02），百度地图画的是百度坐标（BD-09）；两个换算互为反算。
 * 数组结果下标 0 为纬度，1 为经度。
 */
public class ChMapUtil {

    /**
     * The angular scale factor used by both conversion formulas when computing their small sine
     * and cosine corrections.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static final String PKG_BAIDU = "com.baidu.BaiduMap";
    public static final String PKG_GAODE = "com.autonavi.minimap";
    public static final String PKG_TENXUN = "com.tencent.map";
    public static final String PKG_GOOGLE = "com.google.android.apps.maps";

    /** 百度坐标 → 国测局坐标 */
    public static double[] bd09_To_Gcj02(double lat, double lng) {
        // The constant offsets that Gcj02_To_Bd09 adds at its end are subtracted first, so the two
        // functions undo each other up to the small trig corrections.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // The radius is shrunk and the angle turned by small corrections that depend on the point
        // itself; Gcj02_To_Bd09 applies the same terms with the opposite sign.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // The polar form is converted back to Cartesian form: the sine part is latitude (index 0)
        // and the cosine part is longitude (index 1).
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** 国测局坐标 → 百度坐标 */
    public static double[] Gcj02_To_Bd09(double lat, double lng) {
        // The radius and angle are taken from the raw point plus the corrections, then shifted by
        // the fixed offsets on the way out.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** 手机上是否装了这个包名的应用 */
    public static boolean isAppAvilible(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        // This scans every installed package and compares names, so it costs one PackageManager
        // query per call.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** lat、lng 为百度坐标（地图上画的点） */
    public static void JumpToBaiDuMap(Context context, float lat, float lng, String title) {
        // Baidu receives the original coordinates unchanged, tagged with coord_type=bd09ll so that
        // the app reads them in its own datum.
        jump(context, PKG_BAIDU, "百度地图", "baidumap://map/marker?location=" + lat + "," + lng
                + "&title=" + encode(title) + "&coord_type=bd09ll");
    }

    public static void JumpToGaoDeMap(Context context, float lat, float lng, String title) {
        // The float inputs are widened to double and converted to GCJ-02 before being placed in
        // the map URI.
        double[] gcj = bd09_To_Gcj02(lat, lng);
        jump(context, PKG_GAODE, "高德地图", "androidamap://viewMap?sourceApplication=" + context.getPackageName()
                + "&poiname=" + encode(title) + "&lat=" + gcj[0] + "&lon=" + gcj[1] + "&dev=0");
    }

    public static void JumpToTenxunMap(Context context, float lat, float lng, String title) {
        double[] gcj = bd09_To_Gcj02(lat, lng);
        jump(context, PKG_TENXUN, "腾讯地图", "qqmap://map/marker?marker=coord:" + gcj[0] + "," + gcj[1]
                + ";title:" + encode(title) + "&referer=" + context.getPackageName());
    }

    public static void JumpToGoogleMap(Context context, float lat, float lng, String title) {
        double[] gcj = bd09_To_Gcj02(lat, lng);
        // The geo URI carries the point twice: once as the centre and once in the q query, with
        // the encoded title in parentheses as the label.
        jump(context, PKG_GOOGLE, "谷歌地图", "geo:" + gcj[0] + "," + gcj[1] + "?q=" + gcj[0] + "," + gcj[1]
                + "(" + encode(title) + ")");
    }

    private static void jump(Context context, String packageName, String appName, String uri) {
        if (context == null) {
            return;
        }
        // When the target app is missing, a toast names it and no intent is sent, so the user
        // never sees a chooser or an error from startActivity.
        if (!isAppAvilible(context, packageName)) {
            Toast.makeText(context, "您尚未安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage pins the intent to that one map app, so other apps that handle the same URI
        // scheme cannot take it.
        intent.setPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String encode(String s) {
        // Uri.encode escapes characters such as spaces, '&' and '?' so a title cannot break the
        // query string; null becomes an empty string.
        return s == null ? "" : Uri.encode(s);
    }
}
