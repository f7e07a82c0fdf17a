package com.dorvemex.maven.plugins.sonic.utils.xmlsorter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.plexus.util.WriterFactory;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.Xpp3DomWriter;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.w3c.dom.Text;

public class XMLSort {
	/**
	 * Given an XML File, sort the nodes of the first two levels by their
	 * "name" attribute in alphabetical order and write the file back.
	 * 
	 * @param xmlFile File object that points to the XML file you wish to sort.
	 * @throws IOException
	 */
	public static void sortXMLFile(File xmlFile) throws IOException {
		try {
			XmlStreamReader strReader = new XmlStreamReader(xmlFile);
			Xpp3Dom fileDOM = Xpp3DomBuilder.build(strReader);
			// Two levels: the root's children and their children are reordered; deeper nodes keep
			// their order.
			sortChildNodes(fileDOM, 2, new AttributeNameComparator());
			// The file is overwritten only after parsing and sorting succeed, so a parse error
			// leaves it untouched.
			// Written in the encoding its XML declaration names, UTF-8 by default.
			Writer stWriter = WriterFactory.newXmlWriter(xmlFile);
			Xpp3DomWriter.write(stWriter, fileDOM);
			stWriter.close();
		} catch (XmlPullParserException e) {
			// The parser's message and cause are not carried over, only the file's path.
			throw new IOException("Could not parse XML file " + xmlFile.getAbsolutePath());
		} 
	}

	/**
	 * Sorts the child nodes of a DOM node with the given comparator,
	 * falling back to ordering by node name.
	 * 
	 * @param node
	 *            DOM node
	 * @param levels
	 *            How many levels of subnodes should be processed
	 * @param comp
	 *            Comparator to use, or null for ordering by node name
	 */
	public static void sortChildNodes(Xpp3Dom node, int levels, Comparator<Xpp3Dom> comp) {
		Comparator<Xpp3Dom> comparator = (comp != null) ? comp : new DefaultNodeNameComparator();
		List<Xpp3Dom> xpp3Doms = new ArrayList<Xpp3Dom>();
		
		for (int j = 0; j < node.getChildCount(); j++) {
			Xpp3Dom sub_node = node.getChild(j);
			if (levels > 1) {
				// Children are sorted before the parent's list is built, so each level is ordered
				// bottom-up.
				sortChildNodes(sub_node, levels - 1, comp);
			}
			// Text children are kept only when their trimmed content is longer than one character.
			if (!(sub_node instanceof Text) || (sub_node instanceof Text && (( Text ) sub_node).getTextContent().trim().length() > 1)) {

				xpp3Doms.add(sub_node);
			}
		}
		
		// Collections.sort is stable, so children the comparator calls equal keep their document
		// order.
		Collections.sort(xpp3Doms, comparator);

		// All children are detached and re-added in sorted order; any child left out of the list
		// is dropped here.
		while(node.getChildCount() > 0) {
			node.removeChild(0);
		}
		for(Xpp3Dom xpp3Dom: xpp3Doms) {
			node.addChild(xpp3Dom);
		}
	}
}
