package com.norrenia.yscms.business;

/** SKELETON (compiles only): to be written. */
public class UserInfoEntity {
	public static class UserInfoItem {
		public long uId;
		public long createtime;
		public String mail = "";
		public String site = "";
		public String username = "";
		public String image = "";
	}
}
