// Stand-in for the XG push SDK's "opened from a push notification" result (never produced: there are no pushes).
package com.tencent.android.tpush;

/**
 * Empty here; the SDK's result carries the clicked notification's title and content.
 */
public class XGPushClickedResult {
}
