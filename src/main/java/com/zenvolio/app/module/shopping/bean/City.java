/*
 * Models a two-level region tree: an area holding Cities, each of which holds Counties, with plain
 * getters and setters. Only the nested Cities and Counties implement Parcelable; the outer City
 * does not. Cities writes its id, its name and then its county list, and Counties writes only its
 * id and name. Each Parcel constructor reads the fields back in that same order.
 */
package com.zenvolio.app.module.shopping.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class City {
	private String areaId;
	private String areaName;
	private List<Cities> cities;

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public List<Cities> getCities() {
		return cities;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setCities(List<Cities> cities) {
		this.cities = cities;
	}

	public static class Cities implements Parcelable {
		private String areaId;
		private String areaName;
		private List<Counties> counties;

		/**
		 * Reads must follow the order used in writeToParcel (areaId, areaName, then counties). A
		 * mismatch would put values into the wrong fields.
		 */
		protected Cities(Parcel in) {
			areaId = in.readString();
			areaName = in.readString();
			// readTypedList fills the list it is given, so a fresh ArrayList is created first.
			// Each element is built through Counties.CREATOR.
			counties = new ArrayList<Counties>();
			in.readTypedList(counties, Counties.CREATOR);
		}

		public static final Creator<Cities> CREATOR = new Creator<Cities>() {
			@Override
			public Cities createFromParcel(Parcel in) {
				return new Cities(in);
			}

			@Override
			public Cities[] newArray(int size) {
				return new Cities[size];
			}
		};

		public String getAreaId() {
			return areaId;
		}

		public String getAreaName() {
			return areaName;
		}

		public List<Counties> getCounties() {
			return counties;
		}

		public void setAreaId(String areaId) {
			this.areaId = areaId;
		}

		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}

		public void setCounties(List<Counties> counties) {
			this.counties = counties;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * writeTypedList writes every county through its own writeToParcel. This makes the list
		 * the last item in the parcel.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(areaId);
			dest.writeString(areaName);
			dest.writeTypedList(counties);
		}

		public static class Counties implements Parcelable {
			private String areaId;
			private String areaName;

			/**
			 * Mirrors Counties.writeToParcel: areaId first, then areaName.
			 */
			protected Counties(Parcel in) {
				areaId = in.readString();
				areaName = in.readString();
			}

			public static final Creator<Counties> CREATOR = new Creator<Counties>() {
				@Override
				public Counties createFromParcel(Parcel in) {
					return new Counties(in);
				}

				@Override
				public Counties[] newArray(int size) {
					return new Counties[size];
				}
			};

			public String getAreaId() {
				return areaId;
			}

			public String getAreaName() {
				return areaName;
			}

			public void setAreaId(String areaId) {
				this.areaId = areaId;
			}

			public void setAreaName(String areaName) {
				this.areaName = areaName;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(areaId);
				dest.writeString(areaName);
			}
		}
	}

}
