package com.zenvolio.core.network.transfer;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadHelper {

    /**
     * Creates a new HttpUtils for every download and returns its HttpHandler unchanged.
     */
    public static HttpHandler<File> download(String url, String savePath, RequestCallBack<File> requestCallBack) {
        HttpUtils httpUtils = new HttpUtils();
        HttpHandler<File> httpHandler = httpUtils.download(url, savePath, true, false, requestCallBack);
        return httpHandler;
    }

}
