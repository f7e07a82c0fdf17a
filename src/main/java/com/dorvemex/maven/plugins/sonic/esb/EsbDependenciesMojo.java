package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.utils.ProjectAnalyzer;

import java.util.HashSet;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * This goal evaluates the project whether the dependency definitions in the project are
 * valid and consistent. It verifies that every sub-process used by a process is either
 * a local process or contained in a dependency of this project.
 */
@Mojo(name = "validate-dependencies")
public class EsbDependenciesMojo extends AbstractESBMojo {
    /**
     * Flag to activate dependency validation
     */
    @Parameter(defaultValue = "true")
    protected boolean validateDependencies;

    /**
     * When the flag is off, only a warning is logged. The completion message appears either way.
     */
    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException {
        if (validateDependencies) {
            validateDependencies();
        } else {
            getLog().warn("Dependency validation will be skipped");
        }
        getLog().info("Depenency validation complete");
    }

    /**
     * Validate sub-process dependencies
     *
     * @throws MojoExecutionException
     */
    private void validateDependencies() throws MojoExecutionException {
        getLog().info("Validating process dependencies");
        // Local process names come from the ESB source directory; sub-processes are the ones
        // referenced by those processes.
        HashSet<String> localProcessNames = ProjectAnalyzer.getProcessNames(getSonicEsbSourceDirectory().getAbsolutePath());
        HashSet<String> subProcesssNames = ProjectAnalyzer.getSubProcessesOfProcesses(getSonicEsbSourceDirectory());
        HashSet<String> dependencyProcessNames = getDependencyProcessNames();
        getLog().debug("Local processes found: " + localProcessNames.toString());
        getLog().debug("Sub-processes found: " + subProcesssNames.toString());
        getLog().debug("Dependency processes found: " + dependencyProcessNames.toString());
        HashSet<String> knownProcesses = new HashSet<String>();
        knownProcesses.addAll(localProcessNames);
        knownProcesses.addAll(dependencyProcessNames);
        // Example: local {A}, dependencies {B}, referenced {A,B,C} fails and reports [C]. With no
        // referenced sub-processes, validation always passes.
        if (!knownProcesses.containsAll(subProcesssNames)) {
            HashSet<String> unknownProcesses = new HashSet<String>();
            unknownProcesses.addAll(subProcesssNames);
            unknownProcesses.removeAll(knownProcesses);
            throw new MojoExecutionException("Not all sub-processes are known. Please add dependencies containing the following processes: " + unknownProcesses.toString());
        }
    }
}
