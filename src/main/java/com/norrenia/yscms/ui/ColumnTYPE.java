/*
 * Integer codes 1 through 9 naming column categories, each labelled by the comment beside it; no
 * code uses 0 and no two share a value.
 */
package com.norrenia.yscms.ui;

public class ColumnTYPE {
	public static final int IMPORTNEWS_TYPE = 1;                //要闻
	public static final int AMAZINGWENSHAN_TYPE = 2;            //精彩雅安
	public static final int AFFAIRUBLIC_TYPE = 3;               //政务公开
	public static final int TRAVEL_TYPE = 4;                    //旅游
	public static final int FOOD_TYPE = 5;                      //美食信息
	public static final int FANGCHAN_TYPE = 6;                  //房产信息
	public static final int HEALTH_TYPE = 7;                    //健康指导
	public static final int POLITICSNEWS_TYPE = 8;              //政协新闻
	public static final int MINSHENNEWS_TYPE = 9;               //人大民生
}
