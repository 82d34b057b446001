// The game's obfuscated R.string class: each field points at a string in src/main/res/values/strings.xml.
package org.cocos2dx.lib;

import com.example.games.friends.R;

public final class B_2 {
    public static final int a = R.string.wallpaper_failed_title;
    public static final int b = R.string.permission_open_settings;
    public static final int c = R.string.wallpaper_saved_title;
    public static final int d = R.string.permission_ask_again;
    public static final int e = R.string.wallpaper_saved_message;
    public static final int f = R.string.wallpaper_failed_message;
    public static final int g = R.string.send_mail_chooser;
    public static final int h = R.string.no_network_message;
    public static final int i = R.string.no_network_title;
    public static final int j = R.string.dialog_ok;
    public static final int k = R.string.verify_ok;
    public static final int l = R.string.verify_failed;
    public static final int m = R.string.verify_running;
}
