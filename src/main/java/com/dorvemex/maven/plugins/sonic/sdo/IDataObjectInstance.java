package com.dorvemex.maven.plugins.sonic.sdo;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.InputStream;

/**
 * An interface that can be used to create a concrete or facade
 * wrapper around an {@link DataObject} instance and all the calls
 * that would normally be repeated in other instances of the same
 * type.
 * 
 */
public interface IDataObjectInstance 
{
    /**
     * Loads a {@link DataObject} instance from the contents of an
     * {@link InputStream}
     * @param is    The InputStream from which to load DataObject States
     * @throws Exception If an Error occurs during the loading.
     */
    public void load(InputStream is) throws Exception;
    
    /**
     * Saves the contents of a DataObject instance to a given file.
     * After this operation, the file is closed.
     * @param f                 The File the save contents to.
     */
    public void save(File f) throws Exception;
    
    /**
     * Gets the Root object of the instance.
     * @return  As per method definition.
     */
    public DataObject getDataObject();
}
