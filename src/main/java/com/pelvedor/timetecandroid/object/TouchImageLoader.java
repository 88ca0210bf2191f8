package com.pelvedor.timetecandroid.object;

import android.content.Context;

/** ImageLoader under the name some screens use. */
public class TouchImageLoader extends ImageLoader {
    public TouchImageLoader(Context context) {
        super(context);
    }
}
