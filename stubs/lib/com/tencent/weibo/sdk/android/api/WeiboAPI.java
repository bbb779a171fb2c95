/* Stand-in for the Tencent Weibo SDK's WeiboAPI (com.tencent.weibo.sdk.android.api): the Weibo service is not
 * rebuilt. addWeibo answers on the main thread: success when the account has a token, else expired. */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.BaseVO;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/** 发一条微博 */
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, final HttpCallback mCallBack, Class<? extends BaseVO> mTargetClass,
			int resultType) {
		// Nothing is posted, and content, location, flags, mTargetClass and resultType are all
		// ignored.
		String token = account.getAccessToken();
		final ModelResult result = token == null || token.equals("") ? new ModelResult(false, true, "授权已过期，请重新授权")
				: new ModelResult(true, false, "");
		new Handler(Looper.getMainLooper()).post(() -> mCallBack.onResult(result));
	}
}
