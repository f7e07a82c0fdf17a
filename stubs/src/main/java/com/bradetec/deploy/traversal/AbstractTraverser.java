// Stand-in for the ESB deployment library: walks an artifact and, for a process, the processes
// and services that its itinerary's steps name.
package com.bradetec.deploy.traversal;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactTraverser;
import com.bradetec.deploy.artifact.ArtifactFactory;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractTraverser implements IArtifactTraverser {
    private final IArtifact root;

    protected AbstractTraverser(IArtifact root) {
        this.root = root;
    }

    public void _traverse(TraverserContext context) throws Exception {
        visit(root, context);
    }

    private static void visit(IArtifact artifact, TraverserContext context) throws Exception {
        for (IArtifact ignore : context.ignores) {
            if (ArtifactFactory.isUnder(artifact, ignore)) {
                return;
            }
        }
        if (context.reached.containsKey(artifact.getPath())) {
            return;
        }
        byte[] xml;
        try {
            xml = context.storage.getContentsAsBytes(artifact);
        } catch (Exception e) {
            context.errored.add(artifact);
            return;
        }
        context.reached.put(artifact.getPath(), artifact);
        if ("Processes".equals(artifact.getRootDirectory())) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList steps = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                    .getElementsByTagNameNS("*", "step");
            for (int i = 0; i < steps.getLength(); i++) {
                Element step = (Element) steps.item(i);
                String folder = "PROCESS".equals(step.getAttribute("type")) ? "Processes"
                        : "SERVICE".equals(step.getAttribute("type")) ? "Services" : null;
                if (folder != null) {
                    visit(ArtifactFactory.createArtifact(folder, step.getAttribute("endpoint_ref")), context);
                }
            }
        }
    }
}
