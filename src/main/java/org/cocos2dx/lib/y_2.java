// The game's obfuscated R.id class: the views of the expansion downloader screen.
package org.cocos2dx.lib;

import com.example.games.friends.R;

public final class y_2 {
    public static final int d = R.id.progress_speed;
    public static final int e = R.id.progress_percent;
    public static final int f = R.id.status_text;
    public static final int g = R.id.progress_container;
    public static final int h = R.id.progress_bar;
}
