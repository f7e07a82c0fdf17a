/*
 * Wraps an SDO DataObject of XSD type XQ_CONTAINER; its namespace, type name and schema location
 * come from the three overrides declared by AbstractDataObjectInstance. Every setter writes
 * straight into the data object. Three string flags are converted with new Boolean, so any text
 * other than "true" (in any letter case) becomes false. addServiceInstance adds service entries
 * under a services child that is created on first use.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container.impl;

import com.dorvemex.maven.plugins.sonic.sdm.container.IESBContainer;
import com.dorvemex.maven.plugins.sonic.sdo.AbstractDataObjectInstance;

import commonj.sdo.DataObject;

import java.math.BigInteger;

/**
 * Default implementation of IESBContainer interface.
 * 
 *
 */
public class DefaultESBContainer extends AbstractDataObjectInstance implements IESBContainer {

    @Override
    protected String getNamespace() {
        return "http://www.bradetec.com/sonicxq";
    }

    @Override
    protected String getXSDType() {
        return "XQ_CONTAINER";
    }

    @Override
    protected String getResourceLocation() {
       return "schema/ChangedxqContainer12_0.xsd";
    }

    public void setBusConnection(String _busConnection) {
        DataObject dobj = getDataObject();
        dobj.set("busConnection_", _busConnection);
    }

    public void setRoutingHttpConnection(String _routingHttpConnection) {
        DataObject dobj = getDataObject();
        dobj.set("routingHttpConnection_", _routingHttpConnection);
    }

    public void setEnablePayloadCapture(String _enablePayloadCapture) {
        DataObject dobj = getDataObject();
        // new Boolean(String) is true only for "true", ignoring case; "", null or "yes" all give
        // false. The same applies to the next two flags.
        dobj.set("enablePayloadCapture_", new Boolean(_enablePayloadCapture));
    }

    public void setUseForLookingGlass(String _useForLookingGlass){
        DataObject dobj = getDataObject();
        dobj.set("useForLookingGlass_", new Boolean(_useForLookingGlass));
    }

    public void setUseIntraContainerMessaging(String _useIntraContainerMessaging) {
        DataObject dobj = getDataObject();
        dobj.set("useIntraContainerMessaging_", new Boolean(_useIntraContainerMessaging));
    }

    public void setName(String _name) {
        DataObject dobj = getDataObject();
        dobj.set("name", _name);
    }

    public String getName() {
        return getDataObject().getString("name");
    }

    /**
     * Does nothing when the data object is null. Each call adds a new serviceApplication child and
     * never checks for an existing one, so two calls with the same name give two entries.
     */
    public void addServiceInstance(String _serviceName,
                                          String _listeners,
                                          String _reference,
                                          int _startupPrio,
                                          int _concurrentCalls,
                                          boolean inLine) {
        DataObject dObj = getDataObject();
        if (dObj != null) {
            // The services child is created once and reused by later calls.
            DataObject services = dObj.getDataObject("services");
            if (services == null) {
                services = dObj.createDataObject("services");
            }
            // A given reference takes the place of the service name as the entry's name.
            String svcName = (_reference != null) ? _reference : _serviceName;
            DataObject instance = services.createDataObject("serviceApplication");
            instance.set("name", svcName);
            instance.set("Instances", _listeners);
            // Inline entries get a marker instead of a name: PROCESS when a reference was given,
            // INSTANCE otherwise. Example: reference "P1" with inLine true gives name P1 and
            // service_ref PROCESS; with inLine false, service_ref is P1.
            if (inLine) {
                String process = (_reference != null) ? "PROCESS" : "INSTANCE";
                instance.set("service_ref", process);
            } else {
                instance.set("service_ref", svcName);
            }
            // These schema properties take BigInteger values, so the ints are wrapped with
            // BigInteger.valueOf.
            instance.set("startupPriorityLevel", BigInteger.valueOf(_startupPrio));
            instance.set("ConcurrentCalls", BigInteger.valueOf(_concurrentCalls));
        }
    }
}
