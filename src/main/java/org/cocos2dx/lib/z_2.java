// The game's obfuscated R.layout class: the expansion downloader screen.
package org.cocos2dx.lib;

import com.example.games.friends.R;

public final class z_2 {
    public static final int a = R.layout.expansion_downloader;
}
