/*
 * Orders DOM nodes by element name, case-sensitively; XMLSort.sortChildNodes falls back to it when
 * given no comparator.
 */
package com.dorvemex.maven.plugins.sonic.utils.xmlsorter;

import java.util.Comparator;

import org.codehaus.plexus.util.xml.Xpp3Dom;

class DefaultNodeNameComparator implements Comparator<Xpp3Dom> {
    /**
     * @see java.util.Comparator#compare(Object, Object)
     */
	public int compare(Xpp3Dom o1, Xpp3Dom o2)
	{
		return o1.getName().compareTo(o2.getName());
	}
}
