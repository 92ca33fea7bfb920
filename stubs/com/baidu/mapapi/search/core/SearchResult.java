// Stand-in for the Baidu search SDK's result base: its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error;

	public SearchResult(ERRORNO error) {
		this.error = error;
	}
}
