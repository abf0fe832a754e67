/*
 * Holds user fields read from a JSON object; optInt leaves a field at 0 when its key is missing or
 * not a number.
 */
package com.ZENVONOR.EncryptJIAMI.protocol;

import org.json.JSONObject;

/**
 * 加密配置：setContext 所需的用户配置字段
 */
public class EncryptEntity {

	public int groupid;

	public int userid;

	public int rank_level;

	public int shareflag;

	public void fromJson(JSONObject json) {
		groupid = json.optInt("groupid");
		userid = json.optInt("userid");
		rank_level = json.optInt("rank_level");
		shareflag = json.optInt("shareflag");
	}
}
