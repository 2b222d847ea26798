package com.garnetor.jinblog.ui.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.garnetor.common.Common;
import com.garnetor.entity.User;
import com.garnetor.jinblog.LifeFixture;
import com.garnetor.jinblog.R;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The OA session as the app makes it (app login, then OALogin to a company), for the OA work tests. */
class OAFixture {

	/** Logs the seeded account in to the app and to company 1's OA; answers the OA main menu. */
	static OAMainActivity login(String name, String password) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Common.USER = new User();
		LifeFixture.login(ctx, LifeFixture.account(name, password));
		Intent i = new Intent(ctx, OALogin.class).putExtra("cid", 1).putExtra("cName", "金博网络科技有限公司");
		final OALogin login = Robolectric.buildActivity(OALogin.class, i).setup().get();
		((EditText) login.findViewById(R.id.oaLogin_etPassword)).setText("oa123456");
		login.findViewById(R.id.oaLogin_btnLogin).performClick();
		LifeFixture.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return LifeFixture.next(login, OAMainActivity.class);
	}

	/** Opens the screen that a click on view id of from starts. */
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
		from.findViewById(id).performClick();
		T a = LifeFixture.next(from, cls);
		LifeFixture.settle();
		return a;
	}

	/** Lets a pull-to-refresh or load-more (started 1 s later) run to its end. */
	static void pull() throws Exception {
		LifeFixture.idle(1100);
		LifeFixture.settle();
	}
}
