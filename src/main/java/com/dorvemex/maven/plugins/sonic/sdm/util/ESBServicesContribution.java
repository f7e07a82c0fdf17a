/*
 * Supplies the Service objects read from the model's XAR files and reuses the model's stored list
 * on later calls.
 */
package com.dorvemex.maven.plugins.sonic.sdm.util;

import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.sonicxq.ServiceDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * "Services" contribution to the ESB Deployment Model.
 */
public class ESBServicesContribution 
    extends AbstractModelContribution 
{

    public ESBServicesContribution (
            String name, 
            ESBDeploymentModelBuilder builder) 
    {
        super(name, builder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getContribution() throws Exception {
        // The XAR file names must already be in the model. The builder ensures this by running the
        // XAR contribution first.
        ESBDeploymentModel model = getBuilder().getModel();
        List<ServiceDocument.Service> result = (List<ServiceDocument.Service>)
                model.getModelObject(getContributionName());
        // A null entry means the list is not built yet; any non-null entry is returned as is.
        if (result == null) {
            result = new ArrayList<ServiceDocument.Service>();
            for (Object obj : getArtifactList(
                    ESBArtifact.SERVICE, 
                    ServiceDocument.Service.class)) 
            {
                result.add((ServiceDocument.Service) obj);
            }
        }        
        return result;
    }

}
