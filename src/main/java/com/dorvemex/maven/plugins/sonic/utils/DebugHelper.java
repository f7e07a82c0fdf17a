/*
 * Prints a class loader and each of its parents to standard output for debugging; only
 * URLClassLoader instances list their URLs, and any other loader type prints just its class name.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import java.net.URL;
import java.net.URLClassLoader;

public class DebugHelper
{
    /**
     * Walks up the parent chain recursively, printing each loader's class name and URLs.
     */
    public static void displayClasspath(ClassLoader _classLoader)
    {
        ClassLoader cLoader = _classLoader;
        
        System.out.println("ClassLoader: " + _classLoader.getClass().getName());
        
        // Loaders that are not URLClassLoader instances, such as the application loader on Java 9
        // and later, show no URL lines here.
        if (cLoader instanceof URLClassLoader)
        {
            URLClassLoader urlLoader = (URLClassLoader)cLoader;
            
            for (URL url: urlLoader.getURLs())
            {
                System.out.println(">>>> Debug : " + url.toString());
            }
        }
        
        ClassLoader parent = _classLoader.getParent();
        if (parent != null)
        {
            displayClasspath(parent);
        }
    }
}
