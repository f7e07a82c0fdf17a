/*
 * Supplies the Process objects unmarshalled from the XAR files named in the model, or the list the
 * model already holds.
 */
package com.dorvemex.maven.plugins.sonic.sdm.util;

import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.sonicxq.ProcessDocument.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * A contribution that provides a list of Process objects contained
 * within the XAR files. 
 */
public class ESBProcessesContribution
    extends AbstractModelContribution 
{

    public ESBProcessesContribution(
            String name, 
            ESBDeploymentModelBuilder builder) 
    {
        super(name, builder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getContribution() throws Exception {
        // During the builder's first build, the model already exists but is only partly filled.
        // The XAR names are present because the XAR contribution comes first in the builder.
        ESBDeploymentModel model = getBuilder().getModel();
        List<Process> result = (List<Process>)
                model.getModelObject(getContributionName());
        // Null means this list is not stored yet, so it is built from the XARs.
        if (result == null) {
            result = new ArrayList<Process>();
            for (Object obj : getArtifactList(
                    ESBArtifact.PROCESS, 
                    Process.class)) 
            {
                result.add((Process) obj);
            }
        }
        return result;
    }

}
