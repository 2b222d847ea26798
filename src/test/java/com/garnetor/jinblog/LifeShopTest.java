/*
 * Walks the shop side of the life pages: a business kind opens its shop list with load more and a
 * shop's details with a dial intent, the discount list, a keyword search filtered by the device's
 * location, and a shop's comments with paging and posting. kind() maps a kind's name to its grid
 * position so tests don't depend on the server's order of kinds; LifeOrderTest reuses it.
 */
package com.garnetor.jinblog;

import static com.garnetor.jinblog.LifeFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.entity.BusinessKind;
import com.garnetor.entity.Shop;
import com.garnetor.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Kinds, shops, details, discount shops, shop search, shop comments. */
@RunWith(RobolectricTestRunner.class)
public class LifeShopTest {

	/**
	 * Scans the grid's adapter for the first BusinessKind with exactly this name, and fails the
	 * test if none matches.
	 */
	static int kind(GridView gv, String name) {
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			if (((BusinessKind) gv.getAdapter().getItem(i)).getName().equals(name)) return i;
		throw new AssertionError(name);
	}

	@Test
	public void kindToShopsToDetailsAndDial() throws Exception {
		StartOrdering so = Robolectric.buildActivity(StartOrdering.class).setup().get();
		GridView gv = (GridView) so.findViewById(R.id.startOrdering_gv);
		waitFor(() -> gv.getAdapter() != null);
		row(gv, kind(gv, "中餐")).performClick();
		ShopList sl = next(so, ShopList.class);
		ListView lv = (ListView) sl.findViewById(R.id.shopList_lvShop);
		waitFor(() -> lv.getAdapter() != null);
		// Page 1 holds five shops; load more adds one, making six.
		assertEquals(5, data(lv).getCount());
		sl.onLoadMore();
		// Load more runs on a delay of about 1 s, hence 1100 ms of looper time first.
		idle(1100);
		waitFor(() -> data(lv).getCount() == 6);
		// Row 1 is the shop whose details are checked below; the click goes through the row's own
		// listener.
		row(lv, 1).performClick();
		ShopDetails sd = next(sl, ShopDetails.class);
		assertEquals("邕城酒家", ((TextView) sd.findViewById(R.id.shopDetails_tvShopName)).getText().toString());
		assertEquals("全场九折", ((TextView) sd.findViewById(R.id.shopDetails_tvDiscount)).getText().toString());
		sd.findViewById(R.id.shopDetails_rltMobile).performClick();
		Intent dial = shadowOf(sd).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the shop's number as a tel: URI and only opens the dialer.
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void discountShops() throws Exception {
		PreferentialShop ps = Robolectric.buildActivity(PreferentialShop.class).setup().get();
		ListView lv = (ListView) ps.findViewById(R.id.preferentialShop_lvShop);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(4, data(lv).getCount());
		// Every discount shop must carry a real discount, not the literal text "null".
		for (int i = 0; i < 4; i++) assertNotEquals("null", ((Shop) data(lv).getItem(i)).getDiscount());
	}

	@Test
	public void searchByKeywordNearMe() throws Exception {
		StartOrdering so = Robolectric.buildActivity(StartOrdering.class).setup().get();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.817);
		here.setLongitude(108.33);
		// The last known network location is set before the search, so the search measures
		// distance from these coordinates.
		shadowOf((LocationManager) so.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		((EditText) so.findViewById(R.id.startOrdering_etKeyWord)).setText("粉");
		so.findViewById(R.id.startOrdering_btnSearch).performClick();
		SearchShop ss = next(so, SearchShop.class);
		ListView lv = (ListView) ss.findViewById(R.id.shopList_lvShop);
		waitFor(() -> lv.getAdapter() != null);
		// 老友粉店 is in Nanning; 螺蛳粉总店 (Liuzhou) is far more than 5 km away
		assertEquals(1, data(lv).getCount());
		assertEquals("老友粉店", ((Shop) data(lv).getItem(0)).getShopName());
	}

	@Test
	public void readAndWriteComments() throws Exception {
		UserInfo me = newUser("cm");
		login(RuntimeEnvironment.getApplication(), me);
		ShopComments sc = Robolectric.buildActivity(ShopComments.class, new Intent().putExtra("shopId", "2")).setup().get();
		ListView lv = (ListView) sc.findViewById(R.id.shopComments_lvComm);
		// 0 is View.VISIBLE; the write-comment bar shows only after the logged-in user is known.
		waitFor(() -> lv.getAdapter() != null && sc.findViewById(R.id.shopComments_rltWriteComm).getVisibility() == 0);
		assertEquals(5, data(lv).getCount());
		sc.onLoadMore();
		idle(1100);
		// Page 2 adds one comment to the five of page 1.
		waitFor(() -> data(lv).getCount() == 6);
		((EditText) sc.findViewById(R.id.shopComments_etInputComm)).setText("味道很好");
		sc.findViewById(R.id.shopComments_btnSubmit).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// Posting reloads page 1, so the count drops back to 5 with the new comment on top.
		waitFor(() -> data(lv).getCount() == 5);
		assertEquals("味道很好", ((TextView) row(lv, 0).findViewById(R.id.itemShopCommentsList_tvCommContent)).getText().toString());
		assertEquals(me.getUserName(), ((TextView) row(lv, 0).findViewById(R.id.itemShopCommentsList_tvCommUser)).getText().toString());
	}
}
