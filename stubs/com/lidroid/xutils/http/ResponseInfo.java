// Replacement for xUtils 2's http.ResponseInfo, written for this app's calls: the app only names the type (DialogueListable), no member.
package com.lidroid.xutils.http;

/**
 * Empty here; xUtils' ResponseInfo carries the result and HTTP status.
 */
public final class ResponseInfo<T> {
}
