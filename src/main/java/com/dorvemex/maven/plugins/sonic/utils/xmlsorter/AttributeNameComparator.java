package com.dorvemex.maven.plugins.sonic.utils.xmlsorter;

import java.util.Comparator;

import org.codehaus.plexus.util.xml.Xpp3Dom;

public class AttributeNameComparator implements Comparator<Xpp3Dom> {
    /**
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare(Xpp3Dom o1, Xpp3Dom o2)
    {
        // Nodes without a "name" come first and count as equal, so they keep their relative order
        // under the stable sort; named nodes follow in name order.
        if (o1.getAttribute("name") != null) {
            return o2.getAttribute("name") != null ? o1.getAttribute("name").compareTo(o2.getAttribute("name")) : 1;
        }
        return o2.getAttribute("name") != null ? -1 : 0;
    }
}
