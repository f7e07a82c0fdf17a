/*
 * Mutable bean holding one container's configuration, filled through setters and read through the
 * IContainerSetting getters. Every String getter except getName turns an unset value into "" and
 * stores it. getName falls back to "default", and getIncludes creates and keeps an empty list, so
 * callers such as DefaultContainerMap get non-null values. Identity rests on the name field alone:
 * equals and hashCode compare only name, so two settings with the same name count as one element
 * of a hash-based Set even if every other field differs.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container.impl;

import com.dorvemex.maven.plugins.sonic.sdm.container.IContainerSetting;
import com.dorvemex.maven.plugins.sonic.sdm.container.IIncludePattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of IContainerSetting
 * 
 *
 */
public class DefaultContainerSetting implements IContainerSetting {

    /**
     * Null until set; getName() replaces null with "default" and keeps that value.
     */
    private String name;
    private String  backupContainer;
    private String busConnection;
    private String routingHttpConnection;
    private String enablePayloadCapture;
    private String useForLookingGlass;
    private String useIntraContainerMessaging;
    private String segment;
    private String containerParameterSet;
    private String logDirectory;

    private boolean bootContainer;
    
    private boolean clone;

    /**
     * Null until setIncludes is called or until the first getIncludes call, which stores a new
     * empty list.
     */
    private List<IIncludePattern> includes;

    public DefaultContainerSetting() {
    }

    /**
     * Sets only the name; every other field stays null or false until its setter or getter runs.
     */
    public DefaultContainerSetting(String _myname) {
       setName(_myname);
    }

    /**
     * Reading replaces null with "" and stores it, so a getter call changes the field; a later
     * setSegment(null) makes it null again until the next read.
     */
    public final String getSegment() {
       if (segment == null) {
        segment = "";
        }
        return segment;
    }

    public void setSegment(String seg) {
        this.segment = seg;
    }

    public final String getLogDirectory() {
       if (logDirectory == null) {
        logDirectory = "";
        }
          return logDirectory;
    }

    public void setLogDirectory(String ld) {
        this.logDirectory = ld;
    }

    public final String getContainerParameterSet() {
       if (containerParameterSet == null) {
        containerParameterSet = "";
        }
        return containerParameterSet;
    }

    public void setContainerParameterSet(String cps) {
        this.containerParameterSet = cps;
    }


    public final String getBusConnection() {
        if (busConnection == null) {
            busConnection = "";
        }
        return busConnection;
    }

    public final String getRoutingHttpConnection() {
        if (routingHttpConnection == null) {
            routingHttpConnection = "";
        }
        return routingHttpConnection;
    }

    public final String getEnablePayloadCapture() {
        if (enablePayloadCapture == null) {
            enablePayloadCapture = "";
        }
        return enablePayloadCapture;
    }

    public final String getUseForLookingGlass() {
        if (useForLookingGlass == null) {
            useForLookingGlass = "";
        }
        return useForLookingGlass;
    }

    public final String getUseIntraContainerMessaging() {
        if (useIntraContainerMessaging == null) {
            useIntraContainerMessaging = "";
        }
        return useIntraContainerMessaging;
    }

    public boolean isBootContainer() {
        return bootContainer;
    }

    /**
     * Stores "default" for a null name; from then on equals and hashCode see "default" too,
     * because they read the field directly.
     */
    public final String getName() {
        if (name == null) {
            name = "default";
        }
        return name;
    }

    public final String getBackupContainer() {
        if (backupContainer == null) {
            backupContainer = "";
        }
        return backupContainer;
    }

    public final void setName(String _name) {
        this.name = _name;
    }

    public final void setBackupContainer(String _backupContainer) {
        this.backupContainer = _backupContainer;
    }
    
    public void setClone(boolean _clone) {
        this.clone = _clone;
    }
    
    public boolean isClone() {
        return clone;
    }
    
    /**
     * Returns the live list, so callers can add patterns to it in place; a list passed to
     * setIncludes is kept as given, not copied.
     */
    public final List<IIncludePattern> getIncludes() {
        if (includes == null) {
            includes = new ArrayList<IIncludePattern>();
        }
        return includes;
    }

    /**
     * Passing null means the next getIncludes call creates a fresh empty list.
     */
    public final void setIncludes(List<IIncludePattern> _includes) {
        this.includes = _includes;
    }

    public void setBusConnection(String _busConnection) {
        this.busConnection = _busConnection;
    }

    public void setRoutingHttpConnection(String _routingHttpConnection) {
        this.routingHttpConnection = _routingHttpConnection;
    }

    public void setEnablePayloadCapture(String _enablePayloadCapture) {
        this.enablePayloadCapture = _enablePayloadCapture;
    }

    public void setUseForLookingGlass(String _useForLookingGlass) {
        this.useForLookingGlass = _useForLookingGlass;
    }

    public void setUseIntraContainerMessaging(String _useIntraContainerMessaging) {
        this.useIntraContainerMessaging = _useIntraContainerMessaging;
    }

    public void setBootContainer(boolean _bootContainer) {
        this.bootContainer = _bootContainer;
    }

    @Override
    public String toString() {
        // A setting named c1 with one pattern "svc.*" prints as {c1; patterns=[svc.*]}, because
        // each DefaultIncludePattern prints its pattern text.
        return "{" + getName() + "; patterns=" + getIncludes() + "}";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only name contributes; a null name gives 31 * 1 + 0 = 31.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance with the same name is not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DefaultContainerSetting other = (DefaultContainerSetting) obj;
        // Two settings with null names are equal. Because this compares the raw field, a null name
        // and "default" differ until getName() has stored the fallback.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }
}
