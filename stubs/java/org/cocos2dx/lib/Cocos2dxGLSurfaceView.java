/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): a plain
 * view group holding the engine's text entry field (getCocos2dxEditText); nothing is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxGLSurfaceView extends FrameLayout {
    private final EditText editText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        editText = new EditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getCocos2dxEditText() {
        return editText;
    }
}
