// Replacement for xUtils 2's http.callback.RequestCallBack, written for this app's calls: the app only names the type (DialogueListable), no member.
package com.lidroid.xutils.http.callback;

/**
 * Empty here; xUtils' RequestCallBack declares abstract onSuccess and onFailure.
 */
public abstract class RequestCallBack<T> {
}
