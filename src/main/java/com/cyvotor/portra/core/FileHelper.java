/*
 * Static file helpers: write a string or bytes to a file, delete a tree, copy a file, and extract
 * zip archives. The wrappers unzip(String, String) and assetDirUnzip open a source, pass it to the
 * stream-based unzip, and on an IOException delete the whole target directory. unzip(String,
 * String) also deletes the zip file in every case. All of them report failure as false, except the
 * stream unzip, which rethrows.
 */
package com.cyvotor.portra.core;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {
    public static boolean writeToFile(File file, String data) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // OutputStreamWriter without a charset encodes with the platform default charset.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
                outputStreamWriter.write(data);
                outputStreamWriter.flush();
                if (fos != null) {
                    fos.close();
                }
                // Returns true only after write and flush both finish; any exception along the way
                // ends in false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                fos.close();
            }
        } catch (IOException e) {
        }
        return false;
    }

    public static boolean writeToFile(File file, byte[] data) {
        try {
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // The whole array goes through a BufferedOutputStream, and flush pushes it to the
                // file before close.
                fos.write(data);
                fos.flush();
                if (fos != null) {
                    fos.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if(fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    public static boolean deleteDir(File dir){
        // Children are deleted depth first and the directory last. The result reflects only that
        // last delete, so a child that could not be removed makes it false, and a missing dir
        // gives false.
        if(dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String file : children) {
                    File childDir = new File(dir, file);
                    if (childDir.isDirectory()) {
                        FileHelper.deleteDir(childDir);
                    } else {
                        childDir.delete();
                    }
                }
            }
        }
        return dir.delete();
    }

    public static boolean copyFile(File src, File dest) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);
            try {
                // Copies in 1024-byte chunks until read returns -1 at the end of the source.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The finally closes both streams even when copying throws, and the catch then
                // returns false.
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Extracts every entry under targetPath. Returns true once the entries run out; a failed entry
     * throws.
     */
    public static boolean unzip(InputStream inputStream, String targetPath) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
        // The outer loop never repeats: one pass either returns true or throws.
        while (true) {
            try {
                ZipEntry item = null;
                while ((item = zis.getNextEntry()) != null) {
                    // The entry name is appended to the target: target "/data/x" with entry
                    // "img/a.png" gives "/data/x/img/a.png".
                    File outputPath = new File(targetPath + File.separator + item.getName());
                    // skip entries whose path leads outside the target directory
                    if (!outputPath.getCanonicalPath().startsWith(new File(targetPath).getCanonicalPath() + File.separator)) {
                        // With the separator appended, "../y" resolves to "/data/y" and is
                        // skipped. A sibling "/data/xy" does not pass for "/data/x/", and an entry
                        // that resolves to the target itself is skipped too.
                        continue;
                    }
                    // Paths that already exist are left untouched and the entry's data is skipped,
                    // so extracting again does not overwrite.
                    if (!outputPath.exists()) {
                        if (item.isDirectory()) {
                            outputPath.mkdirs();
                        } else {
                            byte[] buf = new byte[4096];
                            int len;
                            // A file entry is written straight to outputPath, so its parent
                            // directory must already exist; otherwise FileOutputStream throws and
                            // extraction ends.
                            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputPath), 4096);
                            try {
                                // read returns -1 at the end of the current entry, not of the
                                // archive, so each file gets only its own bytes.
                                while ((len = zis.read(buf, 0, 4096)) != -1) {
                                    os.write(buf, 0, len);
                                }
                                os.flush();
                            } finally {
                                os.close();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // a failed entry ends the extraction; the callers remove the partly filled target
                ex.printStackTrace();
                zis.close();
                throw ex;
            }
            if (zis != null) {
                zis.close();
            }
            return true;
        }
    }

    /**
     * On an IOException the partly filled target directory is removed, and false is returned.
     */
    public static boolean unzip(String zippedFilePath, String targetPath) {
        try {
            return unzip(new FileInputStream(zippedFilePath), targetPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileHelper.deleteDir(new File(targetPath));
        } catch (IOException e) {
            e.printStackTrace();
            FileHelper.deleteDir(new File(targetPath));
        } finally {
            // Runs on success and on failure, so the zip file is consumed either way.
            new File(zippedFilePath).delete();
        }
        return false;
    }

    /**
     * assetPath is relative to the assets root; unlike the file variant, no source is deleted.
     */
    public static boolean assetDirUnzip(AssetManager assets, String assetPath, String targetPath) {
        try {
            return unzip(assets.open(assetPath), targetPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileHelper.deleteDir(new File(targetPath));
        } catch (IOException e) {
            e.printStackTrace();
            FileHelper.deleteDir(new File(targetPath));
        }
        return false;
    }
}
