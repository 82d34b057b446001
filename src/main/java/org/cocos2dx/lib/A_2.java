// The game's obfuscated R.drawable class: the small icon of the local notifications.
package org.cocos2dx.lib;

import com.example.games.friends.R;

public final class A_2 {
    public static final int a = R.drawable.notification_icon;
}
