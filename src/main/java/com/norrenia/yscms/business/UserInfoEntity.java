package com.norrenia.yscms.business;

/**
 * Holder for the nested UserInfoItem type only.
 */
public class UserInfoEntity {
	/**
	 * A user's profile: uid, creation time (s), mail, site (the timezone), name and picture URL.
	 */
	public static class UserInfoItem {
		public long uId;
		public long createtime;
		public String mail = "";
		public String site = "";
		public String username = "";
		public String image = "";
	}
}
