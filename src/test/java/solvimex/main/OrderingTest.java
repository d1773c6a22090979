/*
 * Drives meal ordering end to end against the local OA server: a logged-in user opens the ordering
 * screen from the dashboard's more list, builds an order of two portions, submits it and then
 * cancels it. Each screen is reached with follow and each asynchronous reply with waitFor, so the
 * steps must run in this order. The last check reads the server's mealorder records to confirm
 * that the cancel reached the server.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;
import solvimex.view.XListView;

public class OrderingTest extends OaTestBase {

	/**
	 * Reads the current text of the view with that id, which must be a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void placeOrderSeeItAndCancelIt() {
		OaMainActivity d = login("zhangsan");
		d.findViewById(R.id.rlayout_index_newstores).performClick();
		XListView more = (XListView) d.getLocalActivityManager().getCurrentActivity().findViewById(R.id.xListView);
		// One-element array so the waitFor lambda can record the position; -1 means the Ordering
		// row has not been listed yet.
		int[] pos = { -1 };
		// The more list fills asynchronously, so every row is scanned on each pass until one has
		// docid Ordering; if several match, the last one wins.
		waitFor(() -> {
			for (int i = 0; i < more.getCount(); i++) {
				if (more.getItemAtPosition(i) instanceof Map && "Ordering".equals(((Map<?, ?>) more.getItemAtPosition(i)).get("docid"))) {
					pos[0] = i;
				}
			}
			return pos[0] >= 0;
		});
		more.performItemClick(null, pos[0], 0);
		Ordering o = follow(Ordering.class);
		waitFor(() -> o.findViewById(R.id.no_dcjl).getVisibility() == View.VISIBLE); // nothing ordered today

		o.findViewById(R.id.new_ordering).performClick();
		Ordering_new n = follow(Ordering_new.class);
		ListView dishes = (ListView) n.findViewById(R.id.right_csxq);
		waitFor(() -> dishes.getAdapter() != null && dishes.getCount() == 3); // the lunch menu
		n.findViewById(R.id.ordering_next).performClick();
		// Tapping next with nothing chosen only toasts and keeps this screen.
		assertEquals("请点餐。", ShadowToast.getTextOfLatestToast());
		assertNotNull(((ImageView) dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.ig_csname)).getDrawable());
		// Two taps on the second dish's plus button, each through a row view from the adapter; the
		// count reaches 2 and the total 25.00, so one portion costs 12.50.
		for (int i = 0; i < 2; i++) {
			dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.count_high).performClick();
		}
		assertEquals("已选择：2份", text(n, R.id.ordering_new_count));
		assertEquals("共：¥25.00元", text(n, R.id.ordering_newPriceSum));
		// The second next shows the summary: the meal is lunch and the list is cut to the one
		// chosen dish.
		n.findViewById(R.id.ordering_next).performClick();
		assertEquals("午餐", text(n, R.id.ordering_canduan));
		assertEquals(1, dishes.getCount());
		n.findViewById(R.id.im_ordering_submit).performClick();

		// Submitting starts a new ordering screen, which must now list today's order as one group.
		Ordering o2 = follow(Ordering.class);
		assertEquals("订餐成功。", ShadowToast.getTextOfLatestToast());
		ExpandableListView orders = (ExpandableListView) o2.findViewById(R.id.layoutExListView);
		waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() == 1);
		ExpandableListAdapter a = orders.getExpandableListAdapter();
		Map<?, ?> row = (Map<?, ?>) a.getChild(0, 0);
		assertEquals("宫保鸡丁 2 25.00", row.get("csName") + " " + row.get("count") + " " + row.get("priceSum"));
		// Clicking the order's child row opens its detail, whose total matches the 25.00 sum.
		orders.performItemClick(a.getChildView(0, 0, true, null, orders), 1, 0);
		assertEquals("共计：¥25.00", text(o2, R.id.incon_priceSum));
		o2.findViewById(R.id.quxiao_ordering).performClick();
		// Confirming the cancel dialog sends the cancel; the screen then falls back to the
		// nothing-ordered view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> o2.findViewById(R.id.no_dcjl).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast("取消订餐成功。"));
		assertEquals(1, server.all("mealorder").size()); // only the older order in data.xml is left
	}
}
