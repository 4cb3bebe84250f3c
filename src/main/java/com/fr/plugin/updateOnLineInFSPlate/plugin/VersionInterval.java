/*
 * A range of versions, tested by Version or by version text.
 */
package com.fr.plugin.updateOnLineInFSPlate.plugin;

/**
 * 插件适用的版本区间
 */
public interface VersionInterval {

    boolean contain(Version version);

    boolean contain(String version);
}
