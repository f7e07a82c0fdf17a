/*
 * Keeps an ordered list of QueueMapping entries; the first mapping whose matches accepts a queue
 * name decides it. The Xpp3Dom constructor adds each queueMapping child in document order and then
 * appends one default mapping last, so explicit mappings always take precedence over it.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Models a set of queue mappings.
 */
public class QueueMappings {
    private final List<QueueMapping> mappings = new ArrayList<QueueMapping>();

    public QueueMappings() {
    }

    public QueueMappings(Xpp3Dom dom, String defaultQueuesId) {
        this();
        Xpp3Dom[] queueMappingElements = dom.getChildren("queueMapping");
        for (Xpp3Dom queueMappingElement : queueMappingElements) {
            addMapping(new QueueMapping(queueMappingElement));
        }
        
        Xpp3Dom defaultMappingElement = dom.getChild("defaultMapping");
        if (defaultMappingElement != null) {
            addMapping(new QueueMapping(defaultMappingElement));
        } else {
            // Without a defaultMapping element, this ".*" mapping with no excludes matches every
            // name, so getMappingForQueue does not throw for a set built this way unless the
            // mapping is removed.
            addMapping(new QueueMapping(defaultQueuesId, ".*"));
        }
    }

    public void addMapping(QueueMapping mapping) {
        mappings.add(mapping);
    }

    /**
     * List.remove relies on equals, which QueueMapping does not override, so only the same
     * instance is removed, and only its first occurrence.
     */
    public void removeMapping(QueueMapping mapping) {
        mappings.remove(mapping);
    }

    public List<QueueMapping> getMappings() {
        return Collections.unmodifiableList(mappings);
    }

    /**
     * The scan runs in insertion order. On an instance built with the empty constructor and no
     * added mappings, this always throws.
     */
    public QueueMapping getMappingForQueue(String queueName) throws MojoExecutionException {
        for (QueueMapping mapping : mappings) {
            if (mapping.matches(queueName)) {
                return mapping;
            }
        }
        throw new MojoExecutionException("Unable to find a matching queue mapping for queue " + queueName);
    }

    @Override
    public String toString() {
        return "Queue mappings: " + mappings;
    }

}
