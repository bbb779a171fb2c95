/* Stand-in for the Tencent Weibo SDK's Authorize screen (com.tencent.weibo.sdk.android.component): the Weibo
 * service is not rebuilt, so it grants at once: it stores a made-up token under ACCESS_TOKEN and returns
 * RESULT_OK. */
package com.tencent.weibo.sdk.android.component;

import java.util.UUID;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No login page is shown, unlike the SDK, and the token is random.
		Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", UUID.randomUUID().toString().replace("-", ""));
		setResult(RESULT_OK);
		finish();
	}
}
