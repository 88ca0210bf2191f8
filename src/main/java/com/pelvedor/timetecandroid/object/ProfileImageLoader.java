package com.pelvedor.timetecandroid.object;

import android.content.Context;

/** ImageLoader under the name some screens use. */
public class ProfileImageLoader extends ImageLoader {
    public ProfileImageLoader(Context context) {
        super(context);
    }
}
