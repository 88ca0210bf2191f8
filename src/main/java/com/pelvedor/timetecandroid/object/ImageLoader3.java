package com.pelvedor.timetecandroid.object;

import android.content.Context;

/** ImageLoader under the name some screens use. */
public class ImageLoader3 extends ImageLoader {
    public ImageLoader3(Context context) {
        super(context);
    }
}
