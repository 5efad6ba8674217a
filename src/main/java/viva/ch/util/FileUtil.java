/*
 * Sets up and serves the app's working folder on external storage. A lazily built singleton
 * creates a fixed set of cache subdirectories under WORK_ROOT and a few folders beside it, adds
 * .nomedia markers, and clears caches first when usable space is low. Static helpers write streams
 * and byte arrays to files, and copy, zip, measure and format them. Instance methods read and
 * write cached XML and text, append timestamped log lines, and keep serialized lists such as
 * interest subscriptions and browsing history, with each read going through
 * CheckedObjectInputStream and its SERIALIZED_CLASSES allow-list. The getPath family turns
 * document, content and file URIs into filesystem paths through the ContentResolver, while
 * instance methods rely on the File fields the constructor fills, so callers reach them through
 * instance().
 */
package viva.ch.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.util.EncodingUtils;

import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;

/**
 * Only instance() constructs it; each object holds the resolved File for every directory it
 * manages, set by the constructor and read through the getters.
 */
public class FileUtil {
    /**
     * Names both a directory under the root and the file inside it, so saveHistory and getHistory
     * use browsing_history/browsing_history.
     */
    public static final String BROWSING_HISTORY = "browsing_history";
    public static final String CACHE_AD = "ad";
    public static final String CACHE_IMG = "img";
    public static final String CACHE_LOG = "log";
    public static final String CACHE_NEWS_IMG = "news-img";
    public static final String CACHE_PING_BACK = "ping-back";
    public static final String CACHE_VMAG = "vmag";
    public static final String CACHE_XML = "xml";
    public static final String CHANGE_XML = "changeSkin_url";
    public static final String COMIC_XML = "comic_xml";
    /**
     * Folder name made directly under external storage by getDayLabelPicturePath, not under
     * WORK_ROOT.
     */
    public static final String DAY_LABEL_SAVE = "我的日签";
    public static final String DISCOVER_CACHE = "subscription";
    /**
     * Like BROWSING_HISTORY, serves as both the directory under the root and the file name in it,
     * giving interest/interest for the serialized subscription list.
     */
    public static final String INTEREST = "interest";
    public static final String MEDIA_STORY = "mediastory";
    // Below this much usable space (50 MB) the cache is cleared on startup
    private static final long MIN_SYS_SPACE = 52428800;
    public static final String PIC_SAVE = "viva_pics";
    private static final String TAG = null;
    public static final String TEMP_PATH = "temp";
    public static final String TOPIC_PATH = "topic";
    /**
     * Only a path is built from this name, here and in getDBFile; this class never creates the
     * file.
     */
    private static final String VIVA_DB = "whcy.db";
    public static final String VIVA_TASK = "vtask.txt";
    /**
     * Two levels deep, which is why the constructor uses mkdirs for it.
     */
    public static final String VMAG_DOWNLOAD = "magazine/download/";
    /**
     * Created under external storage itself, beside WORK_ROOT rather than inside it.
     */
    public static final String WEBVIEW = "webviewcache";
    public static final String WORK_ROOT = "whcy";
    /**
     * Shared instance; instance() replaces it when it is null or its root folder no longer exists,
     * and cleanFileUtil() drops it.
     */
    private static FileUtil intance;
    /**
     * Static, unlike the other directories, because the static interest methods build their path
     * from it. It is null until the first instance is constructed, and new File(null, child) then
     * resolves the bare relative name INTEREST instead.
     */
    private static File mDirInter;
    private File mChangeSkin;
    private File mComicXml;
    private File mDatabase;
    private File mDirAd;
    private File mDirImg;
    private File mDirLog;
    private File mDirMagDownload;
    private File mDirNewsImg;
    private File mDirPingBack;
    private File mDirSavePic;
    private File mDirSub;
    private File mDirVmag;
    private File mDirXml;
    private File mHistory;
    private File mMediaStory;
    private File mRoot;
    private File mTempFile;
    private File mTopic;

