/*
 * Lets an implementer receive a title string for a page.
 */
package com.cysabex.information.adapter;

public interface PageTitle {
	public void setPageTitle(String title);
}
