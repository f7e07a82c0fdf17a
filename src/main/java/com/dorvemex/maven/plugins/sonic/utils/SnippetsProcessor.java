/*
 * Builds XML fragments for a tailoring file from the artifacts that an XarAnalyzer finds, where
 * the analyser is made from a storage object, a file, a file name or a utilities object. Each
 * snippet method asks the shared analyser for one kind of artifact and reads each artifact's
 * contents through the analyser's storage. It then assembles a Plexus Xpp3Dom tree and returns
 * that tree as a string. The constructor that is used sets the analyser, the setter can replace
 * it, and every snippet method reads it at call time. Any exception ends the loop, and the method
 * returns the tree as built up to that point, so a failure shows only as a shorter snippet.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.dorvemex.maven.plugins.sonic.sdm.container.IServiceType;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultServiceType;
import com.progress.sonic.utilities.esb.admin.XarAnalyzer;
import com.progress.sonic.utilities.mfutils.MFUtils;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactStorage;
import com.bradetec.deploy.artifact.ESBArtifact;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;

public class SnippetsProcessor {
    /**
     * Shared by all three snippet methods; if it were null, the exception each method raises is
     * caught, so each would return only its empty root element.
     */
    private XarAnalyzer xarAnalyser;
    
    /**
     * Name of the attribute that carries the container-qualified hint on ServiceInstance elements,
     * e.g. hint=c1.Svc.
     */
    public static final String HINT_ATTRIBUTE = "hint";
    
    public SnippetsProcessor(IArtifactStorage _as) {
        setXarAnalyser(new XarAnalyzer( _as));
    }
    
    public SnippetsProcessor(File _f) {
        setXarAnalyser(new XarAnalyzer(_f));
    }
        
    public SnippetsProcessor(String _fileName) {
        setXarAnalyser(new XarAnalyzer(_fileName));
    }
    
    /**
     * Unlike the other constructors this one declares Exception, so creating the analyser from a
     * utilities object can fail here.
     */
    public SnippetsProcessor(MFUtils _utils) throws Exception {
        setXarAnalyser(new XarAnalyzer(_utils));
    }
    
    /**
     * @param _paramPatterns List of param name patterns that will be extracted from all
     *                       service types
     *
     * @return String containing the ServiceRules snippet for the tailor.xml file
     */
    public final String getTailorSnippet(List<String> _paramPatterns) {
        Xpp3Dom result = new Xpp3Dom("ServiceRules");
        
        try {
            List<IArtifact> sTypes = xarAnalyser.getArtifacts(ESBArtifact.SERVICE_TYPE);
            for(IArtifact sTypeArtifact : sTypes) {
                IServiceType sType = new DefaultServiceType();
                byte[] bytes = xarAnalyser.getStorage().getContentsAsBytes(sTypeArtifact);
                String temp = new String(bytes);
                // The empty selfFirst element is rewritten to one with an explicit false value,
                // and the service type is loaded from these rewritten bytes rather than the stored
                // ones.
                temp = temp.replace("<xq:selfFirst/>", "<xq:selfFirst>false</xq:selfFirst>");
                sType.load(new ByteArrayInputStream(temp.getBytes()));
                // Only string parameters under validParams/init are examined; a type whose list
                // comes back null yields no ServiceRule at all.
                List<DataObject> params = sType.getDataObject().getList("validParams/init/stringParam");
                if(params == null)
                    continue;
                // createXpp3Dom parses the attribute string, so this gives a ServiceRule element
                // with type set to the service type's name.
                Xpp3Dom svcRule = Xpp3Utils.createXpp3Dom("ServiceRule",
                                                          null, 
                                                          "type=" + sType.getDataObject().getString("name"));
                for(DataObject param : params) {
                    String pName = param.getString("name");
                    for(String paramPattern : _paramPatterns) {
                        // Patterns are Java regular expressions that must match the whole name, so
                        // Foo.* matches FooBar but not MyFoo; the break adds a parameter once even
                        // when several patterns match it.
                        if(pName.matches(paramPattern)) {
                            svcRule.addChild(Xpp3Utils.createXpp3Dom("Param", null, "name=" + pName));
                            break;
                        }
                    }
                }
                // Types with no matching parameter are left out, so the whole result can be an
                // empty ServiceRules element.
                if (svcRule.getChildCount() > 0) {
                    result.addChild(svcRule);
                }
            }
        } 
        catch(Exception e) {
            //Intentionally left empty
        }
        
        return result.toString();
    }
    
    /**
     * @return String containing the Queues section snippet for the tailor.xml file
     */
    public final String getQueuesSnippet() {
        Xpp3Dom result = new Xpp3Dom("Queues");
        
        try {
            List<IArtifact> endpoints = xarAnalyser.getArtifacts(ESBArtifact.ENDPOINT);
            for(IArtifact endpoint:endpoints) {
                // Each endpoint's stored contents are parsed as XML text into an Xpp3Dom tree.
                Xpp3Dom artifactDom = Xpp3DomBuilder.build(
                        new StringReader(xarAnalyser.getStorage().getContentsAsString(endpoint)));
                // Each step's optional xq: prefix is part of a regex, so params and xq:params both
                // match, as do stringParam and xq:stringParam.
                List<Xpp3Dom> params = Xpp3Utils.collectElements(artifactDom, "(xq:)?params/(xq:)?stringParam");
                boolean isQueue = false;
                String destName = null;
                // If a parameter occurs more than once, the last destination and the last type
                // seen win.
                for(Xpp3Dom param : params) {
                    if("destination".equals(param.getAttribute("name"))) {
                        destName = param.getValue();
                    }
                    if("type".equals(param.getAttribute("name"))) {
                        isQueue = "QUEUE".equals(param.getValue());
                    }
                }
                // Only queue endpoints with a destination are listed, excluding names containing
                // :: and the two fixed system queue names; e.g. type QUEUE with destination
                // orders.in gives <Queue><Id>orders.in</Id></Queue>, and two endpoints with the
                // same destination give two Queue entries.
                if(isQueue 
                        && destName != null 
                        && !destName.contains("::") 
                        && !destName.equals("SonicMQ.deadMessage")
                        && !destName.equals("SonicMQ.routingQueue")) {
                    Xpp3Dom q = new Xpp3Dom("Queue");
                    Xpp3Dom id = new Xpp3Dom("Id");
                    id.setValue(destName);
                    q.addChild(id);
                    result.addChild(q);
                }
            }
        } 
        catch(Exception e) {
            //Intentionally left empty
        }
        return result.toString();
    }
    
    /**
     * @param _containerHint the default client handle name to use
     *
     * @return String containing the ServiceInstances section snippet for the tailor.xml file
     */
    public final String getSvcInstancesSnippet(String _containerHint) {
        Xpp3Dom result = new Xpp3Dom("ServiceInstances");
        
        try {
            // Each service artifact becomes a ServiceInstance whose hint is the container hint
            // plus the service name; e.g. hint c1 and service Svc give name=Svc and hint=c1.Svc.
            for(IArtifact svcInstance : xarAnalyser.getArtifacts(ESBArtifact.SERVICE)) {
                String svcName = svcInstance.getName();
                result.addChild(Xpp3Utils.createXpp3Dom("ServiceInstance",
                                                        null,
                                "name=" + svcName + ";" + HINT_ATTRIBUTE + "=" + _containerHint + "." + svcName));
            }
            // Services are added before processes are read, so a failure while parsing a process
            // still keeps every service entry already added.
            for(IArtifact procInstance : xarAnalyser.getArtifacts(ESBArtifact.PROCESS)) {
                String procName = procInstance.getName();
                Xpp3Dom procDOM = Xpp3DomBuilder.build(
                        new StringReader(xarAnalyser.getStorage().getContentsAsString(procInstance)));
                // The presence of an entry ref indicates a business process instance vs. a pure regular process
                if(procDOM.getAttribute("entry_ref") != null) {
                    // All business processes share the name BPEType and are told apart by the
                    // process attribute; e.g. hint c1 and process P give hint=c1.process.P and
                    // process=P.
                    result.addChild(Xpp3Utils.createXpp3Dom("ServiceInstance",
                                                            null, 
                                    "name=BPEType;" + HINT_ATTRIBUTE + "=" 
                                            + _containerHint + ".process." + procName + ";" + "process=" + procName));
                }
            }
        } 
        catch(Exception e) {
            //Intentionally left empty
        }
        return result.toString();
    }

    public final XarAnalyzer getXarAnalyser() {
        return xarAnalyser;
    }

    public final void setXarAnalyser(XarAnalyzer _xarAnalyser) {
        this.xarAnalyser = _xarAnalyser;
    }
}
