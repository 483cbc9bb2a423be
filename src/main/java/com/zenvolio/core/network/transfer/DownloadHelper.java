package com.zenvolio.core.network.transfer;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.c.a.d_2;
import com.lidroid.xutils.c.b_2;

import java.io.File;

public class DownloadHelper {

    /**
     * Creates a new HttpUtils for every download and returns its b_2 result unchanged.
     */
    public static b_2 download(String url, String savePath, d_2<File> requestCallBack) {
        HttpUtils httpUtils = new HttpUtils();
        b_2 httpHandler = httpUtils.download(url, savePath, true, false, requestCallBack);
        return httpHandler;
    }

}
