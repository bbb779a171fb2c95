/* Stand-in for the Tencent Weibo SDK's HttpCallback (com.tencent.weibo.sdk.android.network): receives an API
 * call's ModelResult on the main thread. */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	void onResult(Object object);
}
