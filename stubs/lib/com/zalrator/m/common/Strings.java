/* Stand-in for the ad SDK's Strings (com.zalrator.m.common): the texts of the recommended-app panel and the
 * folder, under external storage, that holds its cached images and downloads. */
package com.zalrator.m.common;

public class Strings
{
	public static final String	DESCRIPTION_TITLE	= "应用介绍";
	public static final String	BUTTON_TEXT			= "免费下载";
	public static final String	DOWNLOAD_LABEL		= "下载";
	public static final String	SIZE_LABEL			= "大小";
	public static final String	MENU_CANCEL			= "取消下载";
	public static final String	MENU_PAUSE			= "暂停下载";
	public static final String	MENU_DELETE			= "删除安装包";
	public static final String	INSTALL_TEXT		= "安装";
	public static final String	OPEN_TEXT			= "打开";
	// followed by the item id, then "/"
	public static final String	FOLDER				= "zalrator/";
	public static final String	COUNT_SUFFIX		= "次";
	public static final String	WARNING_PREFIX		= "再点一次将删除《";
	public static final String	WARNING_SUFFIX		= "》的安装包";
}
