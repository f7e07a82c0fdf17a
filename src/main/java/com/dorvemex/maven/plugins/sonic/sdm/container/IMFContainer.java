/*
 * Read accessors for a Microflow Engine container data object, plus two methods that return its
 * content as an Xpp3Dom tree under a plain root element.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container;

import com.dorvemex.maven.plugins.sonic.sdo.IDataObjectInstance;

import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Interface for Microflow Engine container
 * 
 *
 */
public interface IMFContainer extends IDataObjectInstance {
    String getContainerParameterSet();

    String getLogDirectory();

    String getName();

    String getSegment();

    boolean isBootContainer();

    boolean isClone();

    Xpp3Dom removeNamespaces();

    Xpp3Dom removeNamespaces8();
}
