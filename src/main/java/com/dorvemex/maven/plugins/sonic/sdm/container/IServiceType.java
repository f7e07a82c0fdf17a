/*
 * Data object for a service type whose class-loading section holds three classpath lists: one for
 * instances, one for the type and one for the container. The first two setters also take a
 * self-first flag.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container;

import com.dorvemex.maven.plugins.sonic.sdo.IDataObjectInstance;

import java.util.List;

/**
 * Interface for Service type
 * 
 *
 */
public interface IServiceType extends IDataObjectInstance {
    void setInstanceClasspath(List<String> _classPath, boolean _selfFirst);

    void setTypeClasspath(List<String> _classPath, boolean _selfFirst);

    void setContainerClasspath(List<String> _classPath);

    List<String> getInstanceClasspath();

    List<String> getTypeClasspath();

    List<String> getContainerClasspath();
}
