/* Stand-in for the Tencent Weibo SDK's BaseVO (com.tencent.weibo.sdk.android.model): base of the result types
 * an API call can be asked to parse into. */
package com.tencent.weibo.sdk.android.model;

public class BaseVO {
}
