/*
 * Wraps the location SDK client. Each startLocation call builds a new LocationClient on the
 * application context, registers the listener, applies the options and starts it. It stores the
 * client and listener in fields so that stopLocation can unregister and stop them. Only the client
 * from the latest start call is kept, so stopLocation affects just that one.
 */
package com.zenvolio.core.util;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvolio.core.BaseApplication;

public class LocationHelper {

	private LocationClient client;
	private BDLocationListener listener;

	
	/**
	 * 获取位置信息最新数据
	 * @param listener
	 */
	public LocationClient startLocation(BDLocationListener listener) {

		// The one-argument form passes a scanSpan of 0 and does not request the POI list.
		return startLocation(listener, 0, false);
	}

	public LocationClient startLocation(BDLocationListener listener,
			int scanSpan, boolean isNeedSuggest) {

		this.listener = listener;

		client = new LocationClient(BaseApplication.getContext()); // 声明LocationClient类

		client.registerLocationListener(this.listener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		
		option.setIgnoreKillProcess(false);

		option.setCoorType("");

		option.setIsNeedLocationPoiList(isNeedSuggest);

		option.setIsNeedAddress(true);

		option.setScanSpan(scanSpan);

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		option.SetIgnoreCacheException(true);

		option.disableCache(true);

		client.setLocOption(option);

		client.start();

		return client;
	}

	public void stopLocation() {
		if (client != null) {

			client.unRegisterLocationListener(listener);
			client.stop();
		}
	}
}
