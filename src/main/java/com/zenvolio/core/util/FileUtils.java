/*
 * Copies a file byte for byte to a new path, creating the destination's directories first.
 */
package com.zenvolio.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Returns false when the source is missing, when both paths are equal as strings, or on an
     * IOException, and true once the whole file is written. newPath must contain File.separator;
     * otherwise lastIndexOf gives -1 and substring(0, -1) throws.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean b = false;
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return false;
        } else if (newPath.equals(oldPath)) {
            return false;
        } else {
            int idx = newPath.lastIndexOf(File.separator);
            File file = new File(newPath.substring(0, idx));
            file.mkdirs();
            File newFile = new File(newPath);
            try (FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream fs = new FileOutputStream(newFile)) {
                byte[] buffer = new byte[1024];
                int byteread = 0; //读取的字节数
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
}
