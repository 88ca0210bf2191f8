package com.pelvedor.timetecandroid.object;

import android.content.Context;

/** ImageLoader under the name some screens use. */
public class PlaceholderImageLoader extends ImageLoader {
    public PlaceholderImageLoader(Context context) {
        super(context);
    }
}
