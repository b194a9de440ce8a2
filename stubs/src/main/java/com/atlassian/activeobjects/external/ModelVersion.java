/*
 * Part of the stand-in for the host (Jira): the version number of the plugin's entity model. Versions
 * compare by their numbers.
 */
package com.atlassian.activeobjects.external;

public final class ModelVersion {

    private final int version;

    private ModelVersion(int version) {
        this.version = version;
    }

    public static ModelVersion valueOf(String version) {
        return new ModelVersion(Integer.parseInt(version.trim()));
    }

    public boolean isOlderThan(ModelVersion other) {
        return version < other.version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelVersion && version == ((ModelVersion) o).version;
    }

    @Override
    public int hashCode() {
        return version;
    }

    @Override
    public String toString() {
        return String.valueOf(version);
    }
}
