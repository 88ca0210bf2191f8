package com.pelvedor.timetecandroid.object;

import android.content.Context;

/** ImageLoader under the name some screens use. */
public class ImageLoader2 extends ImageLoader {
    public ImageLoader2(Context context) {
        super(context);
    }
}
