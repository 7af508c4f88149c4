/*
 * Reads the stored ad-free flag only once, in the constructor, with false as default; later
 * changes to the preference do not update an existing object.
 */
package com.calberio.paperboy.dataobjs;

import com.calberio.paperboy.R;
import com.calberio.paperboy.utils.Preferences;

/**
 * The user's paid state, read from the stored purchase flag when the profile is made.
 */
public class UserProfile {
    public boolean premium;

    public UserProfile() {
        premium = Preferences.getInstance().getBoolean(R.string.state_adfree, false);
    }
}
