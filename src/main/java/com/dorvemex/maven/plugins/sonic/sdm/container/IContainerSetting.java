/*
 * Read-only view of one container's configuration: connection, segment, log and parameter-set
 * strings, messaging flags held as strings, boot and clone flags, an optional backup container
 * name, and the include patterns that decide which keys select this container.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container;

import java.util.List;

/**
 * Contains all necessary information for ESB container
 * 
 *
 */
public interface IContainerSetting {

    String ROLE = IContainerSetting.class.getName();

    String getBusConnection();

    String getSegment();

    String getLogDirectory();

    String getContainerParameterSet();

    String getRoutingHttpConnection();

    String getEnablePayloadCapture();

    String getUseForLookingGlass();

    String getUseIntraContainerMessaging();

    String getName();

    String getBackupContainer();
    
    boolean isBootContainer();

    List<IIncludePattern> getIncludes();
    
    boolean isClone();
}
