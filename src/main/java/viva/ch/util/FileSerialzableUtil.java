/*
 * Saves one object per file with Java serialization and reads it back through FileUtil's
 * CheckedObjectInputStream. In both directions failures are caught and their stack traces printed,
 * so callers see only a missing or partial write, or a null result.
 */
package viva.ch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象写入文件或从文件读回（话题详情的离线快照）
 */
public class FileSerialzableUtil {

    /** 写入失败时只打印异常 */
    public static void serialize(File file, Object object) {
        ObjectOutputStream out = null;
        try {
            File parent = file.getParentFile();
            // Creates missing parent directories first, because opening the output stream under a
            // missing directory would fail.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** 文件不存在或无法读出时返回 null */
    public static Object deserialize(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new FileUtil.CheckedObjectInputStream(fis);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
