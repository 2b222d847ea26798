/*
 * Registers a man and a woman on the stub server and logs in as him. It searches for her by name
 * and sex, checks that the one result opens her contact screen, and then searches again by an age
 * range only. Each search starts InfoLoadingDialog, which the test builds itself from the recorded
 * intent before it waits for the result list to fill.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.FriendsFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.garnetor.entity.JcContactEntity;
import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding people by keyword and sex, then opening one. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAddActivityTest {

	@Test
	public void findsPeopleByKeywordAndSex() throws Exception {
		UserInfo me = newUser("fa", "man"), her = newUser("fq", "woman");
		loginApp(me);
		// setup() runs the activity through create, start and resume, so its views can be found.
		FriendsAddActivity act = Robolectric.buildActivity(FriendsAddActivity.class).setup().get();
		((Spinner) act.findViewById(R.id.sp_friend_sex)).setSelection(2);
		((EditText) act.findViewById(R.id.et_friends_search)).setText(her.getUserName());
		// Runs the main looper for 100 ms so that posted work, such as spinner selection
		// callbacks, has run before the search reads the fields.
		idle();
		act.btn_search(null);
		Intent loading = shadowOf(act).getNextStartedActivity();
		assertEquals(InfoLoadingDialog.class.getName(), loading.getComponent().getClassName());
		// Robolectric records a started activity but does not create it, so the test builds the
		// dialog from the recorded intent before it waits for the list.
		Robolectric.buildActivity(InfoLoadingDialog.class, loading).setup();

		ListView lv = act.findViewById(R.id.friends_search_listview);
		// waitFor runs the main looper 50 ms at a time and fails after 20 s.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(her.getUserName(), ((JcContactEntity) lv.getAdapter().getItem(0)).getContactName());

		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ContactInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(her.getUserId(), next.getIntExtra("intent.jinchat.touserid.key", 0));
		// The default of 0 passed here would make a missing extra fail, so the assertion checks
		// that the extra was set to -1.
		assertEquals(-1, next.getIntExtra("isFriend", 0));

		// then by age only, keyword emptied and sex set back: the seed users aged 24 to 26
		ListAdapter before = lv.getAdapter();
		((EditText) act.findViewById(R.id.et_friends_search)).setText("");
		((Spinner) act.findViewById(R.id.sp_friend_sex)).setSelection(0);
		((Spinner) act.findViewById(R.id.sp_friend_syear)).setSelection(1);
		((Spinner) act.findViewById(R.id.sp_friend_eyear)).setSelection(2);
		idle();
		act.btn_search(null);
		Robolectric.buildActivity(InfoLoadingDialog.class, shadowOf(act).getNextStartedActivity()).setup();
		// Waits for a new adapter object rather than a count, because the old adapter already
		// holds rows.
		waitFor(() -> lv.getAdapter() != before);
		assertEquals(2, lv.getAdapter().getCount());
	}
}
