package com.dorvemex.maven.plugins.sonic.sdm;

import com.dorvemex.maven.plugins.sonic.AbstractSonicMojo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * An abstract base Mojo to help with sharing of SDM methods
 * </p>
 */
public abstract class AbstractSdmMojo extends AbstractSonicMojo {

	/**
	 * Classpath resource whose xsd:element declarations with minOccurs above zero define which
	 * child elements must be present.
	 */
	private static final String TOPOLOGY_XSD = "/SDM/schema/2015/Topology.xsd";

	/**
	 * Filled lazily on first lookup and then reused for the life of this mojo instance.
	 */
	private Set<String> mandatoryElements;

	/**
	 * Get the target directory for the SDM
	 *
	 * @return File
	 */
	protected File getTargetSDMDir() {
		return new File(getOutputDirectory(), "sonicesb/sdm");
	}

	/**
	 * Get the file containing generated properties
	 *
	 * @return File
	 */
	protected File getGeneratedPropertiesFile() {
		return new File(getTargetSDMDir(), "/generated.tailoring.properties");
	}
	
	/**
	 * Get the file for generated topology model file.
	 * 
	 * @return file
	 */
	protected File getGeneratedTopologyFile() {
		return new File(getTargetSDMDir(), "/generated.Topology.xml");
	}
	
	protected File getMasterTopologyFile() {
		return new File(getTargetSDMDir(), "/Topology.xml");
	}

	/**
	 * Build properties file from a Topology XML file.
	 * 
	 * @param topoFile
	 *            The topology file
	 * @return properties for the parameters found in topology file
	 * @throws MojoExecutionException
	 */
	protected Properties buildPropertiesFromTopology(File topoFile) throws MojoExecutionException {
		try {
			Properties generated = new Properties();
			// The topology file must contain a Parameters element; without it the loop throws and
			// the failure is wrapped with the file name.
			XmlStreamReader topoReader = new XmlStreamReader(topoFile); 		// Read the Topology File..
			Xpp3Dom topology = Xpp3DomBuilder.build(topoReader);
			Xpp3Dom parameters = topology.getChild("Parameters");       		// Get the Parameters list
			for (Xpp3Dom parameter : parameters.getChildren()) { 				// Add each Parameter to our Properties list 
				String id = getChildElementValue(parameter, "Id");
				String value = getChildElementValue(parameter, "Value");
				// A Value takes precedence; the EncryptedValue is read only when the Value is
				// empty or absent.
				value = !value.isEmpty() ? value : getChildElementValue(parameter, "EncryptedValue"); // If no 'Value', that's ok.  Try the 'EncryptedValue'
				if(!value.isEmpty()) { // If Value and Encrypted Value are empty, don't add the parameter to our properties
					getLog().debug("Adding Property: " + id);
					generated.put(id, value);
				}
			}
			return generated;
		} catch (Exception e) {
			// Every failure is reported as a MojoExecutionException, including a mandatory element
			// that is missing.
			throw new MojoExecutionException("Exception while reading topology file: " + topoFile.getName(), e);
		}
	}	
	
	
	/**
	 * Returns an empty string both for an absent optional child and for a child with no text, so
	 * callers cannot tell the two apart; an absent mandatory child throws
	 * IllegalArgumentException.
	 */
	protected String getChildElementValue(Xpp3Dom parent, String name) throws ParserConfigurationException, SAXException, IOException, IllegalArgumentException {
		Xpp3Dom childElement = parent.getChild(name);
		if (childElement != null) {
			return childElement.getValue() == null ? "" : childElement.getValue();
		} else if (getMandatoryElements().contains(name)) {
			throw new IllegalArgumentException("Child element " + name + " does not exist in element " + parent.getName());
		}
		return "";
	}

	/**
	 * Matches by element name only, not by parent, so a name declared mandatory anywhere in the
	 * schema is treated as mandatory under every parent.
	 */
	private Set<String> getMandatoryElements() throws ParserConfigurationException, SAXException, IOException {
		if (mandatoryElements == null) {
			mandatoryElements = new HashSet<>();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(getClass().getResourceAsStream(TOPOLOGY_XSD));
			document.getDocumentElement().normalize();

			NodeList nodes = document.getElementsByTagName("xsd:element");

			for (int i = 0; i < nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				String itemMinOccurrence = item.getAttribute("minOccurs");
	
				// A minOccurs that is not an integer throws NumberFormatException here; an element
				// without minOccurs is not added to the set.
				if (itemMinOccurrence != null && !itemMinOccurrence.isEmpty() && Integer.parseInt(itemMinOccurrence) > 0) {
					mandatoryElements.add(item.getAttribute("name"));
				}
			}
		}
		return mandatoryElements;
	}
}
