/*
 * Checks what the application loads at start, its industry, app type and server address, and how
 * the first launch routes the user. A first launch goes through the guide pages to the login
 * screen; a later launch in the same test goes straight to the logo screen.
 */
package com.cysabex.login;

import com.cysabex.AppTestBase;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.login.activity.FirstActivity;
import com.cysabex.login.activity.GuidePageActivity;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.LogoActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	/** The application loads the hk9777 spec: industry 19, customer app, its server. */
	@Test
	public void appLoadsIndustrySpec() {
		assertEquals("19", CysaBexApp.getBaseInfo().getIndustrytype());
		assertEquals(AppBean.AppType.CLIENTC, CysaBexApp.getAppType());
		// The server address comes from the loaded spec, not from a user setting.
		assertEquals("http://api.server.example:8080/csmapi", CysaBexConstant.NETWORK_URL_INTER());
	}

	/** First use shows the guide pages, which end on the login screen; later starts show the logo. */
	@Test
	public void firstUseGuideThenLogo() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		GuidePageActivity guide = next(first, GuidePageActivity.class);
		click(guide, R.id.btn_guide_page_into);
		next(guide, LoginActivity.class);

		// The second launch happens after the guide was finished above, which is why it opens the
		// logo screen.
		FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
		next(again, LogoActivity.class);
	}
}
