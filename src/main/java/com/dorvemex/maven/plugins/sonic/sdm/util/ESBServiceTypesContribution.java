/*
 * Supplies the ServiceType objects read from each XAR listed in the model, building the list only
 * when the model has none stored.
 */
package com.dorvemex.maven.plugins.sonic.sdm.util;

import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.sonicxq.ServiceTypeDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * ServiceType contribution to the ESB Deployment Model. 
 */
public class ESBServiceTypesContribution
    extends AbstractModelContribution 
{

    public ESBServiceTypesContribution(
            String name, 
            ESBDeploymentModelBuilder builder) 
    {
        super(name, builder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getContribution() throws Exception {
        // The builder creates the model before it runs the contributions, so this call returns
        // that same, partly filled model.
        ESBDeploymentModel model = getBuilder().getModel();
        List<ServiceTypeDocument.ServiceType> result = (List<ServiceTypeDocument.ServiceType>)
                model.getModelObject(getContributionName());
        // When the list is already stored, that stored list is returned unchanged.
        if (result == null) {
            result = new ArrayList<ServiceTypeDocument.ServiceType>();
            for (Object obj : getArtifactList(
                    ESBArtifact.SERVICE_TYPE, 
                    ServiceTypeDocument.ServiceType.class)) 
            {
                result.add((ServiceTypeDocument.ServiceType) obj);
            }
        }
        return result;
    }

}
