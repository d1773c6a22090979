/*
 * Exercises the leave request form reached from the dashboard's more popup: the start date checked
 * against today, the end checked against the start, the applicant field, a save refused on an
 * empty form, and a saved request listed in the draft box. click picks an item from the list
 * dialog a field opens, and pick sets the year, month and day pickers of a date dialog and waits
 * for the formatted date to show in the field. Each test logs in afresh, and more returns the
 * screen its popup entry started.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.util.Calendar;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import solvimex.emoa.main.R;

public class LeaveTest extends OaTestBase {

	/** Opens an entry of the dashboard's "more" popup and the screen it starts. */
	private static <T extends Activity> T more(OaMainActivity dash, int entry, Class<T> cls) {
		dash.findViewById(R.id.rlayout_index_more).performClick();
		// The more popup's content holds the entry views; follow waits for the activity the entry
		// starts.
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return follow(cls);
	}

	private static void click(LeaveActivity a, int view, int item) {
		a.findViewById(view).performClick();
		// Picks the list item at that index in the dialog the view just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the date the given number of days from today in a date field's dialog. */
	private static void pick(LeaveActivity a, int field, int days) {
		// The target is today plus days, so negative values land in the past; Calendar.add rolls
		// over month and year ends.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		a.findViewById(field).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.year, R.id.month, R.id.day };
		// Calendar months run from 0 while the picker shows 1 to 12, hence the +1; March is 2 in
		// Calendar and 3 on the picker.
		int[] values = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
		for (int i = 0; i < 3; i++) {
			NumberPicker p = dlg.findViewById(ids[i]);
			p.setValue(values[i]);
			// NumberPicker.setValue does not notify the change listener, so the listener is called
			// by hand to update the dialog's chosen date.
			shadowOf(p).getOnValueChangeListener().onValueChange(p, values[i], values[i]);
		}
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The field shows dates in this pattern, so waiting for the exact text confirms the
		// dialog's choice was applied.
		String shown = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
		waitFor(() -> text(a, field).equals(shown));
	}

	@Test
	public void startIsCheckedAgainstTodayHoweverFarAway() {
		LeaveActivity a = more(login("zhangsan"), R.id.leave, LeaveActivity.class);
		pick(a, R.id.start_time, -30); // checked before any end is picked
		waitFor(() -> "开始时间须大于等于当前时间".equals(ShadowToast.getTextOfLatestToast()));
		// Clears recorded toasts so the next check sees only those raised after this point.
		ShadowToast.reset();
		pick(a, R.id.start_time, 30);
		pick(a, R.id.end_time, 32);
		// A future start followed by a later end raises no toast.
		assertFalse(ShadowToast.showedToast("开始时间须大于等于当前时间"));
		// With an end already set, a past start is still refused against today.
		pick(a, R.id.start_time, -30);
		waitFor(() -> "开始时间须大于等于当前时间".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void twoCharacterNameOpensTheForm() {
		LeaveActivity a = more(login("zhaoliu"), R.id.leave, LeaveActivity.class);
		// The applicant field shows the full name for an account whose name has two characters.
		assertEquals("赵六", text(a, R.id.nigaoren));
	}

	@Test
	public void endBeforeStartIsToasted() {
		LeaveActivity a = more(login("zhangsan"), R.id.leave, LeaveActivity.class);
		a.findViewById(R.id.start_time).performClick();
		// Accepting the dialog unchanged sets today's date.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !text(a, R.id.start_time).isEmpty());
		a.findViewById(R.id.end_time).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker year = dlg.findViewById(R.id.year);
		year.setValue(year.getValue() - 1); // the end a year before the start
		// The listener gets the old value, one year later, and the new year.
		shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() + 1, year.getValue());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "结束时间须大于等于开始时间".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void savedLeaveShowsInDraftBoxAndEmptyReasonIsRefused() throws Exception {
		server.add(null, "leave", "account", "zhangsan", "docid", "L009", "workid", "QJ009", "title", "请假申请：看病",
				"filetype", "请假申请", "sendtime", "2026-12-01"); // saved before: the draft box holds two
		OaMainActivity dash = login("zhangsan");
		LeaveActivity a = more(dash, R.id.leave, LeaveActivity.class);
		// The phone number arrives last from the user's profile, so its appearance means the form
		// is filled.
		waitFor(() -> text(a, R.id.lianxidianhua).equals("13800000001"));
		assertEquals("办公室_01", text(a, R.id.nigaobumen));
		assertEquals("张三丰", text(a, R.id.nigaoren));
		a.findViewById(R.id.save).performClick();
		// Saving before any field is chosen is refused with a toast.
		waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));

		// Item 1 of the leave type list also fills the reason field with that type.
		click(a, R.id.private_leave, 1);
		assertEquals("事假", text(a, R.id.yuanyin));
		click(a, R.id.sectionChoose, 0);
		for (int id : new int[] { R.id.start_time, R.id.end_time }) {
			a.findViewById(id).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> !text(a, id).isEmpty());
		}
		((TextView) a.findViewById(R.id.qingjiatianshu)).setText("1");
		((TextView) a.findViewById(R.id.qingjiashiyou)).setText("家中有事, 需回'老家'");
		// After a successful save the save button is hidden and submit shown, and the stub holds
		// the earlier request plus this one.
		a.findViewById(R.id.save).performClick();
		waitFor(() -> a.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.save).getVisibility());
		assertEquals(2, server.all("leave").size());

		DraftActivity d = more(dash, R.id.draft_box, DraftActivity.class);
		ListView list = (ListView) d.findViewById(R.id.draft_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The earlier request lists first; each title is the leave type prefix plus the reason,
		// with the comma and quotes kept as typed.
		assertEquals("请假申请：看病", ((Map<?, ?>) list.getAdapter().getItem(0)).get("Title"));
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("请假申请：家中有事, 需回'老家'", row.get("Title"));
		// The draft's creation date matches the form's date field.
		assertEquals(text(a, R.id.nigaoriqi), row.get("CreateDate"));
	}
}
