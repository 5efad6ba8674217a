/*
 * Helpers for the magazine's HTML pages. replaceHTML swaps the marked block in a page for a
 * viewport meta tag scaled to the screen width. getFilterArticleImages lists the content images in
 * the folder of a page file. copyX1Assets and copyX2Assets copy bundled css and js resources from
 * the classpath into a zine directory.
 */
package viva.ch.magazine;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import viva.ch.util.FileUtil;
import viva.ch.util.Log;

public class VmagHelper {
    private static final String TAG = "VmagHelper";

    /**
     * The page width the templates assume; replaceHTML scales by width / 480, so a width of 720
     * gives initial-scale=1.5.
     */
    public static final float TEMPLATE_WIDTH = 480.0f;

    /**
     * 非内容图片的文件名前缀
     */
    public static final String FLAG_YM = "ym";
    /**
     * Filenames are compared with these prefixes after lowercasing, so "YM01.jpg" also counts as a
     * non-content image.
     */
    public static final String FLAG_YJ = "yj";

    static class CustomFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // 图片过滤
            if ((filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".bmp")
                    || filename.endsWith(".webp")) && isContentImage(filename)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 将html中两个{@code <!--never delete-->}标记之间的内容替换为viewport的meta标签
     */
    public static String replaceHTML(String html, int width) throws ZineException {
        if (html == null) {
            throw new NullPointerException("html string == null");
        }
        // 目标密度（设备密度）
        float targetDensity = width / TEMPLATE_WIDTH;

        String strNever = "<!--never delete-->";
        int start = html.indexOf(strNever);
        // Starting at start + 1 skips the first marker, so end finds the second occurrence.
        int end = html.indexOf(strNever, start + 1);
        if (start != -1 && end != -1) {
            String replaceStr = html.substring(start, end + strNever.length());// 需要替换的字符串
            String temp = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi,initial-scale=" + targetDensity
                    + "\"/>";
            // Pattern.quote makes any regex characters in the span match literally.
            return html.replaceFirst(Pattern.quote(replaceStr), temp);
        } else {
            throw new ZineException("<!--never delete--> tag is not found");
        }
    }

    /**
     * 获取同一目录下内容图片的完整路径
     */
    public static String[] getFilterArticleImages(String path) {
        // Returns null for a null path, for a path without a separator, or when the parent is not
        // a directory. Otherwise it returns the full paths, which may be an empty array, in the
        // order File.list gives.
        if (path == null) {
            return null;
        }
        int lastPathSeparatorIndex = path.lastIndexOf(File.separator);
        if (lastPathSeparatorIndex != -1) {
            String parentDir = path.substring(0, lastPathSeparatorIndex);
            File dir = new File(parentDir);
            if (dir.exists() && dir.isDirectory()) {
                String[] photoArray = dir.list(new CustomFilter());
                if (photoArray != null) {
                    for (int i = 0; i < photoArray.length; i++) {
                        // File.list yields bare names, so each one is prefixed with the folder to
                        // make a full path.
                        photoArray[i] = parentDir + File.separator + photoArray[i];
                    }
                }
                return photoArray;
            }
        }
        return null;
    }

    /**
     * 过滤掉ym开头和yj开头的图片
     */
    private static boolean isContentImage(String filename) {
        if (filename == null) {
            return false;
        }
        String lower = filename.toLowerCase(Locale.getDefault());
        if (lower.startsWith(FLAG_YM) || lower.startsWith(FLAG_YJ)) {
            return false;
        }
        return true;
    }

    /**
     * fileName may include a subfolder, as "js/viva_X1_action.js" does, and it is resolved under
     * dir.
     */
    private static void copyAssets(File dir, String resourcePath, String fileName) throws ClassNotFoundException,
            IOException {
        File file = new File(dir.getAbsoluteFile() + File.separator + fileName);
        if (file.exists()) {
            file.delete();
        }
        InputStream inputStream = null;

        try {
            // getResource looks the path up through the class loader, so the files must be
            // packaged on the classpath under /assets.
            inputStream = VmagHelper.class.getResource(resourcePath).openStream();
            FileUtil.saveFile(inputStream, file);
        } finally {
            // The stream is closed even when saving fails; an error while closing is only logged,
            // so it does not hide the original exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 拷贝文件x1.css，x1.js到zine的目录下
     */
    public static boolean copyX1Assets(File dir) {
        new File(dir, "x1.css").delete();
        new File(dir, "x1.js").delete();
        // true only when both copies succeed. If the css copy throws, the js copy is not tried,
        // and both old files are already deleted.
        boolean result = false;
        try {
            copyAssets(dir, "/assets/css/x1.css", "x1.css");
            copyAssets(dir, "/assets/js/x1.js", "x1.js");
            result = true;
        } catch (ClassNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * 拷贝文件viva_X1_action.js到zine目录下的js目录
     */
    public static boolean copyX2Assets(File dir) {
        // true only when the copy finishes without a ClassNotFoundException or IOException.
        boolean result = false;
        try {
            copyAssets(dir, "/assets/js/viva_X1_action.js", "js/viva_X1_action.js");
            result = true;
        } catch (ClassNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return result;
    }
}
