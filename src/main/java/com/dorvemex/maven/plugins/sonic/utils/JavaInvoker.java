/*
 * Builds a command line for the java launcher of the running JVM, taken from java.home/bin, and
 * starts it as a child process. The arguments come in a fixed order: -D system properties,
 * --patch-module pairs, -classpath, the main class, then the program arguments. Each optional
 * collection is created on its first add, so an invoker that never had one adds none of those
 * options. invoke returns right after the process starts; it neither waits for the child nor
 * exposes its exit status.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Helper class to invoke external java applications
 * 
 * Puts together a java commandline, fills it with all provided program arguments and launches the application as
 * separated process.
 */
public class JavaInvoker
{
    private String mainClass = null;
    private String workDir = null;
    private Properties jvmProps = null;
    private List<String> classPath = null;
    private List<String> arguments = null;
    /**
     * Keyed by module name, so adding the same module twice keeps only the last jar path.
     */
    private Map<String, String> patchedModules=null;

    public JavaInvoker(String _mainClass)
    {
        setMainClass(_mainClass);
    }

    public final void setMainClass(String _mainClass)
    {
        mainClass = _mainClass;
    }

    public final void addToClassPath(String _path)
    {
        if (classPath == null)
        {
            classPath = new ArrayList<String>();
        }
        classPath.add(_path);
    }

    public final void addToPatchedModules(String moduleName, String jarPath){
    	if(patchedModules==null){
    		patchedModules = new HashMap<String, String>();
    	}
    	patchedModules.put(moduleName, jarPath);
    }
    
    public final void setProperty(String _key, String _value)
    {
        if (jvmProps == null)
        {
            jvmProps = new Properties();
        }
        jvmProps.setProperty(_key, _value);
    }

    public final void addArgument(String _arg)
    {
        if (arguments == null)
        {
            arguments = new ArrayList<String>();
        }
        arguments.add(_arg);
    }

    public final void setWorkingDir(String _dir)
    {
        workDir = _dir;
    }

    /**
     * Falls back to the user.dir of this JVM, read at the time invoke runs.
     */
    protected final String getWorkdir()
    {
        if (workDir != null)
        {
            return workDir;
        }
        return System.getProperty("user.dir");
    }

    public final void invoke() throws IOException
    {
        List<String> cmd = new ArrayList<String>();
        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        String javaExe = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

        if (isWindows)
        {
            javaExe = javaExe + ".exe";
        }

        cmd.add(javaExe);

        if (jvmProps != null)
        {
            // Properties iterates in hash order, so the -D options do not follow the order of the
            // setProperty calls.
            for (Iterator it = jvmProps.keySet().iterator(); it.hasNext();)
            {
                String key = (String) it.next();
                String value = jvmProps.getProperty(key);
                // Each option is a single list element given straight to ProcessBuilder, so a
                // value containing spaces is not split by any shell.
                cmd.add("-D" + key + "=" + value);
            }
        }
        
        if ((patchedModules != null) && (patchedModules.isEmpty() == false))
        {
        	for (Map.Entry<String, String> entry : patchedModules.entrySet())
        	{
        		cmd.add("--patch-module");
        		cmd.add(entry.getKey() + "=" + entry.getValue());
        	}
        }

        String cp = assembleClasspath(classPath);
        if (cp != null)
        {
            cmd.add("-classpath");
            cmd.add(cp);
        }

        // mainClass must be non-null, since ProcessBuilder.start rejects a null command element.
        cmd.add(mainClass);
        if (arguments != null)
        {
            cmd.addAll(arguments);
        }

        ProcessBuilder process = new ProcessBuilder(cmd);
        process.directory(new File(getWorkdir()));
        // Stderr is merged into stdout, which goes to this process's own output, so a full pipe
        // never blocks the child.
        process.redirectErrorStream(true);
        process.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        // The returned Process is discarded.
        process.start();
    }

    /**
     * Joins the elements with File.pathSeparator; for example a.jar and b.jar give a.jar:b.jar on
     * Linux and a.jar;b.jar on Windows. It returns null for a null or empty list, and also when
     * every element is an empty string, so invoke then adds no -classpath option.
     */
    private String assembleClasspath(List<String> _cpElements)
    {
        StringBuffer result = new StringBuffer();

        if (_cpElements != null)
        {
            for (Iterator<String> it = _cpElements.iterator(); it.hasNext();)
            {
                String cpElem = it.next();
                if (result.length() > 0)
                {
                    result.append(File.pathSeparator);
                }
                result.append(cpElem);
            }
        }

        if (result.length() > 0)
        {
            return result.toString();
        }
        else
        {
            return null;
        }
    }

}
