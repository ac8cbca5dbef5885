// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): a group. The app also keeps these rows
// with xUtils DbUtils (column mGroupID), so the fields are plain columns with an integer id.
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TCGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	public String mGroupID;
	private String mGroupName;
	private String mGroupDesc;
	private String mGroupLogoSmall;
	private String mGroupLogoLarge;
	private String mCreatorId;
	private String mCreatorName;
	/** 1 when I am a member. */
	private int mGroupIsJoin;
	/** 1 when the group's messages alert me, 0 when muted. */
	private int mGroupGetMsg = 1;
	private String mSort = "";

	public TCGroup() {
	}

	/** From the server's JSON: {groupId, groupName, groupDesc, groupLogoSmall, groupLogoLarge, creatorId, creatorName,
	 * groupIsJoin, groupGetMsg}. */
	public TCGroup(JSONObject json) throws JSONException {
		mGroupID = json.getString("groupId");
		mGroupName = json.optString("groupName");
		mGroupDesc = json.optString("groupDesc");
		mGroupLogoSmall = json.optString("groupLogoSmall");
		mGroupLogoLarge = json.optString("groupLogoLarge");
		mCreatorId = json.optString("creatorId");
		mCreatorName = json.optString("creatorName");
		mGroupIsJoin = json.optInt("groupIsJoin");
		mGroupGetMsg = json.optInt("groupGetMsg", 1);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupID() {
		return mGroupID;
	}

	public void setGroupID(String groupID) {
		mGroupID = groupID;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public String getGroupDesc() {
		return mGroupDesc;
	}

	public String getGroupLogoSmall() {
		return mGroupLogoSmall;
	}

	public void setGroupLogoSmall(String groupLogoSmall) {
		mGroupLogoSmall = groupLogoSmall;
	}

	public String getGroupLogoLarge() {
		return mGroupLogoLarge;
	}

	public String getCreatorId() {
		return mCreatorId;
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public int getGroupIsJoin() {
		return mGroupIsJoin;
	}

	public void setGroupIsJoin(int groupIsJoin) {
		mGroupIsJoin = groupIsJoin;
	}

	public int getGroupGetMsg() {
		return mGroupGetMsg;
	}

	public String getSort() {
		return mSort;
	}

	public void setSort(String sort) {
		mSort = sort;
	}
}
