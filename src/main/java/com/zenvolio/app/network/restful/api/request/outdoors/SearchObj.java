package com.zenvolio.app.network.restful.api.request.outdoors;

/**
 * One search match. type 1 = activity, 2 = route ("玩法"), 3 = note; typeName is the group title.
 */
public class SearchObj {
	private long id;
	private int type;
	private String typeName;
	private String title;
	private String desc;
	private String desc2;
	private String img;

	public String getDesc() {
		return desc;
	}

	public String getDesc2() {
		return desc2;
	}

	public long getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

}
