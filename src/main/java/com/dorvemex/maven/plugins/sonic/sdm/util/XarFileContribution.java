package com.dorvemex.maven.plugins.sonic.sdm.util;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple contribution that adds String based file names to a list
 * that is tied to the model under the name of 
 * ESBDeploymentModel.CONTRIB_XAR_FILES.
 * <br /><br />
 * 
 */
public class XarFileContribution 
    extends AbstractModelContribution 
{

    public XarFileContribution(
            String name, 
            ESBDeploymentModelBuilder builder) 
    {
        super(name, builder);
    }

    @Override
    public Object getContribution() throws Exception {
        // All .xar files at any depth under sdm/xars are listed. The names are stored in the model
        // and later resolved against that same folder.
        String[] xarFiles = FileUtilities.getFileList(
                getBuilder().getSDMDir() + "/" + 
                    ESBDeploymentModelBuilder.XARS_DIR_NAME,
                "**/*.xar", null);
        
        // The result is an empty list when the folder holds no XARs, so the artifact contributions
        // then find nothing.
        List<String> xarFileNames = new ArrayList<String>();
        
        for (String xarFile : xarFiles) {
            getBuilder().getLog().debug("Found Xar File: " + xarFile);
            xarFileNames.add(xarFile);
        }
        
        return xarFileNames;
    }

}
