package com.zenvolio.app.network.restful.api.request.profile;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of /v1/roles/profile: the role and its counters. The JSON names are those of the
 * Retrofit form of the same reply (core.bean.RolesProfileResponse). The reply is also cached as
 * JSON (RoleProfileHandler) and read back.
 */
public class RolesProfileResponse extends AbstractResponse {
	@SerializedName("roles")
	private UserRole roles;
	@SerializedName("dynamic")
	private Dynamic dynamic;

	public Dynamic getDynamic() {
		return dynamic;
	}

	public UserRole getRoles() {
		return roles;
	}

	public static class Dynamic {
		@SerializedName("follow_num")
		private int followNum;
		@SerializedName("fans_num")
		private int fansNum;
		@SerializedName("feed_num")
		private int feedNum;
		@SerializedName("order_num")
		private int orderNum;
		@SerializedName("pictures_num")
		private int picturesNum;
		@SerializedName("videos_num")
		private int videosNum;
		@SerializedName("favorite_num")
		private int favoriteNum;

		public int getFansNum() {
			return fansNum;
		}

		public int getFeedNum() {
			return feedNum;
		}

		public int getFollowNum() {
			return followNum;
		}

		public int getOrderNum() {
			return orderNum;
		}

		public void setFavoriteNum(int favoriteNum) {
			this.favoriteNum = favoriteNum;
		}

		public void setPicturesNum(int picturesNum) {
			this.picturesNum = picturesNum;
		}

		public void setVideosNum(int videosNum) {
			this.videosNum = videosNum;
		}
	}

}
