/* Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update): the maker's update service is not
 * rebuilt, so a check finds nothing and shows nothing. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void forceUpdate(Context context) {
	}
}
