/*
 * Extracts every entry of a zip file into a target directory, creating that directory and each
 * entry's parent folders as needed. doUnzipAction streams each entry through a 1024-byte buffer,
 * and createSubDirectory derives the folders from the entry name. Any failure is printed and
 * rethrown as a RuntimeException, and files already written stay in place.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.codehaus.plexus.util.IOUtil;

public class ZipUtilities {
    public static void doUnzipAction(String _filename, String _unzipDir) {
        
        // The size in bytes of the read buffer.
        int bufferSize = 1024;
        FileOutputStream dest = null;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(
                    new BufferedInputStream(
                            new FileInputStream(new File(_filename))));
            ZipEntry entry;
            new File(_unzipDir).mkdirs();
            // The canonical form resolves .. and links, so each entry's canonical path can be
            // compared with it by prefix.
            String baseDir = new File(_unzipDir).getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                byte[] data = new byte[bufferSize];
                String targetFile = _unzipDir + "/" + entry.getName();
                // Reject entries that would be written outside the target directory
                String targetPath = new File(targetFile).getCanonicalPath();
                // The separator suffix keeps a sibling from passing as inside: with base /tmp/out,
                // the path /tmp/out2/x starts with /tmp/out but not with /tmp/out/.
                if (!targetPath.equals(baseDir) && !targetPath.startsWith(baseDir + File.separator)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                // Folders are created before the output file is opened; for a directory entry such
                // as a/b/ the name is cut at its trailing slash, which still creates a/b itself.
                createSubDirectory(_unzipDir, entry);
                if (!entry.isDirectory()) {
                    dest = new FileOutputStream(targetFile);
                    int count;
                    while ((count = zis.read(data, 0, bufferSize)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
                // Cleared after each entry so the finally block closes only a stream left open by
                // a failure.
                dest = null;
            }
            zis.close();
            
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // A failed extraction still closes the archive and the entry being written.
            IOUtil.close(dest);
            IOUtil.close(zis);
        }
        
    }
    
    private static void createSubDirectory(String _unzipDir, ZipEntry _entry) {
        String fileDir;
        String name = _entry.getName();
        // indexOf > 0 requires a separator after the first character, so a name such as /x creates
        // no folder; backslash is checked first, so a name containing both separators is cut at
        // its last backslash.
        if (name.indexOf("\\") > 0) {
            fileDir = name.substring(0, name.lastIndexOf("\\"));
        } else if (name.indexOf("/") > 0) {
            fileDir = name.substring(0, name.lastIndexOf("/"));
        } else {
            // There is no dir needed to be created.
            return;
        }
        
        File newdir = new File(_unzipDir + File.separator + fileDir);
        if (!newdir.exists()) {
            newdir.mkdirs();
        }
    }
}
