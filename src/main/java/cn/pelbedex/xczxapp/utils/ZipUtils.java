/*
 * Extracts zip archives into a target directory and checks that each entry's resolved path stays
 * under that directory before writing it. Both public methods stream entries one by one from a
 * ZipInputStream and copy each file in 4096-byte chunks. They differ in failure handling: unZip
 * logs a failing entry and carries on, while unZip2 stops at the first error and reports false.
 */
package cn.pelbedex.xczxapp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip压缩包解压的工具类
 */

public class ZipUtils {

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test;
     * throwing here makes the caller skip or abort the entry.
     */
    private static void checkInside(String targetDir, File entryF) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        // The trailing separator stops a sibling such as /data/outside/x from passing as inside
        // /data/out, which a plain prefix match would accept.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!entryF.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("zip entry is outside of the target dir: " + entryF);
        }
    }

    /**
     * 解压一个zip文件并将解压的文件存放到指定的文件夹
     * @param zipFile 需要被解压的zip文件的绝对路径
     * @param targetDir 解压后的文件的存放目录(解压后的文件的顶级目录不会出现用户选择的解压的文件名)
     */
    public static void unZip(String zipFile, String targetDir) {
        // 缓冲区
        int BUFFER = 4096;

        // Opening failures, such as a missing zipFile, land in the outer catch and nothing is
        // extracted.
        try (FileInputStream f = new FileInputStream(zipFile);
             BufferedInputStream bf = new BufferedInputStream(f);
             ZipInputStream zis = new ZipInputStream(bf)) {

            // 列出zip中的文件
            ZipEntry entry;
            while((entry = zis.getNextEntry()) != null) {
                // Per-entry guard: an entry that escapes targetDir or fails to write is logged and
                // the loop moves on to the next entry, so the caller cannot tell a partial result
                // from a full one.
                try {
                    Logcat.I("-------unzip----" + entry);
                    byte data[] = new byte[BUFFER];

                    // 获取文件名
                    String strEntry = entry.getName();
                    // The name is appended to targetDir without a separator, so targetDir must end
                    // with one: "/sdcard/a/" plus "b/c.txt" gives /sdcard/a/b/c.txt, while
                    // "/sdcard/a" gives /sdcard/ab/c.txt, which checkInside rejects.
                    File entryF = new File(targetDir + strEntry);
                    checkInside(targetDir, entryF);

                    // 如果entry是目录
                    if (entry.isDirectory()) {
                        Logcat.I("----entry为文件目录------" );
                        entryF.mkdirs();
                        continue;
                    }

                    // 将解压的文件以同样的文件名存入文件夹
                    File parent = entryF.getParentFile();
                    // Creates the missing folders for a file whose directory entry came later or
                    // is absent from the archive.
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(entryF);
                         BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER)) {
                        int count;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one file.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        //关闭输入输出流
                        dest.flush();
                        dest.close();
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            zis.close();
        } catch (Exception cwj) {
            cwj.printStackTrace();
            Logcat.I("------Exception 2------" + cwj.getMessage());
        }
    }

    /**
     * 解压一个zip文件并将解压的文件存放到指定的文件夹
     * @param zipFile 需要被解压的zip文件的绝对路径
     * @param targetDir 解压后的文件的存放目录(解压后的文件的顶级目录不会出现用户选择的解压的文件名)
     */
    public static boolean unZip2(String zipFile, String targetDir) {
        // 缓冲区
        int BUFFER = 4096;

        // Stays true unless an exception reaches the catch below; files written before a failure
        // remain on disk.
        boolean isok = true;
        try (FileInputStream f = new FileInputStream(zipFile);
             BufferedInputStream bf = new BufferedInputStream(f);
             ZipInputStream zis = new ZipInputStream(bf)) {

            // 列出zip中的文件
            ZipEntry entry;
            while((entry = zis.getNextEntry()) != null) {
                    Logcat.I("-------unzip----" + entry);
                    byte data[] = new byte[BUFFER];

                    // 获取文件名
                    String strEntry = entry.getName();
                    File entryF = new File(targetDir + strEntry);
                    // An entry outside targetDir throws here and ends the whole extraction with
                    // false.
                    checkInside(targetDir, entryF);

                    // 如果entry是目录
                    if (entry.isDirectory()) {
                        Logcat.I("----entry为文件目录------" );
                        // mkdir makes only the last folder level, and file entries get no parent
                        // folders created. Each directory entry must therefore come before the
                        // files inside it; otherwise opening the file fails and the result is
                        // false.
                        entryF.mkdir();
                        continue;
                    }

                    // 将解压的文件以同样的文件名存入文件夹
                    FileOutputStream fos = new FileOutputStream(entryF);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    //关闭输入输出流
                    dest.flush();
                    dest.close();
            }

            zis.close();
        } catch (Exception cwj) {
            cwj.printStackTrace();
            Logcat.I("------Exception------" + cwj.getMessage());
            isok = false;
        }
        return isok;
    }

}
