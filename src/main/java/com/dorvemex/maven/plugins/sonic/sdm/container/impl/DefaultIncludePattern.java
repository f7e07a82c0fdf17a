/*
 * Holds one include pattern: the regular-expression text, which is null unless given to the
 * constructor, and a Properties set that getIncludeProperties creates empty on first call and then
 * returns as the same live object.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container.impl;

import com.dorvemex.maven.plugins.sonic.sdm.container.IIncludePattern;

import java.util.Properties;

/**
 * Default implementation of IIncludePattern interface
 * 
 *
 */
public class DefaultIncludePattern implements IIncludePattern  {
    protected Properties includeProperties;

    protected String pattern;

    public DefaultIncludePattern() {
     }

     public DefaultIncludePattern( String _myPattern ) {
        pattern = _myPattern;
     }


    public Properties getIncludeProperties() {
        if (this.includeProperties == null) {
            this.includeProperties = new Properties();
        }
        return this.includeProperties;
    }

    public String getPattern() {
        return this.pattern;
    }

    /**
     * Returns null for an instance created without a pattern.
     */
    public String toString() {
        return getPattern();
    }
}
