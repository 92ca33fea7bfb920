package com.cysabex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysabex.login.activity.FirstActivity;
import com.cysabex.login.activity.GuidePageActivity;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The start command (see README): runs the backend replacement and, against it, the app in Robolectric from its
 * launcher, following the screens it opens and printing what each one shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("backend replacement: http://api.server.example:8080/csmapi, XMPP 127.0.0.1:5222");
		FirstActivity first = show(Robolectric.buildActivity(FirstActivity.class).setup().get());
		GuidePageActivity guide = show(next(first, GuidePageActivity.class));
		click(guide, R.id.btn_guide_page_into);
		LoginActivity login = show(next(guide, LoginActivity.class));

		String name = newName("demo");
		System.out.println("-- registering " + name + " / secret1 on the register screen");
		login = show(register(name, "secret1"));
		System.out.println("-- logging in");
		logIn(login, name, "secret1");
		show(next(login, MainTabCarActivity.class));

		System.out.println("-- starting the app again while it is still alive: it logs in again without a screen");
		FirstActivity again = show(Robolectric.buildActivity(FirstActivity.class).setup().get());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		show(next(again, MainTabCarActivity.class));
	}

	private static <T extends Activity> T show(T activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("[" + activity.getClass().getSimpleName() + "]" + text);
		return activity;
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
