// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: an error with a code, a message and its format arguments.
package com.unity3d.scar.adapter.common;

public abstract class AdapterError {
    private final AdErrorCode code;
    private final String description;
    private final Object[] errorArguments;

    protected AdapterError(AdErrorCode code, String description, Object... errorArguments) {
        this.code = code;
        this.description = description;
        this.errorArguments = errorArguments;
    }

    public abstract String getDomain();

    @Override
    public String toString() {
        return getDomain() + " " + code + ": " + description;
    }
}
