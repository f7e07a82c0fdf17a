/*
 * Describes to Maven an artifact type whose files end in "zip", are packaged as "esbstyp", live
 * under the "esbstyps" directory and use Java, and which are neither added to the classpath nor
 * treated as bundling their dependencies. Both constructors set the same defaults, except that the
 * second takes the type name from its caller, and setters can replace any of those defaults later.
 * Every constructor, getter and setter prints a trace line to standard output, so each call made
 * on the handler can be followed in the console.
 */
package com.dorvemex.maven.plugins.util;

import org.apache.maven.artifact.handler.ArtifactHandler;

public class EsbstypeArtifactHandler implements ArtifactHandler {
    private boolean addedToClasspath;
    private String classifier;
    private String directory;
    private String extension;
    private boolean includesDependencies;
    private String language;
    private String packaging;
    private String type;

    public EsbstypeArtifactHandler() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - VOID - ENTRY");
        this.extension = "zip";
        // Type and packaging both default to "esbstyp", while the files themselves get the "zip"
        // extension.
        this.type = "esbstyp";
        this.packaging = "esbstyp";
        this.language = "java";
        directory = "esbstyps";
        // With both flags false, the handler reports that these artifacts stay off the classpath
        // and do not carry their own dependencies.
        this.includesDependencies = false;
        this.addedToClasspath = false;
        this.classifier = "";
        System.out.println("ESBSTYPE ARTIFACT HANDLER - VOID - EXIT");
    }

    public EsbstypeArtifactHandler(String myType) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - STRING - ENTRY");
        this.extension = "zip";
        // Only the type comes from the caller; a null passed here is later returned unchanged by
        // getType.
        this.type = myType;
        this.packaging = "esbstyp";
        this.language = "java";
        directory = "esbstyps";
        this.includesDependencies = false;
        this.addedToClasspath = false;
        this.classifier = "";
        System.out.println("ESBSTYPE ARTIFACT HANDLER - STRING - EXIT");
    }

    public String getClassifier() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - Get Classifier");
        return classifier;
    }

    public String getDirectory() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - getDirectory");
        return directory;
    }

    public String getExtension() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - getExtension " + extension);
        return extension;
    }

    /**
     * Replaces the "zip" default, so getExtension reports the new extension from then on.
     */
    public void setExtension(String ext) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - setExtension - " + ext);
        this.extension = ext;
    }

    public String getLanguage() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - getLanguage");
        return language;
    }

    public String getPackaging() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - getPackaging");
        return packaging;
    }

    public boolean isAddedToClasspath() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - isAddedToClasspath");
        return addedToClasspath;
    }

    public boolean isIncludesDependencies() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - isIncludeDependencies");
        return includesDependencies;
    }

    /**
     * @return type
     */
    public String getType() {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - getType");
        return (type);
    }

    /**
     * Changes only what getType reports; packaging stays "esbstyp" unless setPackaging is also
     * called.
     */
    public void setType(String type) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - setType - " + type);
        this.type = type;
    }

    public void setClassifier(String classifier) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - setClassifier - " + classifier);
        this.classifier = classifier;
    }

    /**
     * Replaces the "esbstyps" directory name that getDirectory reports.
     */
    public void setDirectory(String directory) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - setDirectory - " + directory);
        this.directory = directory;
    }

    public void setPackaging(String packaging) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - set Packaging - " + packaging);
        this.packaging = packaging;
    }

    /**
     * Overrides the false default that both constructors set.
     */
    public void setIncludesDependencies(boolean includesDependencies) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - setIncludeDependencies - " + includesDependencies);
        this.includesDependencies = includesDependencies;
    }

    public void setLanguage(String language) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - setLanguage - " + language);
        this.language = language;
    }

    public void setAddedToClasspath(boolean addedToClasspath) {
        System.out.println("ESBSTYPE ARTIFACT HANDLER - addedtoclasspath - " + addedToClasspath);
        this.addedToClasspath = addedToClasspath;
    }
}
