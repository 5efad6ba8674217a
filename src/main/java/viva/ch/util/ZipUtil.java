/*
 * Extracts each entry of a zip stream into a target directory, recreating its folders and files.
 * Each entry's path is resolved to a canonical path and compared with the canonical target path,
 * and entries that would land outside the target are skipped. The zip stream is closed on return,
 * including when an exception propagates.
 */
package viva.ch.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压
 *
 */
public class ZipUtil {

    /**
     * zip包解压
     *
     * @param inputStream  压缩包输入流
     * @param locationPath 解压缩到的路径
     */
    public static void UnZipFolder(InputStream inputStream, String locationPath) throws Exception {
        ZipInputStream inZip = new ZipInputStream(inputStream);
        try {
        ZipEntry zipEntry;
        String szName;
        new File(locationPath).mkdirs();
        // The trailing separator stops a sibling directory such as out2 from matching a target
        // named out.
        String rootPath = new File(locationPath).getCanonicalPath() + File.separator;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File dir = new File(locationPath + File.separator + szName);
                // 跳过解压目标目录之外的条目
                if (!dir.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                dir.mkdirs();
            } else {
                File file = new File(locationPath + File.separator + szName);
                // 跳过解压目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                // Create the parent directories, since the archive may not list them as separate entries.
                file.getParentFile().mkdirs();
                // If a file with the same name already exists, the output stream truncates it and
                // its contents are overwritten.
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // 读取（字节）字节到缓冲区
                    int len = -1;
                    // 设置缓冲区的大小
                    byte[] buffer = new byte[10 * 1024];
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive, so each file receives only its own bytes.
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                } finally {
                    fos.close();
                }
            }
        }
        } finally {
            inZip.close();
        }
    }
}
