/*
 * Turns an image URL into a file name and fetches the image into that file.
 * getNetImageSaveFileName gives the MD5 of the URL as lowercase hex. downloadNetImage joins that
 * name with the object's save directory. If the file already exists, it calls afterDownloading and
 * stops; otherwise it creates the file with createFile and streams an HTTP GET into it. After a
 * fetch, downloadNetImage itself never calls afterDownloading, so reporting is left to its caller.
 */
package com.renvavo.zhima.common.netimages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class NetImageUtils {

    public static String getNetImageSaveFileName(String url) {
        String result = null;

        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");// Md5加密算法
        } catch (Exception e) {
            // Without an MD5 implementation the name is null.
            return result;
        }

        // The cast keeps only the low 8 bits of each char, so characters above 0xFF hash the same
        // as the Latin-1 characters sharing those bits.
        char chars[] = url.toCharArray();
        byte bytes[] = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        byte md[] = messagedigest.digest(bytes);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md.length; i++) {
            // Masking turns a negative byte into 0..255, and values below 16 get a leading zero,
            // e.g. 0x0a becomes "0a" rather than "a", so the 16 digest bytes always give 32
            // characters.
            int val = ((int) md[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        result = hexValue.toString();
        return result;
    }

    public static void downloadNetImage(final NetImageObj netImageObj) {
        if (netImageObj != null) {
            File file = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            boolean downloaded = false;
            // The path must match the one NetImageObj checks in afterDownloading, since both build
            // it from the same directory and name.
            file = new File(netImageObj.getSaveDir(), netImageObj.getSaveFileName());
            if (file.exists()) {
                netImageObj.afterDownloading();
                return;
            }
            // When the file cannot be created the method returns without any callback.
            if (!createFile(file)) {
                return;
            }

            try {
                URL url = new URL(netImageObj.getImgDownloadUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect phase has a 6000 ms limit; reads have no timeout set here.
                connection.setConnectTimeout(6000);
                connection.setRequestMethod("GET");
                // Only HTTP 200 writes a body; any other code or an error removes the created file.
                if (connection.getResponseCode() == 200) {
                    fileOutputStream = new FileOutputStream(file);
                    inputStream = connection.getInputStream();
                    byte buffer[] = new byte[3072];
                    int temp = 0;
                    while ((temp = inputStream.read(buffer)) != -1) {
                        // Only the temp bytes actually read are written, because the last read may
                        // fill the 3072-byte buffer only partly.
                        fileOutputStream.write(buffer, 0, temp);
                    }
                    fileOutputStream.flush();
                    // Set only after the whole body is copied and flushed, so an exception
                    // mid-stream leaves the flag false.
                    downloaded = true;
                }
            } catch (Exception e) {
            } finally {
                // 关闭流
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    } finally {
                        // Nested in finally so the output stream is closed even when closing the
                        // input stream throws.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // A file left empty by a non-200 reply or cut short by an error is removed, so a
                // later call will not mistake it for a cached image.
                if (!downloaded) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns true when the file exists or was just created. It returns false when the parent
     * directories cannot be made or createNewFile fails or throws.
     */
    public static boolean createFile(File file) {
        boolean result = false;
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent.exists()) {
                try {
                    result = file.createNewFile();
                } catch (IOException e) {
                }
            } else {
                if (parent.mkdirs()) {
                    try {
                        result = file.createNewFile();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            result = true;
        }
        return result;
    }

}
