/*
 * Wraps an SDO DataObject of type ESBContainer for a Microflow Engine container. The constructor
 * fills Id, an optional TargetContainer, BootContainer, the backup and clone values, and a Hosts
 * list split from comma-separated text; addHosts can later merge more hosts into that list. The
 * getters read the same properties back. Both removeNamespaces methods reparse the toString() XML
 * into an Xpp3Dom and move its children under a new ESBContainer root, leaving the old root's
 * attributes behind. The second method also rebuilds Hosts as LogicalHosts.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container.impl;

import com.dorvemex.maven.plugins.sonic.sdm.container.IMFContainer;
import com.dorvemex.maven.plugins.sonic.sdo.AbstractDataObjectInstance;

import commonj.sdo.DataObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.plexus.util.StringUtils;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;

/**
 * Default implementation of IMFContainer interface.
 * 
 *
 */
public class DefaultMFContainer extends AbstractDataObjectInstance implements IMFContainer {

    @Override
    protected String getNamespace() {
        return "http://www.soa-knowledge.net/ESBPlugin";
    }

    @Override
    protected String getXSDType() {
        return "ESBContainer";
    }

    @Override
    protected String getResourceLocation() {
        return "schema/MFContainer.xsd";
    }
    
    public DefaultMFContainer(String _name, String _targetContainer, boolean _bootContainer, String _backupContainer, String _hosts, boolean _clone) {
        doInit(_name, _targetContainer, _bootContainer, _backupContainer, _hosts, _clone);
    }
    
    public String getSegment() {
        return getDataObject().getString("Segment");
    }
    
    public String getLogDirectory() {
        return getDataObject().getString("LogDirectory");
    }
    
    public String getContainerParameterSet() {
        return getDataObject().getString("ContainerParameterSet");
    }
    
    public String getName() {
        return getDataObject().getString("Id");
    }

    public boolean isBootContainer() {
        return getDataObject().getBoolean("BootContainer");
    }

    public boolean isClone() {
        return getDataObject().getBoolean("Clone");
    }
    
    /**
     * Writes Id and BootContainer unconditionally; TargetContainer and Hosts are written only when
     * non-null.
     */
    private void doInit(String _name, String _targetContainer, boolean _bootContainer, String _backupContainer, String _hosts, boolean _clone) {
        DataObject dObj = getDataObject();
        dObj.set("Id", _name);
        if(_targetContainer != null) {
            dObj.set("TargetContainer", _targetContainer);
        }
        dObj.set("BootContainer", _bootContainer);
        // Clone is stored only together with a non-empty backup name; without one, the _clone
        // argument is not written.
        if (StringUtils.isNotEmpty(_backupContainer)) {
            dObj.set("BackupContainer", _backupContainer);
            dObj.set("Clone", _clone);
        }
        if(_hosts != null) {
            // Splits on bare commas without trimming, so "h1, h2" gives "h1" and " h2".
            DataObject obj = dObj.createDataObject("Hosts");
            obj.setList("Host", Arrays.asList(_hosts.split(",")));
        }
    }

    
    /**
     * Null input changes nothing. If there is no Hosts child yet, it creates one just as the
     * constructor does, keeping any duplicates in the input. Otherwise it appends each new name in
     * order and skips exact repeats: stored [h1, h2] plus "h2,h3" gives [h1, h2, h3].
     */
    public void addHosts(String _hosts) {
        if(_hosts == null) {
            return;
        }
        DataObject obj = getDataObject().getDataObject("Hosts");
        if(obj == null) {
            obj = getDataObject().createDataObject("Hosts");
            obj.setList("Host", Arrays.asList(_hosts.split(",")));
        } else {
            // Builds a fresh list from the stored hosts and later writes it back whole with
            // setList.
            List<String> hostList = new ArrayList<String>();
            hostList.addAll(obj.getList("Host"));
            for (String host : _hosts.split(",")) {
                if (!hostList.contains(host)) {
                    hostList.add(host);
                }
            }
            obj.setList("Host", hostList);
        }
    }

    /**
     * If parsing fails, the stack trace is printed and the root comes back with no children
     * instead of an exception.
     */
    public Xpp3Dom removeNamespaces() {
        Xpp3Dom element = new Xpp3Dom("ESBContainer");
        try {
            Xpp3Dom dom = Xpp3DomBuilder.build(new StringReader(this.toString()));
            // Children keep their own attributes and values; only the root element is replaced.
            for (Xpp3Dom child : dom.getChildren()) {
                element.addChild(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return element;
    }

    /**
     * Works like removeNamespaces, except that a Hosts child becomes LogicalHosts and each Host
     * value becomes a LogicalHost value. Example: Hosts holding h1 and h2 turns into LogicalHosts
     * with two LogicalHost elements, h1 and h2. Attributes of Hosts and of its children are not
     * copied.
     */
    public Xpp3Dom removeNamespaces8() {
        Xpp3Dom element = new Xpp3Dom("ESBContainer");
        try {
            Xpp3Dom dom = Xpp3DomBuilder.build(new StringReader(this.toString()));

            for(Xpp3Dom child : dom.getChildren()) {
                if (child.getName().equals("Hosts")) {
                    // add LogicalHosts and each LogicalHost
                    Xpp3Dom changeHosts = new Xpp3Dom("LogicalHosts");
                    changeHosts.setValue(child.getValue());

                    for(Xpp3Dom changeHost : child.getChildren()) {
                        Xpp3Dom logicalHost = new Xpp3Dom("LogicalHost");
                        logicalHost.setValue(changeHost.getValue());
                        changeHosts.addChild(logicalHost);
                    }
                    element.addChild(changeHosts);
                } else {
                    element.addChild(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return element;
    }
}
