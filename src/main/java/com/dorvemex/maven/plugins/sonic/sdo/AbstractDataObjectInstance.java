package com.dorvemex.maven.plugins.sonic.sdo;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.tuscany.sdo.util.SDOUtil;

/**
 * A base class that acts as a facade around the Apache Tuscany SDO implementation
 * and makes it easier to interact with actual DataObjectInstantances of a given
 * element in an XSD.
 * <br /><br />
 * 
 * This implementation acts as a starting point and as such, it provides only the 
 * most basic of setters/getters. However, concrete implementations of this class 
 * should extend this functionality to include more advannced type specific methods.
 * <br /><br />
 * 
 * This implementation follows a few very basic, but important patterns. First
 * is that the same type instance of the Tuscany HelperContext is used for this
 * class and any IDataObjectInstance that is generated from it. If this was not
 * the case, there would always be a spanning of Contexts, when trying to load 
 * a new object. Additionally, there is a few static class members that are kept
 * to reduce the number of instances of the HelperContext that is created.
 * <br /><br />
 * 
 * Furthermore, this implementation is not thread safe, so caution is advised
 * when trying to use implementations concurrently with it. Currently, in this
 * class, it is assumed that the abstract template class that implementors
 * extend should contain all the transient data during a usage cycle. This 
 * class assumes it has the only scope of DataObject to manipulate at any time.
 */
public abstract class AbstractDataObjectInstance 
    implements IDataObjectInstance 
{
    private DataObject object = null;
    /**
     * This cache is shared by every instance of every subclass and is keyed by XSD resource
     * location. Each XSD is then defined only once, and objects from the same schema share one
     * context.
     */
    private static HashMap<String, HelperContext> HELPER_CONTEXT = null;
    
    static {
        HELPER_CONTEXT = new HashMap<String, HelperContext>();
    }
    
    /**
     * Sets the location in the classpath where the XSD that is bound to a given
     * implementation exists. The XSD must follow the form <code>xxx.xsd</code>
     * @return The resource location of the root XSD that models this object.
     */
    protected abstract String getResourceLocation();
    
    /**
     * The XML namespace of the XSD that contains the target type of this
     * DataObjectInstance.
     * @return The namespace of the root XSD.
     */
    protected abstract String getNamespace();
    
    /**
     * The type (local name) of the main element in the XSD. All XSD must contain
     * only one global import (element). This element mus official type of this
     * class. The type must be a inheritable or concrete type, not anonymous.
     * @return The type as defined by a <code>&lt;complexType name="aType"&gt;
     *         &lt;/complexType&gt;</code>
     */
    protected abstract String getXSDType();
    
    /**
     * This is synchronized on the instance, not the class. Two instances of different subclasses
     * can still both modify the shared static map at the same time.
     */
    protected final synchronized HelperContext getHelperContext() 
        throws Exception 
    {
        // On a cache miss, a new context is created and the XSD resource is defined in it. A
        // resource location that cannot be found on the classpath yields a null stream here.
        if (HELPER_CONTEXT.get(getResourceLocation()) == null) {
            HelperContext ctxt = SDOUtil.createHelperContext();
            try (InputStream is = AbstractDataObjectInstance.class
                .getClassLoader().getResourceAsStream(
                        getResourceLocation())) {
                ctxt.getXSDHelper().define(is, getResourceLocation());
            }
            HELPER_CONTEXT.put(getResourceLocation(), ctxt);
        }
        return HELPER_CONTEXT.get(getResourceLocation());
    }
    
    @Override
    public final void load(InputStream _is) 
        throws Exception
    {
        // Any previously held object is deleted before loading, so a load that fails leaves this
        // instance with no object.
        if (object != null) {
            object.delete();
            object = null;
        }
        try {
            XMLDocument doc = getHelperContext().getXMLHelper().load(_is);
            object = doc.getRootObject();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            // An IOException is reported as a generic Exception without its cause. Other
            // exceptions from the helper propagate unchanged.
            throw new Exception("Could not load DataObject ");
        }
    }
    
    @Override
    public final void save(File _dest) 
        throws Exception 
    {
        // The file content is whatever toString yields. If serialization fails, toString returns
        // null and this call throws.
        FileUtilities.writeFile(
                toString().getBytes("UTF-8"), _dest.getAbsolutePath());
    }
    
    @Override
    public final DataObject getDataObject() {
        // The root object is created lazily as an empty instance of the namespace and XSD type. If
        // creation fails, the error is only printed and null is returned.
        if (object == null) {
            try {
                HelperContext localHc = getHelperContext();
                object = localHc.getDataFactory().create(
                        getNamespace(), 
                        getXSDType());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }
    
    /**
     * Override to support debugging of the DataObjectInstance.
     * @return null or the String representation of the DataObject instance.
     */
    @Override
    public final String toString() {
        String result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XMLHelper helper = getHelperContext().getXMLHelper();
            // Saving through getDataObject may create an empty root object as a side effect.
            helper.save(getDataObject(), getNamespace(), getXSDType(), bos); 
            // The helper writes UTF-8.
            result = new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // NoOP.
        }
        return result;
    }
}
