/*
 * Data object for an ESB container that has a name and collects service entries. Each
 * addServiceInstance call adds one entry with its listeners, an optional reference, a startup
 * priority, a concurrency count and an inline flag.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container;

import com.dorvemex.maven.plugins.sonic.sdo.IDataObjectInstance;

/**
 * Interface for ESB container
 * 
 *
 */
public interface IESBContainer extends IDataObjectInstance {
    void setName(String nameInclude);
    String getName();
    void addServiceInstance(String serviceName,
                            String listeners,
                            String reference,
                            int startupPrio,
                            int concurrentCalls,
                            boolean inLine);
}
