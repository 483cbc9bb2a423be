/*
 * Sends in-process broadcasts through LocalBroadcastManager so other parts of the app can react to
 * feed, profile, role, sliding-menu, video-lock and favourite events. Every method gets the
 * application context from BaseApplication, builds an Intent whose action is a fixed string,
 * attaches any extras and sends it. Receivers must register for the same action string and read
 * the same extra keys. Three methods share the local-feed action, and receivers tell them apart by
 * their extras.
 */
package com.zenvolio.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.ArrayList;

/**
 * 本地广播工具类
 * 
 */
public class BroadcastSender {

	public static void sendVideoLockUpdate() {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent("LocalBroadcastUtils.VIDEO_LOCK_UPDATE");
		// Sends the action with no extras, so receivers learn only that the event happened.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 发送本地说说失败的广播
	 *
	 * @param localFeedId
	 */
	public static void sendLocalFeedFailure(long localFeedId) {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED");
		// is_success is false and only the local feed id is attached, so receivers of the shared
		// action find no new_id, video_url or image list here.
		intent.putExtra(
				"is_success",
				false);
		intent.putExtra("",
                localFeedId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 发送本地说说成功的广播
	 *
	 * @param localFeedId
	 * @param realFeedId
	 * @param videoUrl
	 */
	public static void sendLocalFeedSuccess(long localFeedId, long realFeedId,
			String videoUrl, String videoThumbUrl) {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED");
		intent.putExtra(
				"is_success",
				true);
		intent.putExtra("",
                localFeedId);
		// new_id pairs realFeedId with the local id, so a receiver can swap the local entry for
		// the real one.
		intent.putExtra(
				"new_id",
                realFeedId);
		intent.putExtra(
				"video_url",
				videoUrl);
		intent.putExtra(
				"video_thumb_url",
				videoThumbUrl);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 将上传好的图片URL告诉动态更新头部
	 *
	 * @param localFeedId
	 * @param realFeedId
	 * @param images
	 */
	public static void sendLocalFeedImages(long localFeedId, long realFeedId,
			ArrayList<String> images) {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED");
		// This is also marked is_success true, so receivers of the shared action tell it apart
		// from sendLocalFeedSuccess by extra_image_url instead of video_url and video_thumb_url.
		intent.putExtra(
				"is_success",
				true);
		intent.putExtra("",
                localFeedId);
		intent.putExtra(
				"new_id",
				realFeedId);
		// A null list is skipped rather than put, so the extra is absent instead of present with a
		// null value.
		if (images != null)
			intent.putStringArrayListExtra(
					"extra_image_url",
					images);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 发送广播更新动态列表
	 */
	public static void sendFeedListUpdate(Bundle bundle) {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE");
		// Copies every entry of the caller's bundle into the intent's extras, so the keys are
		// whatever the caller chose.
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 发送转发动态的广播
	 * 
	 * @param myFeed
	 */
	public static void sendFeedRepost(MyFeed myFeed) {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_FEED_LIST_REPOST_FEED");
		// The feed is sent as the string from GsonUtil.toJson under feed_string, so receivers need
		// the matching parse to rebuild a MyFeed.
		intent.putExtra("feed_string",
				GsonUtil.toJson(myFeed));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendRoleChange(UserRole role) {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_CHANGE_ROLE");
		// The role is sent under obj as a GsonUtil.toJson string rather than as a parcelable
		// object.
		intent.putExtra("obj", GsonUtil.toJson(role));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendProfileUpdate() {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_PROFILE_UPDATE");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendSlidingMenuUpdate() {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_UPDATE");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendJoinWorld() {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent(
				"LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_JOIN_WORLD");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * A favourite was added (e.g. a chat message saved to favourites).
	 */
	public static void notifyCollectChanged() {
		Context context = BaseApplication.getContext();
		Intent intent = new Intent("LocalBroadcastUtils.ACTION_COLLECT_CHANGED");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
