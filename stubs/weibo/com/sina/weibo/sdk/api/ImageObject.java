// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x, com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