    private FileUtil() {
        try {
            // The root is created with mkdir, which only succeeds when external storage itself
            // exists; every subdirectory below depends on it.
            this.mRoot = new File(Environment.getExternalStorageDirectory(), WORK_ROOT);
            if (!this.mRoot.exists()) {
                this.mRoot.mkdir();
            }
            // getUsableSpace reports the bytes this app may still write on the root's volume and
            // gives 0 when the path names no volume, which also falls below MIN_SYS_SPACE and
            // triggers the clear.
            long space = this.mRoot.getUsableSpace();
            Log.d(TAG, "-----------" + space);
            if (space < MIN_SYS_SPACE) {
                clearCache();
            }
            // Only the path is recorded; the database file is not created here.
            this.mDatabase = new File(this.mRoot, VIVA_DB);
            this.mDirXml = new File(this.mRoot, CACHE_XML);
            if (!this.mDirXml.exists()) {
                this.mDirXml.mkdir();
            }
            this.mComicXml = new File(this.mRoot, COMIC_XML);
            if (!this.mComicXml.exists()) {
                this.mComicXml.mkdir();
            }
            this.mChangeSkin = new File(this.mRoot, CHANGE_XML);
            if (!this.mChangeSkin.exists()) {
                this.mChangeSkin.mkdir();
            }
            this.mDirImg = new File(this.mRoot, CACHE_IMG);
            if (!this.mDirImg.exists()) {
                this.mDirImg.mkdir();
            }
            this.mDirNewsImg = new File(this.mRoot, CACHE_NEWS_IMG);
            if (!this.mDirNewsImg.exists()) {
                this.mDirNewsImg.mkdir();
            }
            this.mDirLog = new File(this.mRoot, CACHE_LOG);
            if (!this.mDirLog.exists()) {
                this.mDirLog.mkdir();
            }
            this.mDirAd = new File(this.mRoot, CACHE_AD);
            if (!this.mDirAd.exists()) {
                this.mDirAd.mkdirs();
            }
            this.mDirVmag = new File(this.mRoot, CACHE_VMAG);
            if (!this.mDirVmag.exists()) {
                this.mDirVmag.mkdir();
            }
            this.mDirPingBack = new File(this.mRoot, CACHE_PING_BACK);
            if (!this.mDirPingBack.exists()) {
                this.mDirPingBack.mkdir();
            }
            // Kept beside the root rather than inside it, so the root's .nomedia marker does not
            // hide saved pictures from the media scanner.
            this.mDirSavePic = new File(Environment.getExternalStorageDirectory(), PIC_SAVE);
            if (!this.mDirSavePic.exists()) {
                this.mDirSavePic.mkdirs();
            }
            // VMAG_DOWNLOAD spans two levels (magazine/download), so mkdirs is needed where most
            // siblings use mkdir.
            this.mDirMagDownload = new File(this.mRoot, VMAG_DOWNLOAD);
            if (!this.mDirMagDownload.exists()) {
                this.mDirMagDownload.mkdirs();
            }
            this.mDirSub = new File(this.mRoot, DISCOVER_CACHE);
            if (!this.mDirSub.exists()) {
                this.mDirSub.mkdirs();
            }
            this.mMediaStory = new File(this.mRoot, MEDIA_STORY);
            if (!this.mMediaStory.exists()) {
                this.mMediaStory.mkdirs();
            }
            this.mHistory = new File(this.mRoot, BROWSING_HISTORY);
            if (!this.mHistory.exists()) {
                this.mHistory.mkdir();
            }
            // Written to the static field so the static interest methods can reach it without an
            // instance.
            mDirInter = new File(this.mRoot, INTEREST);
            if (!mDirInter.exists()) {
                mDirInter.mkdirs();
            }
            this.mTopic = new File(this.mRoot, TOPIC_PATH);
            if (!this.mTopic.exists()) {
                this.mTopic.mkdir();
            }
            this.mTempFile = new File(this.mRoot, TEMP_PATH);
            if (!this.mTempFile.exists()) {
                this.mTempFile.mkdirs();
            }
            // A .nomedia file tells Android's media scanner to skip this folder tree, so cached
            // images stay out of gallery apps.
            File nomedia = new File(this.mRoot, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
            // The vmag folder gets its own marker as well.
            File nomediavMag = new File(this.mDirVmag, ".nomedia");
            if (!nomediavMag.exists()) {
                nomediavMag.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
        }
    }

    /**
     * Recursively places a .nomedia marker in dir and in every directory below it; plain files
     * reached by the recursion fail the isDirectory check and are passed over. A failure to create
     * one marker is printed and the walk continues.
     */
    private void noMediaDir(File dir) {
        VivaLog.d("FileUtil", "noMediaDir(). dir " + dir);
        if (dir != null) {
            if (dir.isDirectory()) {
                File nomedia = new File(dir, ".nomedia");
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dir.listFiles() != null && dir.listFiles().length != 0) {
                    for (File f : dir.listFiles()) {
                        noMediaDir(f);
                    }
                }
            }
        }
    }

    /**
     * The synchronized modifier and the inner block lock the same FileUtil.class monitor, so
     * concurrent first calls end up with one instance. A cached instance whose root folder has
     * vanished, for example after the storage was wiped, is discarded and rebuilt so that the
     * constructor recreates every directory.
     */
    public static synchronized FileUtil instance() {
        FileUtil fileUtil;
        synchronized (FileUtil.class) {
            if (intance == null || intance.getmRoot() == null || !intance.getmRoot().exists()) {
                intance = null;
                intance = new FileUtil();
            }
            fileUtil = intance;
        }
        return fileUtil;
    }

    /**
     * Lives directly under external storage, outside WORK_ROOT, and is created on demand each time
     * the path is requested.
     */
    public static String getWebViewCachePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), WEBVIEW);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Sums the lengths of all regular files under the directory, recursing into subdirectories.
     * The argument must be a readable directory: listFiles returns null for a plain file or an
     * unlistable folder, the loop then throws, and the throws clause passes that to the caller.
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        File[] flist = file.listFiles();
        int i = 0;
        while (i < flist.length) {
            if (flist[i].isDirectory()) {
                size += getFileSize(flist[i]);
            } else {
                size += flist[i].length();
            }
            i++;
        }
        return size;
    }

    /**
     * Picks the unit by binary thresholds (1024, 1024², 1024³) and prints two decimals with
     * DecimalFormat's default half-even rounding. For 1536 bytes, 1536/1024 = 1.5 gives "1.50K".
     * The pattern "#.00" has no required integer digit, so 0 prints as ".00B", and 1048575 bytes
     * gives 1023.999…, which rounds to "1024.00K" while staying in the K branch.
     */
    public static String FormetFileSize(long fileS) {
        String fileSizeString;
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format(((double) fileS) / 1024.0d) + "K";
        } else if (fileS < 1073741824L) {
            fileSizeString = df.format(((double) fileS) / 1048576.0d) + "M";
        } else {
            fileSizeString = df.format(((double) fileS) / 1.073741824E9d) + "G";
        }
        return fileSizeString;
    }

    /**
     * Copies at most size bytes from the stream into file, overwriting it, and returns true only
     * when exactly size bytes arrived. The stream is left open for the caller; a stream that ends
     * early returns false and leaves the partial file on disk.
     */
    public static boolean saveFile(InputStream is, int size, File file) throws IOException {
        boolean responseOk;
        int count;
        createParentDir(file);
        responseOk = false;
        FileOutputStream fos = new FileOutputStream(file, false);
        byte[] buffer = new byte[10240];
        count = 0;
        try {
            while (true) {
                // Caps each read so no more than size bytes are taken from the stream. With size
                // 25000 and a 10240-byte buffer the reads ask for 10240, 10240 and 4520; on the
                // next pass realSize is 0, a zero-length read returns 0, and count >= size ends
                // the loop.
                int realSize = Math.min(size - count, buffer.length);
                int n = is.read(buffer, 0, realSize);
                if (n == -1 || count >= size) {
                    break;
                }
                fos.write(buffer, 0, n);
                count += n;
            }
        } finally {
            fos.close();
        }
        // Reaching -1 before size bytes leaves count short, so the result stays false.
        if (count == size) {
            responseOk = true;
        }
        return responseOk;
    }

    /**
     * Copies the whole stream into file, overwriting it. The file is opened before the first read,
     * so an empty stream still leaves an empty file, and the early return still runs the finally
     * that closes it; the input stream is not closed here.
     */
    public static void saveFile(InputStream is, File file) throws IOException {
        createParentDir(file);
        FileOutputStream fos = new FileOutputStream(file, false);
        byte[] buffer = new byte[10240];
        try {
            int n = is.read(buffer, 0, buffer.length);
            if (n == -1) {
                return;
            }
            do {
                fos.write(buffer, 0, n);
                n = is.read(buffer, 0, buffer.length);
            } while (n != -1);
        } finally {
            fos.close();
        }
    }

    /**
     * Writes bytes[offset, offset+size) into file, replacing its contents; an out-of-range slice
     * throws after the file has already been opened and truncated.
     */
    public static void saveFile(File file, byte[] bytes, int offset, int size) throws IOException {
        createParentDir(file);
        FileOutputStream fos = new FileOutputStream(file, false);
        try {
            fos.write(bytes, offset, size);
        } finally {
            fos.close();
        }
    }

    /**
     * Reads exactly size compressed bytes through BytesUtil.readBytes, inflates them with a
     * default InflaterInputStream, which expects zlib-wrapped deflate data, and writes the result
     * into the caller's stream. fos stays open for the caller; when readBytes returns null nothing
     * is written.
     */
    public static void saveDecompressFile(InputStream is, int size, FileOutputStream fos) throws IOException {
        byte[] bytes = BytesUtil.readBytes(is, size);
        if (bytes != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            InflaterInputStream iis = new InflaterInputStream(bais);
            byte[] buffer = new byte[10240];
            while (true) {
                int n = iis.read(buffer);
                if (n == -1) {
                    break;
                }
                fos.write(buffer, 0, n);
            }
            bais.close();
        }
    }

    /**
     * Cuts the absolute path just after its last separator, so "/storage/whcy/xml/a.xml" yields
     * the folder "/storage/whcy/xml/". Returns true when the folder already exists or mkdirs
     * created it, false when creation failed.
     */
    public static boolean createParentDir(File file) {
        String absPath = file.getAbsolutePath();
        File dir = new File(absPath.substring(0, absPath.lastIndexOf(File.separator) + 1));
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * Clears the image disk cache through GlideUtil and empties the news-image, XML, vmag and temp
     * folders. The database, logs, history, interest list, ad images and saved pictures are left
     * alone.
     */
    public void clearCache() {
        GlideUtil.clearDiskCache(VivaApplication.getAppContext());
        deleteFileTree(getNewsImgDir());
        deleteFileTree(getmDirXml());
        deleteFileTree(getVmagDir());
        deleteFileTree(getTempArticle());
    }

    /**
     * Deletes every regular file below file but leaves the directories themselves in place, so the
     * folder paths held in the fields still exist afterwards. A directory that cannot be listed
     * makes listFiles return null; the resulting exception is caught and printed, ending only that
     * branch.
     */
    public static void deleteFileTree(File file) {
        if (file != null) {
            try {
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files.length != 0) {
                            for (int i = 0; i < files.length; i++) {
                                deleteFileTree(files[i]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this, the next instance() call builds a new object, rerunning the space check and
     * directory creation.
     */
    public static void cleanFileUtil() {
        intance = null;
    }

    public File getmRoot() {
        return this.mRoot;
    }

    public File getSubDir() {
        return this.mDirSub;
    }

    /**
     * Rebuilds the path if the constructor stopped before setting it; the file itself is not
     * created.
     */
    public File getDBFile() {
        if (this.mDatabase == null) {
            this.mDatabase = new File(this.mRoot, VIVA_DB);
        }
        return this.mDatabase;
    }

    public File getAdDir() {
        return this.mDirAd;
    }

    public File getImgDir() {
        return this.mDirImg;
    }

    public File getNewsImgDir() {
        return this.mDirNewsImg;
    }

    public File getVmagDir() {
        return this.mDirVmag;
    }

    public File getVmagDownload() {
        return this.mDirMagDownload;
    }

    public File getPingBackDir() {
        return this.mDirPingBack;
    }

    public File getSavePhotoDir() {
        return this.mDirSavePic;
    }

    /**
     * Ensures the DAY_LABEL_SAVE folder under external storage exists and returns the path of a
     * JPEG named by inputdate, so "abc" gives ".../<folder>/abc.jpeg"; the image file itself is
     * not created.
     */
    public String getDayLabelPicturePath(String inputdate) {
        String path = Environment.getExternalStorageDirectory() + File.separator + DAY_LABEL_SAVE;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + File.separator + inputdate + ".jpeg";
    }

    public File getTempArticle() {
        return this.mTempFile;
    }

    public File getMediaStory() {
        return this.mMediaStory;
    }

    public File getmDirXml() {
        return this.mDirXml;
    }

    /**
     * Redirects every method that works in the XML folder to the given folder: getXml, saveXml,
     * deleteComicCache and clearCache, and, on the shared instance, writeObjectToFile and
     * readObjectToFile.
     */
    public void setmDirXml(File file) {
        this.mDirXml = file;
    }

    /**
     * Returns the whole file from the XML folder, or null when it is missing or cannot be read.
     * Each path closes the stream, and throwables that are not Exceptions, such as an
     * OutOfMemoryError, are rethrown after closing.
     */
    public byte[] getXml(String name) {
        File xml = new File(this.mDirXml, name);
        if (!xml.exists()) {
            return null;
        }
        FileInputStream fis = null;
        byte[] bytes;
        try {
            fis = new FileInputStream(xml);
            bytes = BytesUtil.readBytes(fis, (int) xml.length());
            if (fis == null) {
                return bytes;
            }
            try {
                fis.close();
                return bytes;
            } catch (Exception e) {
                Log.w(TAG, e);
                return bytes;
            }
        } catch (FileNotFoundException e2) {
            Log.w(TAG, e2);
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (Exception e3) {
                Log.w(TAG, e3);
                return null;
            }
        } catch (Exception e4) {
            Log.w(TAG, e4);
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (Exception e5) {
                Log.w(TAG, e5);
                return null;
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e6) {
                    Log.w(TAG, e6);
                }
            }
            throw th;
        }
    }

    /**
     * Encodes the text as UTF-8 before writing it to the XML folder; every Java platform must
     * support UTF-8, so the catch only satisfies the checked signature.
     */
    public void saveXml(String name, String content) {
        try {
            saveXml(name, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Same as saveXml, but into the comic_xml folder; getComicXml reads it back.
     */
    public void saveComicXml(String name, String content) {
        try {
            saveFile(new File(this.mComicXml, name), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Mirrors getXml for the comic_xml folder: null when the file is missing or unreadable,
     * otherwise its full contents.
     */
    public byte[] getComicXml(String name) {
        File xml = new File(this.mComicXml, name);
        if (!xml.exists()) {
            return null;
        }
        FileInputStream fis = null;
        byte[] bytes;
        try {
            fis = new FileInputStream(xml);
            bytes = BytesUtil.readBytes(fis, (int) xml.length());
            if (fis == null) {
                return bytes;
            }
            try {
                fis.close();
                return bytes;
            } catch (Exception e) {
                Log.w(TAG, e);
                return bytes;
            }
        } catch (FileNotFoundException e2) {
            Log.w(TAG, e2);
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (Exception e3) {
                Log.w(TAG, e3);
                return null;
            }
        } catch (Exception e4) {
            Log.w(TAG, e4);
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (Exception e5) {
                Log.w(TAG, e5);
                return null;
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e6) {
                    Log.w(TAG, e6);
                }
            }
            throw th;
        }
    }

    /**
     * Stores UTF-8 text in the changeSkin_url folder for getChangeUrlXml.
     */
    public void saveChangeUrlXml(String name, String content) {
        try {
            saveFile(new File(this.mChangeSkin, name), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Reads the file from the changeSkin_url folder and decodes it as UTF-8 with the Apache HTTP
     * library's EncodingUtils; returns null when the file is missing or reading fails.
     */
    public String getChangeUrlXml(String name) {
        File xml = new File(this.mChangeSkin, name);
        if (!xml.exists()) {
            return null;
        }
        FileInputStream fis = null;
        String str = null;
        try {
            fis = new FileInputStream(xml);
            str = EncodingUtils.getString(BytesUtil.readBytes(fis, (int) xml.length()), "UTF-8");
            if (fis == null) {
                return str;
            }
            try {
                fis.close();
                return str;
            } catch (Exception e) {
                Log.w(TAG, e);
                return str;
            }
        } catch (FileNotFoundException e2) {
            Log.w(TAG, e2);
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (Exception e3) {
                Log.w(TAG, e3);
                return null;
            }
        } catch (Exception e4) {
            Log.w(TAG, e4);
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (Exception e5) {
                Log.w(TAG, e5);
                return null;
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e6) {
                    Log.w(TAG, e6);
                }
            }
            throw th;
        }
    }

    /**
     * Overwrites the named file in the XML folder; write errors are logged by the private saveFile
     * rather than thrown.
     */
    public void saveXml(String name, byte[] bytes) {
        saveFile(new File(this.mDirXml, name), bytes);
    }

    /**
     * Ad images are stored under the MD5.md5 of their URL, so one URL always maps to one file
     * name; returns the absolute path when that file exists, otherwise null.
     */
    public String getAdPic(String sUrl) {
        File f = new File(this.mDirAd, MD5.md5(sUrl));
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Pairs with getAdPic: writes the image bytes under the same URL-derived name, replacing any
     * earlier copy.
     */
    public void saveAdPic(String sUrl, byte[] png) {
        saveFile(new File(this.mDirAd, MD5.md5(sUrl)), png);
    }

    /**
     * Creates missing parent folders, then overwrites file with bytes. Failures are caught and
     * logged instead of thrown, and the stream is closed on each path.
     */
    private void saveFile(File file, byte[] bytes) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            fos.write(bytes);
            fos.flush();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        } catch (UnsupportedEncodingException e2) {
            Log.w(TAG, e2.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e3) {
                    Log.w(TAG, e3);
                }
            }
        } catch (Exception e4) {
            Log.w(TAG, e4.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e5) {
                    Log.w(TAG, e5);
                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e6) {
                    Log.w(TAG, e6);
                }
            }
            throw th;
        }
    }

    public void writeLog(String tag, String msg) {
        writeLog(null, tag, msg);
    }

    /**
     * Appends one line to fileName in the log folder, defaulting to a per-day file named
     * "yyyy-MM-dd.log" from the current date. The time carries milliseconds and the zone offset,
     * so a line reads like "[13:05:09.042+0800][tag]msg". Text is encoded with the platform
     * default charset; failures are logged and dropped.
     */
    public void writeLog(String fileName, String tag, String msg) {
        Date date = new Date();
        if (fileName == null) {
            fileName = new SimpleDateFormat("yyyy-MM-dd").format(date) + ".log";
        }
        // File name and time come from one Date, so a line written around midnight lands in the
        // file for the same day its time shows.
        String time = new SimpleDateFormat("HH:mm:ss.SSSZ").format(date);
        File file = new File(this.mDirLog, fileName);
        FileOutputStream fos = null;
        String writeStr = "[" + time + "][" + tag + "]" + msg + "\n";
        try {
            fos = new FileOutputStream(file, true);
            fos.write(writeStr.getBytes());
            fos.flush();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        } catch (UnsupportedEncodingException e2) {
            Log.w(TAG, e2.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e3) {
                    Log.w(TAG, e3);
                }
            }
        } catch (Exception e4) {
            Log.w(TAG, e4.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e5) {
                    Log.w(TAG, e5);
                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e6) {
                    Log.w(TAG, e6);
                }
            }
            throw th;
        }
    }

    /**
     * Sends every such line to one fixed file, odp.txt, which is not split by date.
     */
    public void writeOdpLog(String tag, String msg) {
        writeLog("odp.txt", tag, msg);
    }

    /**
     * Copies srcFile to destPath, replacing any existing file there. The destination folder must
     * already exist, since no parent is created; any failure is logged and returns false, and true
     * means the whole source was copied.
     */
    public boolean copyFile(File srcFile, String destPath) {
        boolean result = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(new File(destPath));
            Log.w(TAG, "FileUtil的destPath：" + destPath);
            byte[] buffer = new byte[10240];
            while (true) {
                int n = fis.read(buffer);
                if (n == -1) {
                    break;
                }
                fos.write(buffer, 0, n);
            }
            result = true;
        } catch (Exception e2) {
            Log.w(TAG, e2);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Only logs; the folders are made by the constructor, which runs inside instance().
     */
    public void initDirectory() {
        Log.d(TAG, "dir init");
    }

    /**
     * Serializes the whole list, replacing the previous contents of interest/interest. Returns
     * true once written and closed, false on any exception. What is stored must consist only of
     * classes in SERIALIZED_CLASSES, or getInterestInfo will reject it later.
     */
    public static boolean saveInterestInfo(ArrayList<Subscription> data) {
        FileOutputStream f_in = null;
        ObjectOutputStream o_in = null;
        try {
            File file = new File(mDirInter, INTEREST);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened without append, so the file is truncated and written afresh.
            f_in = new FileOutputStream(file.toString());
            o_in = new ObjectOutputStream(f_in);
            o_in.writeObject(data);
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e2) {
                    Log.w(TAG, e2);
                }
            }
            return true;
        } catch (Exception e3) {
            Log.w(TAG, e3.getMessage());
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e5) {
                    Log.w(TAG, e5);
                }
            }
            return false;
        } catch (Throwable th) {
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e7) {
                    Log.w(TAG, e7);
                }
            }
            throw th;
        }
    }

    /**
     * Returns the stored list, or null when reading fails. A missing file is created empty first,
     * so a first call hits end-of-file, which is caught and yields null; a class outside
     * SERIALIZED_CLASSES yields null the same way.
     */
    public static ArrayList<Subscription> getInterestInfo() {
        FileInputStream f_in = null;
        ObjectInputStream o_in = null;
        try {
            File file = new File(mDirInter, INTEREST);
            if (!file.exists()) {
                file.createNewFile();
            }
            f_in = new FileInputStream(file.toString());
            o_in = new CheckedObjectInputStream(f_in);
            // The cast only checks that the object is an ArrayList; its elements are not checked
            // here.
            ArrayList<Subscription> data = (ArrayList) o_in.readObject();
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (f_in == null) {
                return data;
            }
            try {
                f_in.close();
                return data;
            } catch (Exception e2) {
                Log.w(TAG, e2);
                return data;
            }
        } catch (Exception e3) {
            Log.w(TAG, e3.getMessage());
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            if (f_in == null) {
                return null;
            }
            try {
                f_in.close();
                return null;
            } catch (Exception e5) {
                Log.w(TAG, e5);
                return null;
            }
        } catch (Throwable th) {
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e7) {
                    Log.w(TAG, e7);
                }
            }
            throw th;
        }
    }

    /**
     * True only when the file deserializes to a non-empty list; a missing, empty, unreadable or
     * rejected file gives false.
     */
    public static boolean hasInterestInfo() {
        FileInputStream f_in = null;
        ObjectInputStream o_in = null;
        try {
            File file = new File(mDirInter, INTEREST);
            if (!file.exists()) {
                file.createNewFile();
            }
            f_in = new FileInputStream(file.toString());
            o_in = new CheckedObjectInputStream(f_in);
            ArrayList<Subscription> data = (ArrayList) o_in.readObject();
            if (data == null || data.size() <= 0) {
                boolean hasInfo = false;
                if (o_in != null) {
                    try {
                        o_in.close();
                    } catch (Exception e) {
                        Log.w(TAG, e);
                    }
                }
                if (f_in != null) {
                    try {
                        f_in.close();
                    } catch (Exception e2) {
                        Log.w(TAG, e2);
                    }
                }
                return hasInfo;
            }
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e3) {
                    Log.w(TAG, e3);
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e4) {
                    Log.w(TAG, e4);
                }
            }
            return true;
        } catch (Exception e5) {
            Log.w(TAG, e5.getMessage());
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e6) {
                    Log.w(TAG, e6);
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e7) {
                    Log.w(TAG, e7);
                }
            }
            return false;
        } catch (Throwable th) {
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e8) {
                    Log.w(TAG, e8);
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e9) {
                    Log.w(TAG, e9);
                }
            }
            throw th;
        }
    }

    /**
     * Compares only the counts, so a stored list of three subscriptions and a different list of
     * three still give true. The file is read twice, once inside hasInterestInfo and again here;
     * false when nothing is stored or inter is null or empty.
     */
    public static boolean isSizeEqual(ArrayList<Subscription> inter) {
        if (!hasInterestInfo() || inter == null || inter.size() <= 0) {
            return false;
        }
        ObjectInputStream o_in = null;
        FileInputStream f_in = null;
        try {
            File file = new File(mDirInter, INTEREST);
            if (!file.exists()) {
                file.createNewFile();
            }
            f_in = new FileInputStream(file.toString());
            o_in = new CheckedObjectInputStream(f_in);
            // The finally closes both streams after this value has been computed.
            return ((ArrayList) o_in.readObject()).size() == inter.size();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            return false;
        } finally {
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * Path to vtask.txt in the root; nothing is created here.
     */
    public File getTaskFile() {
        return new File(this.mRoot, VIVA_TASK);
    }

    /**
     * Removes the named file from mDirXml, the folder getXml and saveXml use; a missing file is
     * ignored.
     */
    public void deleteComicCache(String url) {
        File file = new File(this.mDirXml, url);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Records a viewed item at the front of the stored browsing history. The work is wrapped in a
     * Runnable handed to AppUtil.startUnImportTask, and inside it items with an empty URL or
     * title, or the URL "0", are skipped. Otherwise the item is stamped with the current time, the
     * history is read, capped, cleared of earlier entries for the same target, and the whole list
     * is written back.
     */
    public void saveHistory(TopicItem item) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final TopicItem topicItem = item;
        AppUtil.startUnImportTask(new Runnable() {
            public void run() {
                if (!StringUtil.isEmpty(topicItem.getUrl()) && !StringUtil.isEmpty(topicItem.getTitle())) {
                    if (!topicItem.getUrl().equals("0")) {
                        // Sets the time on the caller's own item, which is the object then stored
                        // in the file.
                        topicItem.setTime(System.currentTimeMillis());
                        String cUrl = topicItem.getUrl();
                        int cAction = topicItem.getAction();
                        int i;
                        ArrayList<TopicItem> cData = FileUtil.this.getHistory();
                        // A missing or empty history (getHistory returns an empty list for an
                        // empty file) just gets the item as its only entry.
                        if (cData == null || cData.size() == 0) {
                            if (cData == null) {
                                cData = new ArrayList();
                            }
                            cData.add(topicItem);
                        } else {
                            // New entries go to index 0, so the last one is the oldest. Dropping
                            // it before the duplicate pass keeps the list at 100 at most: 100
                            // stored entries with no match become 99, then 100 after the insert;
                            // with one match as well they end at 99.
                            if (cData.size() >= 100) {
                                cData.remove(cData.size() - 1);
                            }
                            // Drop older entries for the same target: action 0 matches by URL scheme, others by full URL
                            ArrayList<TopicItem> toRemove = new ArrayList();
                            for (i = 0; i < cData.size(); i++) {
                                TopicItem item = cData.get(i);
                                if (!TextUtils.isEmpty(item.getUrl())) {
                                    String url = item.getUrl();
                                    int t = item.getAction();
                                    if (item.getAction() == 0) {
                                        // For action 0 entries the part before the first ':' is
                                        // compared, so "abc:1" and "abc:2" count as the same
                                        // target, and a URL with no ':' is compared whole. The
                                        // action must match too, so only older action-0 entries
                                        // with that scheme are dropped.
                                        String[] curScheme = url.split(":");
                                        if (curScheme.length > 0) {
                                            String itemScheme = curScheme[0];
                                            String[] scheme = cUrl.split(":");
                                            if (scheme.length > 0) {
                                                String cScheme = scheme[0];
                                                if (itemScheme.equals(cScheme) && cAction == t) {
                                                    toRemove.add(item);
                                                }
                                            }
                                        }
                                    } else if (url.equals(cUrl) && cAction == t) {
                                        toRemove.add(item);
                                    }
                                }
                            }
                            // Removal happens after the scan so the loop index is not disturbed by
                            // a shrinking list.
                            cData.removeAll(toRemove);
                            toRemove.clear();
                            cData.add(0, topicItem);
                        }
                        ObjectOutputStream o_in = null;
                        FileOutputStream f_in = null;
                        try {
                            File file = new File(FileUtil.this.mHistory, FileUtil.BROWSING_HISTORY);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // Overwrites the file with the full updated list rather than
                            // appending.
                            f_in = new FileOutputStream(file.toString());
                            o_in = new ObjectOutputStream(f_in);
                            o_in.writeObject(cData);
                        } catch (Exception e) {
                            Log.w(FileUtil.TAG, e.getMessage());
                        } finally {
                            // cData is the fresh list getHistory deserialized for this call, so
                            // clearing it after the write affects no other holder.
                            if (cData != null) {
                                cData.clear();
                            }
                            if (o_in != null) {
                                try {
                                    o_in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (f_in != null) {
                                try {
                                    f_in.close();
                                } catch (Exception e) {
                                    Log.w(FileUtil.TAG, e);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the stored history, newest first as saveHistory writes it. A missing file is created
     * empty, and an empty, unreadable or rejected file gives a new empty list instead of null.
     */
    public ArrayList<TopicItem> getHistory() {
        FileInputStream f_in = null;
        ObjectInputStream o_in = null;
        try {
            File file = new File(this.mHistory, BROWSING_HISTORY);
            if (!file.exists()) {
                file.createNewFile();
            }
            f_in = new FileInputStream(file.toString());
            o_in = new CheckedObjectInputStream(f_in);
            ArrayList<TopicItem> data = (ArrayList) o_in.readObject();
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (f_in == null) {
                return data;
            }
            try {
                f_in.close();
                return data;
            } catch (Exception e2) {
                Log.w(TAG, e2);
                return data;
            }
        } catch (Exception e3) {
            Log.w(TAG, e3.getMessage());
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e5) {
                    Log.w(TAG, e5);
                }
            }
            return new ArrayList();
        } catch (Throwable th) {
            if (o_in != null) {
                try {
                    o_in.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (Exception e7) {
                    Log.w(TAG, e7);
                }
            }
            throw th;
        }
    }

    /**
     * After deletion the next getHistory recreates an empty file and returns an empty list.
     */
    public void delAllHistory() {
        File file = new File(this.mHistory, BROWSING_HISTORY);
        if (file.exists()) {
            file.delete();
        }
    }

    public File getTopic() {
        return this.mTopic;
    }

    /**
     * Reads the file at the given path fully into memory in 1 KB chunks; any failure prints the
     * exception and returns null.
     */
    public static byte[] getFile(String url) {
        try {
            FileInputStream fis = new FileInputStream(new File(url));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int len = fis.read(buf);
                if (len == -1) {
                    break;
                }
                baos.write(buf, 0, len);
            }
            fis.close();
            baos.close();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Zips only the regular files directly inside srcFolder, each under its bare file name;
     * subfolders are skipped, and zipFiles leaves out .nomedia markers. The destination file is
     * created before the folder is listed, and the archive is finished and closed only when
     * listing returned an array.
     */
    public void zipFolder(String srcFolder, String destZipFile) {
        ZipOutputStream targetZip = null;
        try {
            targetZip = new ZipOutputStream(new FileOutputStream(destZipFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        File[] file = new File(srcFolder).listFiles();
        if (file != null) {
            for (File f : file) {
                if (!f.isDirectory()) {
                    try {
                        zipFiles(f.getParent() + File.separator, f.getName(), targetZip);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            try {
                targetZip.finish();
                targetZip.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Adds folderPath + filePath to the archive under the entry name filePath, so names are
     * relative to folderPath. A folder is walked recursively, an empty one is stored as a single
     * entry, and a null stream makes the call do nothing.
     */
    private void zipFiles(String folderPath, String filePath, ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam != null) {
            File file = new File(folderPath + filePath);
            if (!file.isFile()) {
                String[] files = file.list();
                if (files.length <= 0) {
                    // A name ending in the separator, which on Android is '/', is the ZIP
                    // convention for a directory entry, so the empty folder is kept in the
                    // archive.
                    zipOutputSteam.putNextEntry(new ZipEntry(filePath + File.separator));
                    zipOutputSteam.closeEntry();
                }
                for (String file2 : files) {
                    zipFiles(folderPath, filePath + File.separator + file2, zipOutputSteam);
                }
            } else if (!file.getName().equalsIgnoreCase(".nomedia")) {
                ZipEntry zipEntry = new ZipEntry(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                byte[] buffer = new byte[100000];
                while (true) {
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    zipOutputSteam.write(buffer, 0, len);
                }
                inputStream.close();
                zipOutputSteam.closeEntry();
            }
        }
    }

    /**
     * Serializes obj into memory and stores the bytes in the shared instance's XML folder under
     * the MD5.md5 of key, so each key string maps to a fixed file name. obj must be Serializable,
     * and readObjectToFile only returns it if every class in its graph is in SERIALIZED_CLASSES.
     */
    public void writeObjectToFile(String key, Object obj) {
        String path_name_md5 = MD5.md5(key);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance().saveXml(path_name_md5, baos.toByteArray());
    }

    /**
     * Loads the bytes writeObjectToFile stored for key and deserializes them through the
     * allow-list; returns null when nothing is stored, the data is unreadable, or it names an
     * unlisted class.
     */
    public Object readObjectToFile(String key) {
        String path_name_md5 = MD5.md5(key);
        Log.d(TAG, "readTopicFile=" + key);
        byte[] results = instance().getXml(path_name_md5);
        if (results == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new CheckedObjectInputStream(new ByteArrayInputStream(results));
            Object readObject = ois.readObject();
            ois.close();
            return readObject;
        } catch (Exception e) {
            Log.w(TAG, e.toString());
            return null;
        }
    }

    /**
     * Matches the authority of Android's external-storage document provider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Matches the authority of Android's downloads document provider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches the authority of Android's media document provider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Queries the "_data" column, which holds a row's file path in the media store, and returns it
     * from the first row. Null when no cursor comes back, moveToFirst finds no row, or the query
     * throws; the finally closes the cursor even after the value is returned.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Resolves a URI to a filesystem path. From API 19, where DocumentsContract appears, a
     * document URI is handled per provider: "primary:DCIM/a.jpg" becomes "<external
     * storage>/DCIM/a.jpg", a numeric download id is looked up in public_downloads, and a media id
     * like "image:42" is found by _id 42 in the images table. Other documents and non-primary
     * volumes give null; a plain content URI is queried directly and a file URI returns its path.
     */
    @SuppressLint({"NewApi"})
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            Uri contentUri;
            String docId;
            if (isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                docId = DocumentsContract.getDocumentId(uri);
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue()), null, null);
                } catch (NumberFormatException e) {
                    return null; // an id such as "msf:12" names no row of public_downloads
                }
            } else if (isMediaDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The id after the colon selects the row by _id within the table chosen from the
                // type.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    // The classes the app writes to its serialized files on shared storage, with the JDK types they hold
    private static final Set<String> SERIALIZED_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.ArrayList", "java.lang.Integer", "java.lang.Number",
            "com.solnorix.model.AdData", "com.solnorix.model.AdData$Content",
            "viva.ch.bean.CalendarBean", "viva.ch.bean.CalendarList", "viva.ch.bean.LikeUserImg", "viva.ch.bean.UserInfo",
            "viva.ch.meta.article.ArticleMessage", "viva.ch.meta.article.CommentListNewModel$ContentMeta",
            "viva.ch.meta.community.BaseCommentReply", "viva.ch.meta.community.CommentList",
            "viva.ch.meta.community.CommentObjectModel", "viva.ch.meta.community.CommentReplyCommentVo",
            "viva.ch.meta.community.CommunityCommentInfo", "viva.ch.meta.community.CommunitySquareAllModel",
            "viva.ch.meta.community.CommunityUser", "viva.ch.meta.community.CommunityUserModel",
            "viva.ch.meta.community.Goods", "viva.ch.meta.community.LikeInfo", "viva.ch.meta.community.LikeUser",
            "viva.ch.meta.guidance.Subscription", "viva.ch.meta.topic.SubTime", "viva.ch.meta.topic.TopicBlock",
            "viva.ch.meta.topic.TopicItem", "viva.ch.meta.topicfeed.TopicContentModel",
            "viva.ch.meta.topicfeed.TopicFollowInfoModel", "viva.ch.meta.topicfeed.TopicGetContentModel",
            "viva.ch.meta.topicfeed.TopicUserModel", "viva.ch.recordset.bean.AlbumSet"));

    /** Reads back only SERIALIZED_CLASSES: a file another app put in their place builds no other class */
    public static class CheckedObjectInputStream extends ObjectInputStream {
        /**
         * Wraps the stream exactly as ObjectInputStream does; the only change is the check in
         * resolveClass.
         */
        public CheckedObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Called for each class descriptor in the stream, including element classes, field types
         * and superclasses, which is why java.lang.Number is listed alongside Integer. ArrayList
         * writes its elements one by one rather than its backing array, so no array class name is
         * needed. An unlisted name throws before the class is loaded, and the callers in this
         * class catch it and return null, false or an empty list.
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!SERIALIZED_CLASSES.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "not a class of the app's saved files");
            }
            return super.resolveClass(desc);
        }
    }
}
