package com.dorvemex.maven.plugins.sonic.sdm.container;

import java.util.Properties;

/**
 * Interface for highest abstraction of matching patterns.
 * 
 *
 */
public interface IIncludePattern {

    /**
     * Lookup key for this component, the fully qualified interface name.
     */
    String ROLE = IIncludePattern.class.getName();
    
    String getPattern();

    /**
     * Extra properties copied into the match result for this pattern.
     */
    Properties getIncludeProperties();
}
