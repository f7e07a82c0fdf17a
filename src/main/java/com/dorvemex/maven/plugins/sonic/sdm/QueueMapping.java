/*
 * Holds one named queue mapping: lists of include and exclude regexes, an optional parameter set
 * id and a JNDI flag that starts true. A mapping is built empty, from an id plus one include
 * pattern, or from an Xpp3Dom element with id, parameterSet, includes and excludes children.
 * matches checks the excludes first, so an exclude hit beats any include, and a name that matches
 * neither list is rejected.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Models a single queue mapping.
 */
public class QueueMapping {
    private String id;
    private final List<String> includes;
    private final List<String> excludes;
    private String parameterSetId;
    private boolean suppressJNDI = true;

    /**
     * The other constructors call this() first, so the includes and excludes lists always exist
     * before anything is added.
     */
    public QueueMapping() {
        includes = new ArrayList<String>();
        excludes = new ArrayList<String>();
    }

    /**
     * QueueMappings uses this to build its catch-all fallback, for example id defaultQueuesId with
     * the include ".*".
     */
    public QueueMapping(String _id, String _include) {
        this();
        setId(_id);
        this.includes.add(_include);
    }

    /**
     * A missing id child throws. A missing includes child falls back to the single include ".*",
     * so an element holding only an id matches every name that is not excluded.
     */
    public QueueMapping(Xpp3Dom _dom) {
        this();
        Xpp3Dom idElement = _dom.getChild("id");
        if (idElement == null) {
            throw new RuntimeException("id element is required in a queueMapping");
        }
        setId(_dom.getChild("id").getValue());
        
        Xpp3Dom parameterSetElement = _dom.getChild("parameterSet");
        if (parameterSetElement != null) {
            setParameterSetId(parameterSetElement.getValue());
        }
        
        Xpp3Dom includesElement = _dom.getChild("includes");
        if (includesElement != null) {
            // Only children named include are read. An includes element with no include children
            // leaves the list empty, so matches then returns false for every name.
            for (Xpp3Dom includeElement : includesElement.getChildren("include")) {
                addInclude(includeElement.getValue());
            }
        } else {
            // by default include everything
            addInclude(".*");
        }
        
        Xpp3Dom excludesElement = _dom.getChild("excludes");
        if (excludesElement != null) {
            for (Xpp3Dom excludeElement : excludesElement.getChildren("exclude")) {
                addExclude(excludeElement.getValue());
            }
        }
    }

    /**
     * String.matches needs the whole name to match. Example: with includes [".*"] and excludes
     * ["DLQ.*"], "DLQ.orders" hits the exclude and gets false, while "orders.in" passes the
     * excludes, matches ".*" and gets true; "orders" would not match the include "ord".
     */
    public boolean matches(String _queueName) {
        for (String exclude : excludes) {
            if (_queueName.matches(exclude)) {
                return false;
            }
        }
        for (String include : includes) {
            if (_queueName.matches(include)) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    /**
     * Patterns are not compiled here, so an invalid regex shows up as a PatternSyntaxException the
     * first time matches reaches it.
     */
    public void addInclude(String _regex) {
        if (_regex == null) {
            throw new IllegalArgumentException("Regex must not be null");
        }
        includes.add(_regex);
    }

    public void addExclude(String _regex) {
        if (_regex == null) {
            throw new IllegalArgumentException("Regex must not be null");
        }
        excludes.add(_regex);
    }

    public void setParameterSetId(String _parameterSetId) {
        parameterSetId = _parameterSetId;
    }
    
    public String getParameterSetId() {
        return parameterSetId;
    }

    /**
     * The Xpp3Dom constructor never sets this flag, so it stays true unless this setter is called.
     */
    public void setSuppressJNDI(boolean _suppressJNDI) {
        suppressJNDI = _suppressJNDI;
    }
    
    public boolean isSuppressJNDI() {
        return suppressJNDI;
    }

    @Override
    public String toString() {
        return String.format("id: %s, includes: %s, excludes: %s", getId(), includes, excludes);
    }
}
