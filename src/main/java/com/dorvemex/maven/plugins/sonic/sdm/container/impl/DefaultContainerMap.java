/*
 * Holds the ESB and MF container settings and answers two questions for each group: which setting
 * is the default, and which settings a given key selects. Both groups go through the same private
 * helpers, so ESB and MF lookups behave the same way and differ only in which set they read. The
 * default is found on first request and cached in a field, so later changes to the set do not
 * change it. Matching builds a fresh map from container name to a copy of the matching pattern's
 * Properties, overlaid with that container's own attributes.
 */
package com.dorvemex.maven.plugins.sonic.sdm.container.impl;

import com.dorvemex.maven.plugins.sonic.sdm.container.IContainerMap;
import com.dorvemex.maven.plugins.sonic.sdm.container.IContainerSetting;
import com.dorvemex.maven.plugins.sonic.sdm.container.IIncludePattern;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Default implementation of IContainerMap
 * 
 *
 */
public class DefaultContainerMap implements IContainerMap {

    private boolean useESBDefaultIncludes = true;

    private boolean useMFDefaultIncludes = true;

    /**
     * Both sets start null, and the private helpers treat null as having no settings: there is no
     * default and the match result is empty.
     */
    private Set<IContainerSetting> esbContainerSettings = null;
    private Set<IContainerSetting> mfContainerSettings = null;

    /**
     * Caches for the default settings, where null means not yet found; a group with no qualifying
     * setting is therefore searched again on every call.
     */
    private IContainerSetting defaultESBContainerSetting = null;
    private IContainerSetting defaultMFContainerSetting = null;

    public boolean isUseESBDefaultIncludes() {
        return useESBDefaultIncludes;
    }

    public boolean isUseMFDefaultIncludes() {
        return useMFDefaultIncludes;
    }

    public final Set<IContainerSetting> getESBContainerSettings() {
        return esbContainerSettings;
    }

    public final Set<IContainerSetting> getMFContainerSettings() {
        return mfContainerSettings;
    }

    /**
     * Searches the ESB set only while the cache is null; once a default is found, the same setting
     * is returned even if the set changes later.
     */
    public final IContainerSetting getDefaultESBContainerSetting() {
        if (defaultESBContainerSetting == null) {
            defaultESBContainerSetting = getDefaultContainer(getESBContainerSettings());
        }
        return defaultESBContainerSetting;
    }

    public final IContainerSetting getDefaultMFContainerSetting() {
        if (defaultMFContainerSetting == null) {
            defaultMFContainerSetting = getDefaultContainer(getMFContainerSettings());
        }
        return defaultMFContainerSetting;
    }

    public final Map<String, Properties> matchESBContainerSettings(String _key) {
        return matchContainerSettings(_key, getESBContainerSettings());
    }

    public final Map<String, Properties> matchMFContainerSettings(String _key) {
        return matchContainerSettings(_key, getMFContainerSettings());
    }

    /**
     * Returns the first setting, in the set's iteration order, that can serve as the default; when
     * several qualify, which one wins depends on that order.
     */
    private IContainerSetting getDefaultContainer(Set<IContainerSetting> _settings) {
        if (_settings != null) {
            for (IContainerSetting setting : _settings) {
                // A setting with no include patterns at all qualifies.
                if (setting.getIncludes() == null || setting.getIncludes().isEmpty()) {
                    return setting;
                }
                // A single pattern with null text also qualifies, but a list like [null, "svc.*"]
                // does not, because its size is 2.
                if (setting.getIncludes().size() == 1
                    && setting.getIncludes().get(0).getPattern() == null) {
                    return setting;
                }
            }
        }
        return null;
    }

    /**
     * For each setting, takes the first include pattern that the key matches and stores the result
     * under the setting's name. A null key skips the pattern test, so every setting that has at
     * least one pattern contributes its first pattern. Example: key "svcA" against setting c1 with
     * patterns ["x.*", "svc.*"]: "x.*" fails, "svc.*" matches, so c1 maps to a copy of that
     * pattern's Properties.
     */
    private Map<String, Properties> matchContainerSettings(String _key,
                                                            Set<IContainerSetting> _containerSettings) {

        Map<String, Properties> result = new HashMap<String, Properties>();

        if (_containerSettings != null) {
            for (IContainerSetting setting : _containerSettings) {
                if (setting.getIncludes() != null) {
                    for (IIncludePattern pattern : setting.getIncludes()) {
                        // The pattern is a full-string regular expression, so "svc.*" matches
                        // "svcA" but not "xsvcA". A null pattern, the default container's,
                        // matches no key.
                        if (_key != null && (pattern.getPattern() == null || !_key.matches(pattern.getPattern()))) {
                            continue;
                        }
                        // A copy of the pattern's Properties, so the puts below leave the pattern
                        // object as configured.
                        Properties props = pattern.getIncludeProperties();
                        // Two settings that report the same name share one map entry, and the
                        // later one in iteration order replaces the earlier.
                        result.put(setting.getName(), props != null ? (Properties) props.clone() : new Properties());
                        // Reads back the copy just stored, so the overlays below are written into
                        // the map's value.
                        Properties pro = result.get(setting.getName());
                        // Each value must be non-null, because Properties rejects null values;
                        // DefaultContainerSetting returns "" for unset strings.
                        pro.put("busConnection", setting.getBusConnection());
                        pro.put("routingHttpConnection", setting.getRoutingHttpConnection());
                        pro.put("enablePayloadCapture", setting.getEnablePayloadCapture());
                        pro.put("useForLookingGlass", setting.getUseForLookingGlass());
                        pro.put("useIntraContainerMessaging", setting.getUseIntraContainerMessaging());
                        // Booleans are stored as the text "true" or "false", so every value in
                        // these Properties is a String.
                        pro.put("bootContainer", Boolean.toString(setting.isBootContainer()));
                        pro.put("backupContainer", setting.getBackupContainer());
                        pro.put("clone", Boolean.toString(setting.isClone()));
                        // This key starts with a capital S, unlike the others, so readers must use
                        // "Segment" exactly.
                        pro.put("Segment", setting.getSegment());
                        pro.put("containerParameterSet", setting.getContainerParameterSet());
                        pro.put("logDirectory", setting.getLogDirectory());
                        // Stops at the first matching pattern, so a later pattern of the same
                        // setting never replaces its Properties.
                        break;
                    }
                }
            }
        }

        // The result is never null; it is empty when the set is null or no pattern matches.
        return result;
    }
}
