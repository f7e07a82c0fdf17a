package com.dorvemex.maven.plugins.sonic.utils.xmlsorter;

import java.util.Comparator;

import org.codehaus.plexus.util.xml.Xpp3Dom;

public class AttributeNameComparator implements Comparator<Xpp3Dom> {
    /**
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare(Xpp3Dom o1, Xpp3Dom o2)
    {
        // Only the first node's "name" decides the branch; when it has none, the pair counts as
        // equal, so nodes without the attribute keep their relative order under the stable sort.
        if (o1.getAttribute("name") != null) {
            return o1.getAttribute("name").compareTo(o2.getAttribute("name"));
        }
        return 0;
    }
}
