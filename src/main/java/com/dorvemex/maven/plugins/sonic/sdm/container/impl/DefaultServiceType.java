/*
 * Wraps an SDO DataObject of XSD type serviceType and manages its classLoading section, which has
 * one child per scope: serviceInstance, serviceType and xqContainer. Setters go through
 * setClasspath, which creates classLoading, the scope and its classpath_list as needed and then
 * replaces the whole list; for a null or empty list it unsets the scope instead. Getters go
 * through getClasspath, which reads classLoading/<scope>/classpath_list/classpath and returns a
 * new list of strings.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container.impl;

import com.dorvemex.maven.plugins.sonic.sdm.container.IServiceType;
import com.dorvemex.maven.plugins.sonic.sdo.AbstractDataObjectInstance;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of IServiceType interface
 * 
 *
 */
public class DefaultServiceType extends AbstractDataObjectInstance implements IServiceType {

    @Override
    protected String getNamespace() {
        return "http://www.bradetec.com/sonicxq";
    }

    @Override
    protected String getXSDType() {
        return "serviceType";
    }

    @Override
    protected String getResourceLocation() {
        return "ESB/schema/8.0.1/serviceType.xsd";
    }

    /**
     * selfFirst is written only when true, so passing false after an earlier true leaves true in
     * place. Nothing is written for an empty list, because setClasspath then returns null.
     */
    public void setInstanceClasspath(List<String> _classPath, boolean _selfFirst) {
        DataObject dobj = setClasspath("serviceInstance", _classPath);
        if (dobj != null && _selfFirst) {
            dobj.set("selfFirst", _selfFirst);
        }
    }

    /**
     * Follows the same selfFirst rule as setInstanceClasspath, for the type scope.
     */
    public void setTypeClasspath(List<String> _classPath, boolean _selfFirst) {
        DataObject dobj = setClasspath("serviceType", _classPath);
        if (dobj != null && _selfFirst) {
            dobj.set("selfFirst", _selfFirst);
        }
    }

    /**
     * The container scope takes no selfFirst flag here.
     */
    public void setContainerClasspath(List<String> _classPath) {
        setClasspath("xqContainer", _classPath);
    }

    public List<String> getInstanceClasspath() {
        return getClasspath("serviceInstance");
    }

    public List<String> getTypeClasspath() {
        return getClasspath("serviceType");
    }

    public List<String> getContainerClasspath() {
        return getClasspath("xqContainer");
    }

    @SuppressWarnings("unchecked")
    private List<String> getClasspath(String _classpathElement) {
        List<String> result = new ArrayList<String>();
        try {
            List<Object> cpList =
                getDataObject().getList("classLoading/" + _classpathElement
                    + "/classpath_list/classpath");
            if (cpList != null) {
                for (Object obj : cpList) {
                    result.add(obj.toString());
                }
            }
        } catch (Exception e) {
            // ignore ...
        }
        return result;
    }

    private DataObject setClasspath(String _classpathElement, List<String> _classPath) {
        // classLoading is created even when the call only unsets a scope, so an empty call still
        // leaves an empty classLoading child.
        DataObject classLoading = getDataObject().getDataObject("classLoading");
        if (classLoading == null) {
            classLoading = getDataObject().createDataObject("classLoading");
        }

        if (_classPath != null && _classPath.size() > 0) {
            DataObject section = classLoading.getDataObject(_classpathElement);
            if (section == null) {
                section = classLoading.createDataObject(_classpathElement);
            }

            DataObject cpList = section.getDataObject("classpath_list");
            if (cpList == null) {
                cpList = section.createDataObject("classpath_list");
            }

            // Replaces any earlier entries instead of appending: setting [a.jar] after [x.jar,
            // y.jar] leaves only a.jar.
            cpList.setList("classpath", _classPath);
            // Returns the scope object so the callers can set selfFirst on it.
            return section;
        } else {
            // Removes the whole scope, including any selfFirst flag, so getClasspath then returns
            // an empty list.
            classLoading.unset(_classpathElement);
            return null;
        }
    }
}
