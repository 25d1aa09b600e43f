/*
 * Drives the owner's date-list screens against the stub server: rows open the right detail screen,
 * a finished date is reviewed, viewed and has its review deleted, and paging copes with a failed
 * or empty later page. Each test logs a seeded user in, builds OwnerDatePage with a page extra and
 * takes that tab's list fragment from the pager's adapter. Loading is asynchronous, so every check
 * waits with until before reading the adapter. The server is reset before each test and once in
 * the middle of a test, where the reset ends the logged-in session so that the next request fails.
 */
package com.cyvaza.date.activity.center.ownerdate;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.widget.XListView;
import com.date.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OwnerDatePageTest {

	@Before
	public void server() {
		// Each test starts from the seeded data, so counts such as two sponsored rows hold even
		// after another test has moved a date to finished with selectResponded.
		StubServer.ensureStarted().reset();
	}

	/** The owner's date page on a tab (a man's tabs: unpaid, sponsored, finished, failed), loaded. */
	static OwnerDateListFragment open(int page) {
		// With no isOwner or otherUid extra the page lists the logged-in user's own dates; the
		// same index selects the fragment.
		return open(new Intent().putExtra("page", page), page);
	}

	static OwnerDateListFragment open(Intent intent, int page) {
		OwnerDatePage host = Robolectric.buildActivity(OwnerDatePage.class, intent).setup().get();
		// The tab index must be valid for the pager, and the cast assumes that tab holds an
		// OwnerDateListFragment.
		return (OwnerDateListFragment) ((TabPagerAdapter) host.viewPager.getAdapter()).getItem(page);
	}

	static OwnerDateBean row(OwnerDateListFragment list, String dateType) {
		// Returns the first row whose date type matches; the tests use "0" for a date and "1" for
		// a gift. A missing type fails with its name instead of returning null.
		for (Object o : list.adapter.getOwnerDates())
			if (dateType.equals(((OwnerDateBean) o).getDateType()))
				return (OwnerDateBean) o;
		throw new AssertionError("no row " + dateType);
	}

	/**
	 * Sponsored dates list the owner's date and gift; a row opens the date's or the gift's detail.
	 * Another user's page (from their profile) lists that user's dates.
	 */
	@Test
	public void sponsoredRowsOpenTheirDetail() {
		login("13800000002");
		final OwnerDateListFragment list = open(1);
		until(() -> list.adapter.getOwnerDates().size() == 2);
		for (String type : new String[] { "0", "1" }) {
			// Item positions run one ahead of adapter indexes, so the row at index 0 is clicked as
			// position 1.
			list.onItemClick(null, null, list.adapter.getOwnerDates().indexOf(row(list, type)) + 1, 0);
			Intent next = shadowOf(list.getActivity()).getNextStartedActivity();
			assertEquals(("1".equals(type) ? GiftBookDetail.class : DateDetail.class).getName(), next.getComponent().getClassName());
			// A gift row carries its id under "g_id" and a date row under "mid".
			assertEquals(row(list, type).getDateId(), next.getStringExtra("1".equals(type) ? "g_id" : "mid"));
		}
		// With isOwner false the page lists the dates of otherUid, here user 10004 with one date,
		// not those of the logged-in user.
		final OwnerDateListFragment other = open(new Intent().putExtra("isOwner", false).putExtra("otherUid", "10004").putExtra("sex", "0"), 0);
		until(() -> other.adapter.getOwnerDates().size() == 1);

		// A later page whose request fails (the session has ended) is asked for again by the next load-more.
		list.dataAccess.setPageSize(1);
		// With a page size of 1, the refresh loads only the first row, so the second row can only
		// come from a later page.
		list.onRefresh();
		until(() -> list.adapter.getOwnerDates().size() == 1);
		StubServer.ensureStarted().reset();
		final XListView rows = (XListView) list.getView().findViewById(R.id.xlv_owner_date_list);
		rows.startLoadMore();
		// Waiting for isLoading to clear makes sure the failed request has been handled before
		// logging in again.
		until(() -> !rows.isLoading());
		login("13800000002");
		rows.startLoadMore();
		// Reaching two rows shows that the failed page was requested again and not skipped.
		until(() -> list.adapter.getOwnerDates().size() == 2);
	}

	/** Once the owner chooses a responder the date is finished: the owner reviews it, sees the review and deletes it. */
	@Test
	public void finishedDateIsReviewedSeenAndDeleted() {
		login("13800000002");
		final OwnerDateListFragment sponsored = open(1);
		until(() -> sponsored.adapter.getOwnerDates().size() == 2);
		final List<Integer> done = new ArrayList<Integer>();
		DateRequester requester = new DateRequester(RuntimeEnvironment.getApplication());
		requester.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records every message the requester posts on the main looper; the test goes on
				// only once what value 22 has arrived.
				done.add(msg.what);
			}
		});
		// Choosing responder 10003 finishes the date, so the finished tab (index 2) then holds
		// exactly one row.
		requester.selectResponded(row(sponsored, "0").getDateId(), "10003");
		until(() -> done.contains(22));

		final OwnerDateListFragment finished = open(2);
		until(() -> finished.adapter.getFinishDates().size() == 1);
		// getView with no convertView builds a fresh row view only to click its add-review button,
		// which opens the review dialog.
		finished.adapter.getView(0, null, null).findViewById(R.id.date_finish_btn_add_evaluate).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		((EditText) review.findViewById(R.id.edit_evaluation_content)).setText("很愉快");
		review.findViewById(R.id.btn_confirm).performClick();
		until(() -> finished.adapter.getFinishDates().get(0).isiHasReview());

		// After the review, the latest dialog offers to view it. The intent that click starts is
		// fed into a new EvaluationDetailActivity, because Robolectric does not launch started
		// activities by itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_view).performClick();
		final EvaluationDetailActivity detail = Robolectric.buildActivity(EvaluationDetailActivity.class,
				shadowOf(finished.getActivity()).getNextStartedActivity()).setup().get();
		until(() -> "很愉快".equals(((TextView) detail.findViewById(R.id.date_evaluation_detail_tv_content)).getText().toString()));

		// Seen from a profile: a later page that comes back empty keeps the row, and a refresh asks
		// for page 1 again.
		final OwnerDateListFragment others = open(new Intent().putExtra("isOwner", false).putExtra("otherUid", "10002")
				.putExtra("sex", "0").putExtra("page", 1), 1);
		until(() -> others.adapter.getFinishDates().size() == 1);
		final XListView rows = (XListView) others.getView().findViewById(R.id.xlv_owner_date_list);
		rows.startLoadMore();
		until(() -> !rows.isLoading());
		// The empty later page leaves the loaded row in place, so the empty-state view stays
		// hidden.
		assertEquals(View.GONE, others.getView().findViewById(R.id.set_view_tag).getVisibility());
		others.adapter.getFinishDates().clear();
		others.onRefresh();
		// The rows are cleared locally first, so getting one row back shows that the refresh asked
		// for page 1 and not for the next page.
		until(() -> others.adapter.getFinishDates().size() == 1);

		finished.deleteEvaluation(0);
		// The row stays in the list, and only its flag for a deleted review turns true.
		until(() -> finished.adapter.getFinishDates().get(0).isReviewIsDelete());
	}
}
