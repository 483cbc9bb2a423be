/*
 * Requests all remarks for a user id and role id from the server and stores them in the local
 * database. A success response is passed to RemarksHandler.addRemarkList2, and errors go to
 * MyResponseErrorListener. The request itself is sent from the UI thread with a progress cover.
 */
package com.zenvolio.core.contacts.sync;

import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.profile.RemarksGetResponse;

public class RemarksFetcher {
	/**
	 * 获取用户设置的备注信息并存入数据库
	 */
	public static void fetchRemarks(long uid,long rid,final BaseActivity2 activity){
		// The uid and rid values are sent as the request parameters. The response is parsed into
		// RemarksGetResponse.
		ApiParam param = new ApiParam();
		param.setUrl(Url.GET_ALL_REMARKS);
		param.setResponseClazz(RemarksGetResponse.class);
		param.putParam("uid", uid);
		param.putParam("rid", rid);
		final ApiRequest request = new ApiRequest(param,new MyResponseListener<RemarksGetResponse>(activity){
			@Override
			public void onResponse(RemarksGetResponse response) {
				super.onResponse(response);
				// Only a successful response is written to the database. An unsuccessful one
				// leaves the stored remarks as they are.
				if (response.isSuccess()) {
					RemarksHandler.addRemarkList2(response.getRemarks());
				}
			}
		}, new MyResponseErrorListener(activity));
		// LoginFlow calls this from a background task; the progress cover is a view of the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.sendRequestWithProgress(request, false);
			}
		});
	}
}
