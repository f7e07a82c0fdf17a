/*
 * Compares the jars under baseDir/jar with what the xar archives under baseDir/xar declare or
 * package, and derives classpath URL lists from that. getServiceJarFiles parses each service type
 * artifact of every xar and caches its instance, type and container classpaths. The container
 * classpaths also go into a second cache that is filled in the same pass. getPackagedJarFiles
 * caches the archive paths of ESBResources artifacts. Each cache is filled once per instance, so
 * files added afterwards are not seen, and a xar that fails to parse is printed and skipped, which
 * leaves the lists partial.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.dorvemex.maven.plugins.sonic.sdm.container.IServiceType;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultServiceType;
import com.progress.sonic.utilities.esb.admin.XarAnalyzer;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.deploy.artifact.SonicFSArtifact;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DependencyAnalyzer
{
    private String baseDir = null;
    private List<String> serviceJarFiles = null;
    private List<String> serviceCtJarFiles = null;
    private List<String> packagedJarFiles = null;
    
    public DependencyAnalyzer(final String _baseDir)
    {
        baseDir = _baseDir;
        
    }
    
    public final String[] getDependencyJars()
    {
        return FileUtilities.getFileList (getJarDependencyDir(), "**/*.jar", null);
    }
        
    public final List<String> getServiceJarFiles()
    {
        // Both lists are created together here, so a null serviceCtJarFiles means this scan has
        // not run yet.
        if (serviceJarFiles == null)
        {
            serviceJarFiles = new ArrayList<String>();
            serviceCtJarFiles = new ArrayList<String>();
            
            String[] xarFiles = FileUtilities.getFileList (getXarDependencyDir(), "**/*.xar", null);
            for (String xarFile: xarFiles)
            {
                try
                {
                    XarAnalyzer analyzer = new XarAnalyzer(new File (getXarDependencyDir() + "/" + xarFile));
                    
                    for (IArtifact sTypeArtifact: analyzer.getArtifacts(ESBArtifact.SERVICE_TYPE))
                    {
                        IServiceType sType = new DefaultServiceType();
                        
                        byte[] bytes = analyzer.getContent (sTypeArtifact);
                        // The bytes are decoded, and re-encoded further down, with the platform
                        // default charset.
                        String temp = new String(bytes);
                        
                        // Only this exact text is rewritten; a selfFirst element written with
                        // whitespace or attributes passes through unchanged.
                        temp =  temp.replace("<xq:selfFirst/>", "<xq:selfFirst>false</xq:selfFirst>");                        
                        
                        sType.load (new ByteArrayInputStream (temp.getBytes()));
                        // Duplicates are kept, so a jar named by several service types appears
                        // several times.
                        serviceJarFiles.addAll(sType.getInstanceClasspath());
                        serviceJarFiles.addAll (sType.getTypeClasspath());
                        serviceJarFiles.addAll(sType.getContainerClasspath());
                        
                        serviceCtJarFiles.addAll(sType.getContainerClasspath());
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return serviceJarFiles;
    }
    
    public final List<String> getServiceCtJarFiles()
    {
        if (serviceCtJarFiles == null)
        {    
            getServiceJarFiles();
        }
        return serviceCtJarFiles;
    }
    
    public final List<String> getUnpackagedJarFiles()
    {
        List<String> result = new ArrayList<String>();
        
        for (String jarFile: getDependencyJars())
        {
            // Relative jar paths get backslashes turned into slashes, so lib\a.jar becomes
            // /SonicFS/ESBResources/lib/a.jar before it is compared with the archive paths.
            String toCompare = "/SonicFS/ESBResources/" + jarFile.replaceAll("\\\\", "/");
            if (!getPackagedJarFiles().contains(toCompare))
            {
                result.add(jarFile);
            }
        }
        
        return result;
    }
    
    public final List<String> getPackagedJarFiles()
    {
        if (packagedJarFiles == null)
        {
            packagedJarFiles = new ArrayList<String>();

            String[] xarFiles = FileUtilities.getFileList (getXarDependencyDir(), "**/*.xar", null);
            for (String xarFile: xarFiles)
            {
                XarAnalyzer analyzer = new XarAnalyzer(new File (getXarDependencyDir() + "/" + xarFile));
                
                try
                {
                    for (IArtifact jarFile: analyzer.getArtifacts (new SonicFSArtifact ("ESBResources/")))
                    {
                        packagedJarFiles.add (jarFile.getArchivePath());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return packagedJarFiles;
    }
    
    /**
     * Starts from a copy of the existing classpath, then adds sonicfs URLs for dependency jars
     * whose relative path matches the regex _cpPattern, skipping any already present. When
     * _ignoreServiceTypeDeps is true, it also skips jars that any service type declares. When it
     * is false, it then appends the service types' container classpath entries as well.
     * String.matches must match the whole string, so the pattern is a regex such as .*\.jar and
     * not a glob.
     */
    public final List<String> additionalContainerClassPath (final String _cpPattern, final List<String> _existingClasspath, final boolean _ignoreServiceTypeDeps)
    {
        List<String> result = new ArrayList<String>();
        
        if (_existingClasspath != null)
        {
            result.addAll(_existingClasspath);
        }
        
        for (String jarFile: getDependencyJars())
        {
            String jarURL = "sonicfs:///ESBResources/" + jarFile.replaceAll("\\\\", "/");
            if ((!_ignoreServiceTypeDeps || !getServiceJarFiles().contains(jarURL)) && !result.contains(jarURL))
            {
                // The raw relative path is matched, including subdirectories and, on Windows,
                // backslashes, so lib/a.jar needs a pattern like .*a\.jar and not a\.jar.
                if (jarFile.matches(_cpPattern))
                {
                    result.add(jarURL);
                }
            }
        }
        
        if (!_ignoreServiceTypeDeps)
        {
            for (String jarURL: getServiceCtJarFiles())
            {
                // Takes the text after the last slash as the file name; a URL with no slash gives
                // lastIndexOf -1, so the whole string is used.
                String jarFile = jarURL.substring (jarURL.lastIndexOf('/') + 1);
                
                if (jarFile.matches (_cpPattern))
                {
                    if (!result.contains(jarURL))
                    {
                        result.add(jarURL);
                    }
                }
            }
        }
        
        return result;
    }
    
    public final String getXarDependencyDir()
    {
        return baseDir + "/xar";
    }
    
    public final String getJarDependencyDir()
    {
        return baseDir + "/jar";
    }
}
