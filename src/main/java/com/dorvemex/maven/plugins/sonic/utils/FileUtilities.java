/*
 * Static helpers built on DirectoryScanner and FileUtils. getFileList is the shared scanner: it
 * returns paths relative to a base directory, and deleteFilesInDir and copyFiles act on its
 * result. A missing base directory gives an empty list, or makes the other methods return without
 * doing anything. writeFile and readFile move whole byte arrays to and from a single file.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.plexus.util.DirectoryScanner;
import org.codehaus.plexus.util.FileUtils;

/**
 * Some convinience methods for file handling
 */
public class FileUtilities
{

    public static void deleteFilesInDir(final String _baseDir, final String _includes, final String _excludes) 
    {
        File dir = new File(_baseDir);
        // A missing path is never a directory, so this returns only when the path does not exist.
        if (!dir.exists() && !dir.isDirectory())
        {
            return;
        }

        for (String file : getFileList(_baseDir, _includes, _excludes))
        {
            // The boolean result of delete is ignored, so files that cannot be removed stay
            // without any report; directories themselves are never deleted.
            new File(_baseDir, file).delete();
        }
    }

    public static void copyFiles(String _baseDir, String _targetBase) throws Exception
    {
        copyFiles(_baseDir, _targetBase, null, null, null, false);
    }

    /**
     * _targetDirs is a comma-separated list of subdirectories under _targetBase, and each one
     * receives a full copy; null means _targetBase itself. _includes and _excludes follow
     * getFileList.
     */
    public static void copyFiles(String _baseDir, String _targetBase, String _includes, String _excludes, String _targetDirs, boolean _flatten) throws Exception
    {
        File dir = new File(_baseDir);
        if (!dir.exists() && !dir.isDirectory())
        {
            return;
        }
        File targetBaseDir = new File(_targetBase);
        String[] targetDirList = null;
        if (_targetDirs == null)
        {
            targetDirList = new String[] { "" };
        }
        else
        {
            targetDirList = _targetDirs.split(",");
        }

        File srcFile = null;
        File destFile = null;

        for (String targetDirName : targetDirList)
        {
            File targetDir = new File(targetBaseDir, targetDirName);

            // The source directory is rescanned for each target directory.
            String[] files = getFileList(_baseDir, _includes, _excludes);
            // A target directory whose path contains "classes" is created even when no file
            // matches.
            if ((files.length > 0) || (targetDir.getPath().contains("classes")))
            {
                targetDir.mkdirs();
                for (String file : files)
                {
                    srcFile = new File(_baseDir, file);

                    if(_flatten)
                    {
                        // Flattening keeps only the file name, so a.txt files from two
                        // subdirectories collide and the later copy overwrites the earlier one.
                        destFile = new File(targetDir, srcFile.getName());
                    }
                    else
                    {
                        destFile = new File(targetDir, file);
                        destFile.getParentFile().mkdirs();
                    }

                    try
                    {
                        FileUtils.copyFile(srcFile, destFile);
                    }
                    catch (IOException ioe)
                    {
                        // The first failed copy aborts all remaining copies, including those for
                        // later target directories.
                        throw new Exception("Error copying [" + srcFile + "->" + destFile + "]", ioe);
                    }

                }
            }
        }
    }

    public static String[] getFileList(final String _baseDir, final String _includes, final String _excludes)
    {
        String[] result = new String[0];

        if (!(new File(_baseDir).exists()))
        {
            return result;
        }

        try
        {
            DirectoryScanner scanner = new DirectoryScanner();
            scanner.setBasedir(_baseDir);
            scanner.addDefaultExcludes();

            if (_includes != null)
            {
                scanner.setIncludes(_includes.split(","));
            }
            else
            {
                scanner.setIncludes(new String[] { "**/*" });
            }

            if (_excludes != null)
            {
                // setExcludes replaces the exclude list, so the default excludes are copied in
                // here to keep them next to the caller's patterns.
                List<String> excludeList = new ArrayList<String>();
                for (String exclude : DirectoryScanner.DEFAULTEXCLUDES)
                {
                    excludeList.add(exclude);
                }
                for (String exclude : _excludes.split(","))
                {
                    excludeList.add(exclude);
                }
                scanner.setExcludes(excludeList.toArray(new String[excludeList.size()]));
            }
            else
            {
                scanner.addDefaultExcludes();
            }

            scanner.scan();

            // The paths are relative to _baseDir and use the platform separator, for example
            // sub\a.jar on Windows.
            result = scanner.getIncludedFiles();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeFile(byte[] _content, String _fileName)
    {
        File outputFile = new File(_fileName);
        
        // Parent folders are created first; a plain file name lies in the working directory.
        outputFile.getAbsoluteFile().getParentFile().mkdirs();

        writeFile(_content, outputFile);
    }

    /**
     * Write failures are thrown as UncheckedIOException.
     */
    public static void writeFile(byte[] _content, File _file)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(_file);
            fos.write(_content);
            // A failure in this close is reported as UncheckedIOException; the second close in
            // finally then swallows any error of its own.
            fos.close();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Could not write " + _file, e);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException e)
            {

            }
        }
    }

    /**
     * Opens the file, allocates a buffer of file.length() bytes and fills it completely; readFully
     * throws EOFException if the file shrinks before it is fully read.
     */
    public static byte[] readFile(String _fileName) throws IOException
    {
        FileInputStream fis = null;
        File file = new File(_fileName);

        fis = new FileInputStream(file);
        // The buffer is filled completely, and files over 2 GB do not fit the int length.
        byte[] fileContents = new byte[(int) file.length()];
        try
        {
            new DataInputStream(fis).readFully(fileContents);
        }
        finally
        {
            fis.close();
        }

        return fileContents;
    }
}
