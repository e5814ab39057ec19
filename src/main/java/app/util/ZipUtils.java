/*
 * Extracts a zip archive entry by entry into a target directory, skipping any entry whose name has
 * a ".." segment as checked by isUnsafeEntryName. unzip prints and skips an entry that fails and
 * goes on with the rest. unzipAndReport stops at the first failure and returns false, and returns
 * true only after every entry was read. Both stream each file through a 4096-byte buffer and
 * overwrite files already present.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压缩工具
 */
public class ZipUtils {


    /**
     * 解压zip文件
     */
    public static void unzip(String zipFilePath, String targetDir) {

        try {

            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {

                try {

                    //定义输入input和输出目标
                    byte[] buffer = new byte[4096];
                    String fileName = ze.getName();
                    if (isUnsafeEntryName(fileName)) {
                        continue;
                    }
                    // The name is appended to targetDir as text, so targetDir must end with a
                    // separator. "/sdcard/out/" + "a/b.txt" gives /sdcard/out/a/b.txt, but without
                    // the slash it gives /sdcard/outa/b.txt.
                    File file = new File(targetDir + fileName);

                    //创建文件夹
                    if (ze.isDirectory()) {

                        // mkdirs also creates any missing parent folders, so nested folders work.
                        file.mkdirs();
                        continue;
                    }

                    File parent = file.getParentFile();
                    if (parent != null) {
                        // Parent folders are made here too, because an archive may list a file
                        // without a separate entry for its folder.
                        parent.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
                    try {
                        int read = 0;
                        // read returns −1 at the end of the current entry, not of the archive, so
                        // the loop copies exactly one file.
                        while ((read = zis.read(buffer, 0, 4096)) != -1) {

                            bos.write(buffer, 0, read);
                        }

                        bos.flush();
                    } finally {
                        bos.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解压缩，并返回boolean
     */
    public static boolean unzipAndReport(String zipFilePath, String targetDir) {

        try {

            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;

            try {
                while ((ze = zis.getNextEntry()) != null) {

                    byte[] buffer = new byte[4096];
                    String fileName = ze.getName();
                    if (isUnsafeEntryName(fileName)) {
                        continue;
                    }
                    File file = new File(targetDir + fileName);

                    if (ze.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }

                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);

                    try {
                        int read = 0;
                        while ((read = zis.read(buffer, 0, 4096)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }

                // Reached only once getNextEntry returns null, meaning every entry was processed.
                // The finally closes the stream on both paths.
                return true;
            } finally {
                zis.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 条目名含".."路径段时会写到目标目录之外
     */
    private static boolean isUnsafeEntryName(String name) {
        // Splits on both forward slash and backslash, so "a/../b" and "a\..\b" are rejected while
        // "a..b" is allowed.
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

}
