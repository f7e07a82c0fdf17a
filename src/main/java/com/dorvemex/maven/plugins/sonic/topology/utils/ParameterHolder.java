/*
 * Maps parameter names to values for one topology, refuses to overwrite a name, and renders a
 * chosen set of names as a Parameters element. Keys are stored exactly as given; the generate mojo
 * wraps them as @name@. Values missing here, or marked "<<PARENT>>", are taken from another
 * TopologyHolder's ParameterHolder.
 */
package com.dorvemex.maven.plugins.sonic.topology.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

import org.codehaus.plexus.util.xml.Xpp3Dom;

public class ParameterHolder implements Serializable{
	private static final long serialVersionUID = 1L;
	private HashMap<String,String> pmholder;

	public ParameterHolder() {
		pmholder = new HashMap<String,String>();
	}
	
	/**
	 * This method adds a parameter value; an existing parameter is never replaced.
	 * 
	 * @param param
	 * @param value
	 * @throws ParameterHandlingException if the parameter already exists
	 */
	public boolean addParameter(String param, String value) throws ParameterHandlingException{
		// A repeated name throws instead of overwriting, so a duplicate key in the definition file
		// fails the build; true is returned only on a fresh insert.
		if (pmholder.containsKey(param)){
			System.out.println("Parametervalue is existing " +
					"-- Cannot replace as this indicates a possible bad configuration");
			throw new ParameterHandlingException("Parametervalue is existing" +
					" -- Cannot replace as this indicates a possible bad configuration");
		} else{
			pmholder.put(param, value);
		}
		return true;
	}
	
	/**
	 * A missing name throws rather than returning null, which is how createParameterXmlContent
	 * detects that it should fall back.
	 */
	public String getParameter(String param) throws ParameterHandlingException{
		if (pmholder.containsKey(param)){
			return pmholder.get(param);
		} else{
			throw new ParameterHandlingException("Parameter not found ... faulty configuration!!!");
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is unspecified, so the line order of this text can vary.
		Iterator<String> it = pmholder.keySet().iterator();
		while (it.hasNext()){
			String key = it.next();
			sb.append(key + " : "+ pmholder.get(key) + "\n");
		}
		
		
		return sb.toString();
	}	
	
	public void createParameterXmlContent(Xpp3Dom topology,TopologyHolder tHolder,SortedSet<String> propNames){
		//add all the topology parameters here ...
		Xpp3Dom parameters = new Xpp3Dom("Parameters");

		Xpp3Dom value = null;
		for (String prop:propNames){
			Xpp3Dom parameter = new Xpp3Dom("Parameter");
			Xpp3Dom id = new Xpp3Dom("Id");
			value = new Xpp3Dom("Value");
			id.setValue(prop);
			try {
				String propValue = getParameter(prop);
				// The marker is matched ignoring case; if tHolder lacks the name, the catch below
				// retries it, fails again, and skips the parameter.
				if (propValue.equalsIgnoreCase("<<PARENT>>")){
					value.setValue(tHolder.getPholder().getParameter(prop));
				} else{
					value.setValue(getParameter(prop));
				}
			} catch (ParameterHandlingException e) {
				try {
					value.setValue(tHolder.getPholder().getParameter(prop));
				} catch (ParameterHandlingException e1) {								
					//do not add the parameter ... should not happen though.
					continue;
				}									
			}
			parameter.addChild(id);
			parameter.addChild(value);
			parameters.addChild(parameter);
		}
		topology.addChild(parameters);								
	}
}
