/*
 * Static file helpers. unzip extracts an archive into a directory. It skips entries that would
 * land outside that directory and decodes entry names through resolveEntryFile. The other methods
 * stand alone: they format byte counts for display, delete trees, map a book extension to a format
 * code, copy a stream to a file and open a file with another app through a VIEW intent.
 */
package com.fenneLin.file;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.fenneLin.utils.FileNameParser;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    /**
     * Returns 0 whenever it returns; failures surface as IOException. Directory entries are made
     * at dir joined to the entry name with no separator added, so dir is expected to end with one.
     * They use mkdir, which creates only the last level. File entries get their parent folders
     * from resolveEntryFile.
     */
    public static int unzip(File file, String dir) throws IOException {
        ZipFile zipFile = new ZipFile(file);
        try {
        Enumeration entries = zipFile.entries();
        byte[] buffer = new byte[1024];
        // entries that would resolve outside the target directory are skipped
        String rootPath = new File(dir).getCanonicalPath() + File.separator;
        while (entries.hasMoreElements()) {
            int n;
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            if (!new File(dir, zipEntry.getName()).getCanonicalPath().startsWith(rootPath)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                String name = new StringBuilder(String.valueOf(dir)).append(zipEntry.getName()).toString();
                // Same ISO-8859-1 to GB2312 re-decoding that resolveEntryFile applies to file
                // entries.
                new File(new String(name.getBytes("8859_1"), "GB2312")).mkdir();
            } else {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(resolveEntryFile(dir, zipEntry.getName())));
                InputStream in = null;
                try {
                in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                while (true) {
                    n = in.read(buffer, 0, 1024);
                    if (n == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, n);
                }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        bufferedOutputStream.close();
                    }
                }
            }
        }
        } finally {
            // Closes the archive even when an entry throws partway through.
            zipFile.close();
        }
        return 0;
    }

    // entry names are re-decoded from ISO-8859-1 bytes as GB2312
    private static File resolveEntryFile(String dir, String name) {
        // Splits the name on "/", builds a chain of directories under dir from every segment but
        // the last and creates them with mkdirs. It returns the file for the last segment.
        // Example: "a/b/c.txt" with dir "/out" creates "/out/a/b" and returns "/out/a/b/c.txt". A
        // name with no "/" puts the file straight in dir, which is created if missing. If a
        // segment cannot be re-decoded, the raw segment is used.
        String[] entrys = name.split("/");
        String nameTmp;
        File entryFile;
        File tmp;
        if (entrys.length > 1) {
            File tmp2 = new File(dir);
            int i = 0;
            // tmp holds the directory built so far, and the loop stops before the last segment, so
            // tmp ends as the parent of the returned file.
            while (true) {
                tmp = tmp2;
                if (i >= entrys.length - 1) {
                    break;
                }
                nameTmp = entrys[i];
                try {
                    nameTmp = new String(nameTmp.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                entryFile = new File(tmp2, nameTmp);
                i++;
                tmp2 = entryFile;
            }
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            nameTmp = entrys[entrys.length - 1];
            try {
                nameTmp = new String(nameTmp.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            entryFile = new File(tmp, nameTmp);
            return entryFile;
        }
        entryFile = new File(dir);
        if (!entryFile.exists()) {
            entryFile.mkdirs();
        }
        nameTmp = entrys[0];
        try {
            nameTmp = new String(nameTmp.getBytes("8859_1"), "GB2312");
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        tmp = new File(entryFile, nameTmp);
        return tmp;
    }

    /**
     * Divides by 1024 up to four times, picking B, KB, MB, GB or TB, and rounds to two places half
     * up (setScale mode 4). For example 1536 gives 1.5, so "1.50KB", and 1048576 gives 1024 KB,
     * divided again to "1.00MB". Sizes below 1024, negatives included, print as a whole number
     * with "B", for example "500B". Values of 1024 TB or more stay in TB.
     */
    public static String formatSize(long sz) {
        int idx = 0;
        StringBuilder strValue;
        if (sz >= 1024) {
            double value = (((double) sz) * 1.0d) / 1024.0d;
            if (value >= 1024.0d) {
                value /= 1024.0d;
                if (value >= 1024.0d) {
                    value /= 1024.0d;
                    if (value >= 1024.0d) {
                        value /= 1024.0d;
                        idx = 4;
                    } else {
                        idx = 3;
                    }
                } else {
                    idx = 2;
                }
            } else {
                idx = 1;
            }
            strValue = new StringBuilder(new BigDecimal(value).setScale(2, 4).toString());
        } else {
            strValue = new StringBuilder();
            strValue.append(sz);
        }
        if (idx == 0) {
            strValue.append("B");
        } else if (idx == 1) {
            strValue.append("KB");
        } else if (idx == 2) {
            strValue.append("MB");
        } else if (idx == 3) {
            strValue.append("GB");
        } else {
            strValue.append("TB");
        }
        return strValue.toString();
    }

    /**
     * Returns true when listFiles gives null, as for a missing path or a plain file. It counts the
     * children removed and reports success only if every one went. With deleteDir false,
     * subdirectories are emptied but kept, and an emptied subdirectory still counts as a success.
     * With deleteDir true, the directory itself is deleted once it is empty, an already empty
     * directory included.
     */
    public static boolean deleteRecursively(File file, boolean deleteDir) {
        File[] contents = file.listFiles();
        if (contents != null) {
            int deleteSnum = 0;
            int len = contents.length;
            boolean b = false;
            for (File f : contents) {
                if (f.isFile()) {
                    b = f.delete();
                } else if (f.isDirectory()) {
                    b = deleteRecursively(f, deleteDir);
                }
                if (b) {
                    deleteSnum++;
                }
            }
            boolean delete = deleteSnum == len;
            if (!delete || !deleteDir) {
                return delete;
            }
            delete = file.delete();
            return delete;
        }
        return true;
    }

    /**
     * Returns false for a missing path or a path that is not a directory.
     */
    public static boolean deleteDirectory(String deletePath) {
        File file = new File(deletePath);
        if (file.isDirectory()) {
            return deleteRecursively(file, true);
        }
        return false;
    }

    /**
     * A blank path returns false without touching the filesystem.
     */
    public static boolean deleteFile(String deletePath) {
        if (StringUtil.isBlank(deletePath)) {
            return false;
        }
        return new File(deletePath).delete();
    }

    /**
     * Maps the text after the last dot, ignoring case, to a code: umd 0, epub 3, ibe 4, and 2 for
     * anything else or no dot. For example "Book.EPUB" gives 3. "/a.b/file" gives 2, because the
     * last dot sits in a directory name and the text after it is "b/file".
     */
    public static int getBookFormat(String sourcePath) {
        int type;
        int postfixPos = sourcePath.lastIndexOf('.');
        if (postfixPos == -1) {
            type = 2;
        } else {
            type = 2;
            String ext = sourcePath.substring(postfixPos + 1);
            if (ext.compareToIgnoreCase("umd") == 0) {
                type = 0;
            } else if (ext.compareToIgnoreCase("epub") == 0) {
                type = 3;
            } else if (ext.compareToIgnoreCase("ibe") == 0) {
                type = 4;
            }
        }
        return type;
    }

    /**
     * Copies until the stream ends and returns true; any exception while opening, reading, writing
     * or closing returns false. The input stream is left open for the caller to close.
     */
    public static boolean writeStreamToFile(InputStream in, String filePath) {
        boolean res = true;
        try {
            int readed;
            byte[] buf = new byte[8196];
            FileOutputStream out = new FileOutputStream(filePath);
            try {
            while (true) {
                readed = in.read(buf);
                if (readed != -1) {
                    out.write(buf, 0, readed);
                } else {
                    // Returning from inside the try still runs the finally, so the file is closed
                    // before the result is returned.
                    return res;
                }
            }
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    /**
     * Looks up a MIME type from the file extension; if there is none, nothing is started and false
     * is returned.
     */
    public static boolean openWithExternalApp(String filePath) {
        boolean opened = false;
        File file = new File(filePath);
        String ext = new FileNameParser(filePath).Ext();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType != null) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the activity is
                // started from the application context rather than an activity.
                intent.addFlags(268435456);
                intent.setDataAndType(Uri.fromFile(file), mimeType);
                PluginUtilImpl.getInstance().getApplicationContext().startActivity(intent);
                opened = true;
            } catch (Exception ex) {
                Tracer.Info("No Default 3rd App found");
            }
        }
        return opened;
    }
}
