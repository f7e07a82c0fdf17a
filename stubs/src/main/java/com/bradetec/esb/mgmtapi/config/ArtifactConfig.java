// Stand-in for the ESB domain's management API: one ESB artifact of a domain (container,
// connection, endpoint, service or process) as an XML document; save writes it back.
package com.bradetec.esb.mgmtapi.config;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactStorage;
import com.bradetec.deploy.artifact.ArtifactFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ArtifactConfig implements IContainerConfig, IEndpointConfig, IConnectionConfig, IJMSConnectionConfig,
        IServiceConfig, IProcessConfig {
    private static final String XQ = "http://www.bradetec.com/sonicxq";
    private final IArtifactStorage storage;
    private final IArtifact artifact;
    private final Element root;

    private ArtifactConfig(IArtifactStorage storage, IArtifact artifact, Element root) {
        this.storage = storage;
        this.artifact = artifact;
        this.root = root;
    }

    public static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    public static ArtifactConfig read(IArtifactStorage storage, IArtifact artifact) throws Exception {
        for (IArtifact held : storage.getArtifacts(artifact)) {
            return new ArtifactConfig(storage, held, parse(storage.getContentsAsBytes(held)));
        }
        return null;
    }

    /** A new root xq:element with that name attribute. */
    public static Element element(String element, String name) throws Exception {
        Element root = parse(("<xq:" + element + " xmlns:xq=\"" + XQ + "\"/>").getBytes("UTF-8"));
        root.setAttribute("name", name);
        return root;
    }

    /** Appends a new xq: child element. */
    public static Element append(Element parent, String localName) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(XQ, "xq:" + localName));
    }

    public static ArtifactConfig create(IArtifactStorage storage, String folder, String name, String element) throws Exception {
        return new ArtifactConfig(storage, ArtifactFactory.createArtifact(folder, name), element(element, name));
    }

    public static byte[] serialize(Element root) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root), new StreamResult(out));
        return out.toByteArray();
    }

    public void save() throws Exception {
        storage.setContents(artifact, serialize(root));
    }

    public String getName() {
        return artifact.getName();
    }

    public String getConnectionType() {
        return root.getAttribute("type");
    }

    public Object getAdapter(String type) {
        return "JMS".equals(type) ? this : null;
    }

    public void setBrokerURLs(String urls) {
        param(root, "brokerURLs").setTextContent(urls);
    }

    /** The xq:params/xq:stringParam of that name, created when missing. */
    public static Element param(Element root, String name) {
        Element params = child(root, "params");
        if (params == null) {
            params = append(root, "params");
        }
        for (Node n = params.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getAttribute("name"))) {
                return (Element) n;
            }
        }
        Element param = append(params, "stringParam");
        param.setAttribute("name", name);
        return param;
    }

    public IEndpointConfig getEntryEndpointConfig() {
        final String entry = root.getAttribute("entry_ref");
        return entry.isEmpty() ? null : new IEndpointConfig() {
            public String getName() {
                return entry;
            }
        };
    }

    /** Lists this service or process in the container; listing it twice fails. */
    public void addToContainer(IContainerConfig container, int listeners) throws Exception {
        Element target = ((ArtifactConfig) container).root;
        String kind = artifact.getRootDirectory();
        for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && getName().equals(((Element) n).getAttribute("name"))
                    && kind.equals(((Element) n).getAttribute("kind"))) {
                throw new Exception(getName() + " is already in container " + container.getName());
            }
        }
        Element entry = append(target, "serviceApplication");
        entry.setAttribute("name", getName());
        entry.setAttribute("kind", kind);
        entry.setAttribute("listeners", String.valueOf(listeners));
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
