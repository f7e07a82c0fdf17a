/*
 * Declares lookup of container settings in two separate groups, ESB and Microflow (MF). For each
 * group it exposes the full set of settings, a default setting, a default-includes flag, and a key
 * match that returns Properties keyed by container name.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Interface for Container mapping in factory business data
 * 
 *
 */
public interface IContainerMap {

    String ROLE = IContainerMap.class.getName();

    boolean isUseESBDefaultIncludes();

    boolean isUseMFDefaultIncludes();

    IContainerSetting getDefaultESBContainerSetting();

    IContainerSetting getDefaultMFContainerSetting();

    Map<String, Properties> matchESBContainerSettings(String _key);

    Map<String, Properties> matchMFContainerSettings(String _key);

    Set<IContainerSetting> getESBContainerSettings();

    Set<IContainerSetting> getMFContainerSettings();
}
