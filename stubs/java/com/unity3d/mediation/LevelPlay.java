// Stand-in for Unity LevelPlay (ironSource) mediation: keeps the metadata it is given.
package com.unity3d.mediation;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LevelPlay {
    private static final Map<String, String> metaData = new HashMap<>();

    public static synchronized void setMetaData(String key, String value) {
        Log.i("LevelPlay", "setMetaData " + key + " = " + value);
        metaData.put(key, value);
    }
}
