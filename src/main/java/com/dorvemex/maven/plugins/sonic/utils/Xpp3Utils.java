/*
 * Helper routines over Plexus Xpp3Dom trees: building elements from a compact attribute string,
 * selecting descendants by slash-separated regular-expression paths, removing children, and
 * running standard XPath against a tree. Path selection is the shared core: collectElements splits
 * the path, buildElementList walks one step per level, and collectImmediateChilds matches child
 * names by regex. removeAllChildren and the file-based collectElements both reuse this walk. XPath
 * evaluation serialises the tree to text and reparses it into a namespace-aware W3C document, so
 * results are W3C nodes, not Xpp3Dom elements. unifyXpp3List builds on that to drop elements whose
 * XPath key repeats.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Xpp3Utils {
    public static final String PROPERTY_SEPARATOR = ";";

    /**
     * Removes index 0 repeatedly until no child remains; a null element is ignored.
     */
    public static void removeAllChildren(Xpp3Dom _element) {
        if(_element != null) {
            while (_element.getChildCount() > 0) {
                _element.removeChild(0);
            }
        }
    }

    /**
     * Empties each element the path selects but keeps the elements themselves; a null or empty
     * path selects the direct children, so their own children are cleared.
     */
    public static void removeAllChildren(Xpp3Dom _element, String _path) {
        List<Xpp3Dom> tbdParents = collectElements(_element, _path);
        for(Xpp3Dom tbdParent : tbdParents) {
            while(tbdParent.getChildCount() > 0) {
                tbdParent.removeChild(0);
            }
        }
    }

    /**
     * A null element gives an empty list, and a null or empty path gives the direct children;
     * otherwise each step matches one level, e.g. a/b returns every b-named grandchild under an
     * a-named child.
     */
    public static List<Xpp3Dom> collectElements(Xpp3Dom _element, String _path) {
        List<Xpp3Dom> result = new ArrayList<Xpp3Dom>();

        if(_element == null)
            return result;

        if(_path == null || "".equals(_path)) {
            for(Xpp3Dom child : _element.getChildren()) {
                result.add(child);
            }
        } else {
            buildElementList(_element, _path.split("/"), result);
        }

        return result;
    }

    private static void buildElementList(Xpp3Dom _element, String[] _path, List<Xpp3Dom> _result) {
        if(_path.length == 0)
            return;

        // Only the first step is matched at this level; the remaining steps are applied to each
        // match recursively, so the results come in document order, branch by branch.
        List<Xpp3Dom> children = collectImmediateChilds(_element, _path[0]);
        if(_path.length == 1) {
            _result.addAll(children);
            return;
        } else {
            // Drops the first step for the next level, e.g. [a, b, c] becomes [b, c].
            String[] tail = new String[_path.length - 1];
            for(int i = 1; i < _path.length; i++)
                tail[i - 1] = _path[i];
            for(Xpp3Dom child : children) {
                buildElementList(child, tail, _result);
            }
        }
    }

    private static List<Xpp3Dom> collectImmediateChilds(Xpp3Dom _element, String _path) {
        List<Xpp3Dom> result = new ArrayList<Xpp3Dom>();
        if(_element == null || _path == null)
            return result;
        for(Xpp3Dom child : _element.getChildren()) {
            // String.matches needs the whole name to match, so a step Param does not select
            // stringParam.
            if(child.getName().matches(_path)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * The path .* makes each file contribute all direct children of its root element.
     */
    public static List<Xpp3Dom> collectElements(String _baseDir, String _extension)
            throws Exception {
        return collectElements(_baseDir, _extension, ".*");
    }

    public static List<Xpp3Dom> collectElements(String _baseDir,
                                                String _extension,
                                                String _path) throws Exception {
        String path = _path;
        if(path == null)
            path = ".*";
        ArrayList<Xpp3Dom> result = new ArrayList<Xpp3Dom>();
        File baseDirFile = new File(_baseDir);
        // A missing base directory, or one that is a plain file, gives an empty list rather than
        // an error.
        if(baseDirFile.exists() && baseDirFile.isDirectory()) {
            for (String fileName : FileUtilities.getFileList(_baseDir, _extension, null)) {
                File queuesFile = new File(_baseDir, fileName);
                XmlStreamReader reader = new XmlStreamReader(queuesFile);
                Xpp3Dom dom = Xpp3DomBuilder.build(reader);
                result.addAll(collectElements(dom, path));
            }
        }
        return result;
    }

    /**
     * Removes only the first child whose name equals the given one exactly; the name is compared
     * literally, not as a pattern.
     */
    public static void removeChildByName(final Xpp3Dom _dom, String _childName) {
        Xpp3Dom[] children = _dom.getChildren();
        for(int i = 0; i < children.length; i++) {
            if(children[i].getName().equals(_childName)) {
                _dom.removeChild(i);
                return;
            }
        }
    }
    
    public static Xpp3Dom createXpp3Dom(final String _tagName) {
        return createXpp3Dom(_tagName, null, null);
    }
    
    public static Xpp3Dom createXpp3Dom(final String _tagName, final String _content) {
        return createXpp3Dom(_tagName, _content, null);
    }
    
    /**
     * Content and attributes are optional; attributes come as name=value pairs joined by ;, e.g.
     * name=a;hint=b, and they are set in Properties enumeration order, which may differ from the
     * order written.
     */
    public static Xpp3Dom createXpp3Dom(final String _tagName, 
                                        final String _content, 
                                        final String _attributes) {
        Xpp3Dom result = new Xpp3Dom(_tagName);
        if (_content != null) {
            result.setValue(_content);
        }
        if (_attributes != null) {
            Properties props = stringToProperties(_attributes);
            Enumeration<?> keys = props.keys();
            while(keys.hasMoreElements()) {
                String propName = (String)keys.nextElement();
                result.setAttribute(propName, props.getProperty(propName));
            }

        }
        return result;
    }

    /**
     * Pairs that do not split into exactly two parts are dropped: a=b=c has three parts, flag has
     * one, and a= also has one because split discards the trailing empty part.
     */
    private static Properties stringToProperties(final String _attributes) {
        Properties result = new Properties();
        if(_attributes == null || "".equals(_attributes))
            return result;

        String[] props = _attributes.split(PROPERTY_SEPARATOR);
        for(String prop : props) {
            String[] nvPair = prop.split("=");
            if(nvPair.length == 2) {
                result.put(nvPair[0], nvPair[1]);
            }
        }
        return result;
    }

    /**
     * Keeps the first element seen for each key, where the key is the text of the single node the
     * expression selects; zero or several nodes throw, and the result follows HashMap order, not
     * input order.
     */
    public static List<Xpp3Dom> unifyXpp3List(List<Xpp3Dom> _original, String _keyExpression) {
        HashMap<String, Xpp3Dom> map = new HashMap<String, Xpp3Dom>();

        for(Xpp3Dom doc : _original) {
            try {
                NodeList nl = (NodeList)evaluateXPath(doc, _keyExpression);
                if(nl.getLength() != 1) { 
                    throw new RuntimeException("Xpath Expression received " + nl.getLength() + " nodes instead of one");
                }
                String key = nl.item(0).getTextContent();

                if(!map.containsKey(key)) {
                    map.put(key, doc);
                }
            } catch (Exception e) {
                // This also catches the RuntimeException thrown above, so callers see that message
                // nested one level deeper.
                throw new RuntimeException(e);
            }
        }

        List<Xpp3Dom> result = new ArrayList<Xpp3Dom>();
        result.addAll(map.values());
        return result;
    }
    
    /**
     * Always evaluates as NODESET, so callers such as unifyXpp3List can cast the result to
     * NodeList; an expression that yields a string or number fails and is rethrown as a
     * RuntimeException.
     */
    public static Object evaluateXPath(Xpp3Dom _dom, String _xPathExpression) {
        Object result = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            
            // The tree is reparsed from its toString text, converted to bytes with the platform
            // default charset.
            Document doc = builder.parse(new ByteArrayInputStream(_dom.toString().getBytes()));

            XPathFactory xpFactory = XPathFactory.newInstance();
            XPath xpath = xpFactory.newXPath();
            
            XPathExpression expr = xpath.compile(_xPathExpression);
            
            result = expr.evaluate(doc, XPathConstants.NODESET);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }
    
    /**
     * Unlike the two-argument form, the caller picks the result type, e.g. XPathConstants.STRING,
     * and any failure prints its trace and returns null instead of throwing.
     */
    public static Object evaluateXPath(Xpp3Dom _dom, String _xPathExpression, QName returnType) {
        Object result = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            
            Document doc = builder.parse(new ByteArrayInputStream(_dom.toString().getBytes()));

            XPathFactory xpFactory = XPathFactory.newInstance();
            XPath xpath = xpFactory.newXPath();
            
            XPathExpression expr = xpath.compile(_xPathExpression);
            
            result = expr.evaluate(doc, returnType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
