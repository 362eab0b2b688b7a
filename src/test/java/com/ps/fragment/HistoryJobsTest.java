/*
 * Robolectric tests that open the driver's history-type screens through HomeScreen's options menu,
 * wait for the backend's answers with waitFor, and check list counts, texts, visibilities and the
 * activities that taps start. Every open call in a test reuses the single HomeScreen held in home,
 * so each menu click swaps the fragment inside the same activity and later back presses walk that
 * activity's back stack. Paging is driven by scrollToEnd, refreshing by calling the
 * SwipeRefreshLayout listener, and settled or toastAfter mark when a request is over. Tests that
 * edit server.store() records do so before the menu click whose request should see the change.
 * finished and leave count Volley requests to a path through a listener on the application's
 * RequestQueue.
 */
package com.ps.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.ps.BackendTestCase;
import com.ps.DTO.AccountHistoryDTO;
import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.DTO.UserDTO;
import com.ps.Utils.SessionManager;
import com.ps.adapter.NotificationAdapter;
import com.ps.adapter.OrderAdapter;
import com.ps.adapter.TripAdapter;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.AccountHistoryDetailActivity;
import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.MapActivity;
import com.ps.lorry_driver.PaidUnPaidActivity;
import com.ps.lorry_driver.PaymetDetailMore;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TrallaActivity;
import com.ps.lorry_driver.TripOrdersListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25-31: order history, notifications, account history, admin dues, wallet, reviews, payment detail. */
public class HistoryJobsTest extends BackendTestCase {

    /**
     * Driver phone most tests log in with; the counts and values asserted below are the data
     * served for this driver, while 1098765432 gets empty lists.
     */
    private static final String PHONE = "1012345678";
    /**
     * Activities started by taps are recorded on this application, so tap and the detail checks
     * read the next started intent from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeScreen home;

    /**
     * Language "1" gives the English texts the assertions compare against;
     * rowsShowTheirBadgeAndATitleInTheChosenLanguage shows "0" switching the adapters to the
     * Arabic fields.
     */
    private SessionManager driver(String phone) {
        SessionManager session = logIn(phone);
        session.language("1");
        return session;
    }

    /** Picks the screen from HomeScreen's options menu, as the driver does. */
    private View open(int menuId) {
        // Built once per test and then reused, so every later open and the direct uses of home
        // (back press, menu preparation) act on the same activity.
        if (home == null) {
            home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        }
        // The menu click only queues a fragment transaction; committing it and idling the main
        // looper lets the new fragment create its view and post its first request before the view
        // is read, otherwise findFragmentById could still return the previous fragment.
        shadowOf(home).clickMenuItem(menuId);
        home.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if the menu item put no fragment into home_container.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * Reads 0 before any adapter is set, so waitFor conditions can poll a list whose first answer
     * has not arrived yet.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Scrolls to the last row and lets the scroll settle. */
    private static void scrollToEnd(ListView list) {
        // On an empty list this selects -1. The layout call gives the list a real size so the
        // selection can take effect, and the idle scroll state is what the fragment's scroll
        // listener reacts to when deciding to load the next page.
        list.setSelection(count(list) - 1);
        list.layout(0, 0, 480, 800);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * SwipeRefreshLayout offers no public call that fires its listener, so the registered
     * OnRefreshListener is read from the private mListener field and invoked as a pull gesture
     * would; getField fails if that field is absent.
     */
    private static void pullToRefresh(View root) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /**
     * Used where a request ends without changing the row count: the condition becomes true once
     * the refresh indicator is off again.
     */
    private static Callable<Boolean> settled(View root) {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        return () -> !swipe.isRefreshing();
    }

    /**
     * Resetting first means the wait ends only on a toast raised by this action, not on one left
     * by an earlier step.
     */
    private static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap sees only what its own
     * click started; null means the click started nothing, as for cancelled order 107.
     */
    private String tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Rows are looked up by order id instead of by position, and a missing id fails with an
     * AssertionError naming it rather than returning an index.
     */
    private static int orderRow(ListView list, String orderId) {
        for (int i = 0; i < count(list); i++) {
            if (((NotificationDTO) list.getAdapter().getItem(i)).getOrder_id().equals(orderId)) return i;
        }
        throw new AssertionError("no row for order " + orderId);
    }

    @Test
    public void orderHistoryShowsSingleAndSharedOrdersPagesThemAndOpensAnEntry() throws Exception {
        driver(PHONE);
        final View root = open(R.id.menu_order_history);
        final ListView list = (ListView) root.findViewById(R.id.complete_order_list);
        // Before any tab is touched the active section is showing, with its empty view and a label
        // that carries no count.
        assertEquals(View.VISIBLE, visibility(root, R.id.no_active_ride));
        assertEquals("Active", text(root, R.id.active_count_text));

        root.findViewById(R.id.history_section).performClick();
        // The first page holds 8 rows while the header counts 9 orders, so one more page is
        // expected.
        waitFor(() -> count(list) == 8);
        assertEquals("History (9)", text(root, R.id.history_count_text));
        scrollToEnd(list);
        waitFor(() -> count(list) == 9);
        // Past the last page the server has no record: the next scroll only says so.
        scrollToEnd(list);
        // Waiting for the refresh indicator to settle lets the previous scroll's request finish
        // before the next scroll is measured by its toast.
        waitFor(settled(root));
        assertEquals(9, count(list));
        assertEquals("No more data found", toastAfter(() -> scrollToEnd(list)));

        // Order 107 starts nothing, 105 opens PaidUnPaidActivity and leaves its row in the static
        // HomeScreen.notificationDTO for that screen, and 103 opens MapActivity.
        assertNull(tap(list, orderRow(list, "107")));
        assertEquals(PaidUnPaidActivity.class.getName(), tap(list, orderRow(list, "105")));
        assertEquals("105", HomeScreen.notificationDTO.getOrder_id());
        assertEquals(MapActivity.class.getName(), tap(list, orderRow(list, "103")));
        // Refreshing reloads from the first page, so the count falls back from 9 to 8.
        pullToRefresh(root);
        waitFor(() -> count(list) == 8);

        // The sharing tab shows the active trip 501 with its order total and pickup address before
        // its history is opened.
        root.findViewById(R.id.sharing_section).performClick();
        waitFor(() -> !text(root, R.id.trip_id_trip).isEmpty());
        assertEquals(View.VISIBLE, visibility(root, R.id.active_trip));
        assertEquals("501", text(root, R.id.trip_id_trip));
        assertEquals("Total no. of orders: 3", text(root, R.id.total_no_of_orders_trip));
        assertEquals("Tahrir Square, Downtown, Cairo", text(root, R.id.source_location_trip));
        root.findViewById(R.id.history_section).performClick();
        // Trip history has 2 rows; tapping row 1 opens TripOrdersListActivity and stores trip 502
        // in HomeScreen.notificationTrallaDTO.
        waitFor(() -> count(list) == 2);
        assertEquals(TripOrdersListActivity.class.getName(), tap(list, 1));
        assertEquals("502", HomeScreen.notificationTrallaDTO.getTrip_id());
    }

    @Test
    public void notificationsPageFromTheFirstScrollRefreshAndOpenByType() throws Exception {
        driver(PHONE);
        final View root = open(R.id.menu_hotlist);
        final ListView list = (ListView) root.findViewById(R.id.noification_list);
        // The notifications screen loads its first 6 rows on opening, without a tab click, and the
        // first scroll brings the total to 9.
        waitFor(() -> count(list) == 6);
        scrollToEnd(list);
        waitFor(() -> count(list) == 9);

        // ids and opens are matched by index: each notification id is tapped and must start the
        // screen at the same position, null meaning the tap starts nothing.
        String[] ids = {"2", "1", "7", "4", "6"};
        String[] opens = {MapActivity.class.getName(), TrallaActivity.class.getName(),
                TripOrdersListActivity.class.getName(), null, null};
        for (int n = 0; n < ids.length; n++) {
            int row = 0;
            while (!((NotificationDTO) list.getAdapter().getItem(row)).getNotification_id().equals(ids[n])) row++;
            assertEquals("notification " + ids[n], opens[n], tap(list, row));
        }
        // The taps that open trip screens leave trip 502 in the static notificationTrallaDTO.
        assertEquals("502", HomeScreen.notificationTrallaDTO.getTrip_id());

        scrollToEnd(list);
        waitFor(settled(root));
        // Past the last page this screen says "No record found", a different text from the order
        // history's "No more data found".
        assertEquals("No record found", toastAfter(() -> scrollToEnd(list)));
        // After a refresh the first page is loaded again and the next scroll fetches page two
        // again, so the page position starts over.
        pullToRefresh(root);
        waitFor(() -> count(list) == 6);
        scrollToEnd(list);
        waitFor(() -> count(list) == 9);
    }

    @Test
    public void accountHistoryListsFinishedOrdersAndOpensTheirDetail() throws Exception {
        driver(PHONE);
        View root = open(R.id.menu_account_history);
        final ListView list = (ListView) root.findViewById(R.id.order_list);
        // Six rows arrive while the order_count header reads "5"; the header is checked as the
        // server sends it, not against the row count.
        waitFor(() -> count(list) == 6);
        assertEquals("5", text(root, R.id.order_count));
        assertEquals("100%", text(root, R.id.tv_acceptance_txt));
        assertEquals("Available", text(root, R.id.tv_avilability_txt));
        assertEquals(4.5f, ((RatingBar) root.findViewById(R.id.myRatingBar)).getRating(), 0.01f);

        // Every row must open AccountHistoryDetailActivity with its AccountHistoryDTO in the
        // "list_items" extra; the detail screen is built from that same intent so what it shows
        // can be compared with the entry.
        for (int i = 0; i < count(list); i++) {
            shadowOf(list).performItemClick(i);
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(AccountHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
            AccountHistoryDTO entry = (AccountHistoryDTO) detail.getSerializableExtra("list_items");
            AccountHistoryDetailActivity screen = Robolectric.buildActivity(AccountHistoryDetailActivity.class, detail).setup().get();
            View view = screen.getWindow().getDecorView();
            assertEquals(entry.getOrder_id(), text(view, R.id.order));
            // Cancelled order 107 hides the pay amount, and cash order 104 shows both amounts with
            // an EGP prefix and no space.
            if (entry.getOrder_id().equals("107")) {
                assertEquals("Cancelled", text(view, R.id.order_status));
                assertEquals(View.GONE, visibility(view, R.id.pay));
            } else if (entry.getOrder_id().equals("104")) {
                assertEquals("Completed", text(view, R.id.order_status));
                assertEquals("Cash", text(view, R.id.payment));
                assertEquals("EGP" + entry.getTotal_amount(), text(view, R.id.total_fare));
                assertEquals("EGP" + entry.getAdmin_amount(), text(view, R.id.pay));
                assertEquals(View.VISIBLE, visibility(view, R.id.pay));
            }
            view.findViewById(R.id.btn_close).performClick();
            assertTrue(screen.isFinishing());
        }
        // The fragment's own close button replaces it with HomeFragment in the home container.
        root.findViewById(R.id.btn_close).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomeFragment);
    }

    @Test
    public void paymentScreenStoresTheAdminDuesForTheAcceptGate() throws Exception {
        final SessionManager session = driver(PHONE);
        View root = open(R.id.menu_payment);
        // Loading this screen saves the dues (159) and the maximum (500) into the SessionManager,
        // not just onto the screen, so the session is polled instead of a view.
        waitFor(() -> session.getAdminAmount() == 159);
        assertEquals(500, session.getAdminMaxAmount());
        assertEquals(View.VISIBLE, visibility(root, R.id.yes_pay));
        assertEquals(View.GONE, visibility(root, R.id.no_pay));
        // The text is the amount, a line break, "before " and a date;
        // thePayByDateIsTheComingFridayWhateverDayTheWeekStartsOn checks that date.
        assertTrue(text(root, R.id.payment_text).startsWith("You have to pay 159 \nbefore "));
        // The history tab swaps the visible section: history_view shown and active_view hidden.
        root.findViewById(R.id.history_section).performClick();
        assertEquals(View.VISIBLE, visibility(root, R.id.history_view));
        assertEquals(View.GONE, visibility(root, R.id.active_view));
    }

    @Test
    public void walletShowsTheTotals() throws Exception {
        driver(PHONE);
        final View root = open(R.id.menu_wallet);
        // txtDate staying empty until the answer is shown makes it the signal to wait on.
        waitFor(() -> !text(root, R.id.txtDate).isEmpty());
        assertEquals("342EGP", text(root, R.id.txtTotalAmountinegp));
        assertEquals("251EGP", text(root, R.id.txtyouhaveamount));
        assertEquals("91EGP", text(root, R.id.txtPayamount));
        assertEquals("2026-11-20 10:00:00", text(root, R.id.txtDate));
        // The progress dialog opened for the request is dismissed once the totals are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reviewsListTheCustomersRatings() throws Exception {
        driver(PHONE);
        final View root = open(R.id.menu_reviews);
        final ListView list = (ListView) root.findViewById(R.id.review_ratting_list);
        waitFor(() -> count(list) == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, visibility(root, R.id.pleas_wait_view));
        // Rows are built directly from the adapter, the first with a fresh view.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sara Ibrahim", text(first, R.id.customer_name));
        assertEquals("Review: Careful with the goods and on time.", text(first, R.id.review));
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.profile_rating)).getRating(), 0.01f);
        // Row 2 is bound into the view row 0 used, so it also proves a blank review hides the
        // review text even in a recycled row that showed one.
        View blank = list.getAdapter().getView(2, first, list);
        assertEquals(View.GONE, visibility(blank, R.id.review));
        assertEquals(4.5f, ((RatingBar) blank.findViewById(R.id.profile_rating)).getRating(), 0.01f);

        // A fresh menu is created and prepared on home to check that menu_hotlist is hidden while
        // the reviews screen is showing.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.menu_hotlist).isVisible());
    }

    @Test
    public void paymentDetailOpensWithAnEmptyList() {
        // Built without extras, the screen opens with an empty expandable list and its back action
        // finishes it.
        PaymetDetailMore screen = Robolectric.buildActivity(PaymetDetailMore.class).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvExp);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        screen.findViewById(R.id.back_action).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyListsShowTheirNoRecordText() throws Exception {
        // This driver has no records, so every screen opened below must show its own empty view
        // instead of a list.
        driver("1098765432");
        final View history = open(R.id.menu_order_history);
        history.findViewById(R.id.history_section).performClick();
        waitFor(settled(history));
        assertEquals(View.VISIBLE, visibility(history, R.id.no_history));
        assertEquals(View.GONE, visibility(history, R.id.complete_order_list));
        history.findViewById(R.id.sharing_section).performClick();
        // The sharing tab has no trips, so its active view shows the no-active-trip text.
        waitFor(() -> visibility(history, R.id.active_view_sharing) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(history, R.id.no_active_trip));

        final View notes = open(R.id.menu_hotlist);
        waitFor(settled(notes));
        assertEquals(View.VISIBLE, visibility(notes, R.id.no_notification));
        final View reviews = open(R.id.menu_reviews);
        waitFor(() -> visibility(reviews, R.id.pleas_wait_view) == View.GONE);
        assertEquals(View.VISIBLE, visibility(reviews, R.id.no_record));
        final View payment = open(R.id.menu_payment);
        waitFor(() -> visibility(payment, R.id.no_pay) == View.VISIBLE);
        assertEquals(View.GONE, visibility(payment, R.id.yes_pay));
    }

    @Test
    public void aFailedAnswerLeavesTheScreensEmpty() throws Exception {
        // Driver 99 is set straight into the session without logIn, so the server has no record
        // for it and each screen's request fails.
        UserDTO unknown = new UserDTO();
        unknown.setDriver_id("99");
        SessionManager session = new SessionManager(app);
        session.setUserDetail(unknown);
        session.login();
        session.language("1");

        final View history = open(R.id.menu_order_history);
        final ListView orders = (ListView) history.findViewById(R.id.complete_order_list);
        history.findViewById(R.id.history_section).performClick();
        waitFor(settled(history));
        assertEquals(View.VISIBLE, visibility(history, R.id.no_history));
        assertEquals("No more data found", toastAfter(() -> scrollToEnd(orders)));

        final View notes = open(R.id.menu_hotlist);
        waitFor(settled(notes));
        assertEquals("No record found", toastAfter(() -> scrollToEnd((ListView) notes.findViewById(R.id.noification_list))));
        // Account history reports the failure as "Driver not found" as soon as it opens, before
        // any scroll.
        assertEquals("Driver not found", toastAfter(() -> open(R.id.menu_account_history)));
        final View wallet = open(R.id.menu_wallet);
        // The wallet's fields stay empty once the dialog shown while loading is dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(wallet, R.id.txtTotalAmountinegp));
    }

    @Test
    public void rowsShowTheirBadgeAndATitleInTheChosenLanguage() {
        // The adapters are exercised directly, with no server or screen, to pin down each status
        // badge.
        SessionManager session = new SessionManager(app);
        session.language("1");
        ListView parent = new ListView(app);
        // is_trella, is_cancelled, order_status -> badge text and background
        String[][] orders = {{"1", "1", "1"}, {"1", "0", "1"}, {"1", "0", "5"},
                {"0", "1", "5"}, {"0", "0", "5"}, {"0", "0", "0"}, {"0", "0", "3"}};
        // texts and boxes line up with orders by index; for example {"1","1","1"} gives cancelled
        // on order_box_new and {"1","0","1"} gives accept on order_box. In both rows with
        // is_cancelled "1" the badge is cancelled with order_box_new whatever the other columns
        // hold.
        int[] texts = {R.string.cancelled, R.string.accept, R.string.completed,
                R.string.cancelled, R.string.completed, R.string.pending_ride, R.string.active_ride};
        int[] boxes = {R.drawable.order_box_new, R.drawable.order_box, R.drawable.order_box,
                R.drawable.order_box_new, R.drawable.order_box, R.drawable.order_box, R.drawable.order_box};
        ArrayList<NotificationDTO> orderDTOs = new ArrayList<NotificationDTO>();
        for (String[] o : orders) {
            NotificationDTO dto = new NotificationDTO();
            dto.setIsTralla(o[0]);
            dto.setIs_cancelled(o[1]);
            dto.setOrder_status(o[2]);
            dto.setSub_service_name("Pickup truck");
            dto.setSub_service_name_ar("نصف نقل");
            orderDTOs.add(dto);
        }
        OrderAdapter orderAdapter = new OrderAdapter(app, orderDTOs);
        for (int i = 0; i < orders.length; i++) {
            View row = orderAdapter.getView(i, null, parent);
            assertEquals(app.getString(texts[i]), text(row, R.id.status));
            // getCreatedFromResId names the drawable resource the background was inflated from, so
            // the badge colour is checked by resource rather than by pixels.
            assertEquals(boxes[i], shadowOf(row.findViewById(R.id.status_view).getBackground()).getCreatedFromResId());
            assertEquals("Pickup truck", text(row, R.id.driver_name));
        }

        // is_cancelled, trip_status -> badge
        String[][] trips = {{"1", "1"}, {"0", "1"}, {"0", "2"}, {"0", "3"}};
        // Trips key on is_cancelled and trip_status: a cancelled trip is cancelled on
        // order_box_new, statuses 1 and 2 are Confirmed and Running on order_box_orange, and 3 is
        // completed on order_box.
        int[] tripTexts = {R.string.cancelled, R.string.Confirmed, R.string.Running, R.string.completed};
        int[] tripBoxes = {R.drawable.order_box_new, R.drawable.order_box_orange, R.drawable.order_box_orange, R.drawable.order_box};
        ArrayList<NotificationTrallaDTO> tripDTOs = new ArrayList<NotificationTrallaDTO>();
        for (String[] t : trips) {
            NotificationTrallaDTO dto = new NotificationTrallaDTO();
            dto.setIs_cancelled(t[0]);
            dto.setTrip_status(t[1]);
            dto.setSub_service_name("Truck sharing");
            dto.setSub_service_name_ar("مشاركة شاحنة");
            tripDTOs.add(dto);
        }
        TripAdapter tripAdapter = new TripAdapter(app, tripDTOs);
        for (int i = 0; i < trips.length; i++) {
            View row = tripAdapter.getView(i, null, parent);
            assertEquals(app.getString(tripTexts[i]), text(row, R.id.status));
            assertEquals(tripBoxes[i], shadowOf(row.findViewById(R.id.status_view).getBackground()).getCreatedFromResId());
        }

        NotificationDTO note = new NotificationDTO();
        note.setNotification("You have a new order request.");
        note.setNotification_arabic("لديك طلب جديد.");
        ArrayList<NotificationDTO> notes = new ArrayList<NotificationDTO>();
        notes.add(note);
        NotificationAdapter notificationAdapter = new NotificationAdapter(app, notes);
        assertEquals("You have a new order request.", text(notificationAdapter.getView(0, null, parent), R.id.txtDrivarStatus));
        assertEquals("Truck sharing", text(tripAdapter.getView(0, null, parent), R.id.driver_name));

        // Switching the session to "0" after the adapters exist changes the next getView to the
        // Arabic fields, so the language is read when a row is bound, not when the adapter is
        // built.
        session.language("0");
        assertEquals("لديك طلب جديد.", text(notificationAdapter.getView(0, null, parent), R.id.txtDrivarStatus));
        assertEquals("مشاركة شاحنة", text(tripAdapter.getView(0, null, parent), R.id.driver_name));
        assertEquals("نصف نقل", text(orderAdapter.getView(0, null, parent), R.id.driver_name));
        // An Arabic name of a single space counts as missing and the row falls back to the English
        // name.
        orderDTOs.get(0).setSub_service_name_ar(" ");
        assertEquals("Pickup truck", text(orderAdapter.getView(0, null, parent), R.id.driver_name));
    }

    @Test
    public void ordersAndTripsInAnotherStatusShowTheirOwnBadge() throws Exception {
        driver(PHONE);
        // Order 102 becomes a trella order and trip 501 gets status 0 before the screen asks for
        // them, so their rows must show pending_ride.
        server.store().anyOrder("102").addProperty("is_trella", "1");
        record("trips", "trip_id", "501").addProperty("trip_status", "0");
        final View root = open(R.id.menu_order_history);
        final ListView list = (ListView) root.findViewById(R.id.complete_order_list);
        root.findViewById(R.id.history_section).performClick();
        waitFor(() -> count(list) == 8);
        // Row 102 is bound into the view built for completed order 105, so the check also proves
        // the badge text is replaced in a recycled row.
        View completed = list.getAdapter().getView(orderRow(list, "105"), null, list);
        assertEquals(string(R.string.pending_ride), text(list.getAdapter().getView(orderRow(list, "102"), completed, list), R.id.status));

        // The sharing tab is opened first so that its history tab then lists the trips.
        root.findViewById(R.id.sharing_section).performClick();
        waitFor(settled(root));
        root.findViewById(R.id.history_section).performClick();
        waitFor(() -> count(list) == 2);
        completed = list.getAdapter().getView(1, null, list);
        assertEquals(string(R.string.pending_ride), text(list.getAdapter().getView(0, completed, list), R.id.status));
    }

    @Test
    public void aSecondScrollWhileAPageLoadsAddsThatPageOnce() throws Exception {
        driver(PHONE);
        final ListView notes = (ListView) open(R.id.menu_hotlist).findViewById(R.id.noification_list);
        waitFor(() -> count(notes) == 6);
        // The counter is installed only after the first page has finished, so it counts just the
        // requests the two scrolls cause.
        final AtomicInteger notePages = finished("DriverInfo/getNotification");
        scrollToEnd(notes);
        scrollToEnd(notes);
        // Nine rows read after two finished requests show the second page was added once, not once
        // per scroll.
        waitFor(() -> notePages.get() == 2);
        assertEquals(9, count(notes));

        View history = open(R.id.menu_order_history);
        final ListView orders = (ListView) history.findViewById(R.id.complete_order_list);
        history.findViewById(R.id.history_section).performClick();
        waitFor(() -> count(orders) == 8);
        final AtomicInteger orderPages = finished("DriverInfo/driverOrderList");
        scrollToEnd(orders);
        scrollToEnd(orders);
        waitFor(() -> orderPages.get() == 2);
        assertEquals(9, count(orders));
    }

    @Test
    public void aRowThatFailsToParseLeavesNoHalfPageBehind() throws Exception {
        driver(PHONE);
        final View history = open(R.id.menu_order_history);
        final ListView orders = (ListView) history.findViewById(R.id.complete_order_list);
        history.findViewById(R.id.history_section).performClick();
        waitFor(() -> count(orders) == 8);
        // Order 109 loses a field the row parsing needs, so the refreshed list fails part way
        // through with server_comm_fail.
        server.store().anyOrder("109").remove("sub_service_name_ar");
        assertEquals(string(R.string.server_comm_fail), toastAfter(() -> pullToRefresh(history)));
        waitFor(settled(history));
        // The adapter's count must equal the ListView's own count: the failed parse must not leave
        // the adapter with rows the list was never told about.
        assertEquals(count(orders), orders.getCount());

        // Notification 304 gets an empty source_lat, so loading the second page fails; two retries
        // both fail with the same toast and the list stays at its first 6 rows.
        server.store().anyOrder("304").addProperty("source_lat", "");
        final View root = open(R.id.menu_hotlist);
        final ListView notes = (ListView) root.findViewById(R.id.noification_list);
        waitFor(() -> count(notes) == 6);
        for (int retry = 0; retry < 2; retry++) {
            assertEquals(string(R.string.server_comm_fail), toastAfter(() -> scrollToEnd(notes)));
            waitFor(settled(root));
        }
        assertEquals(6, count(notes));
        assertEquals(6, notes.getCount());
    }

    @Test
    public void answersThatComeAfterTheDriverLeftTheScreenAreDropped() throws Exception {
        driver(PHONE);
        // Notification 2 is dated now before the notifications screen asks for it.
        record("notifications", "notification_id", "2").addProperty("notification_date", stamp(Calendar.getInstance()));
        // Each screen sends its request and is left by a back press before the answer comes; the
        // test has no assertions and fails only if handling a late answer throws.
        open(R.id.menu_order_history).findViewById(R.id.sharing_section).performClick();
        leave("ShareOrder/driverShareOrderList");
        shadowOf(home).clickMenuItem(R.id.menu_hotlist);
        home.getSupportFragmentManager().executePendingTransactions();
        leave("DriverInfo/getNotification");

        UserDTO unknown = new UserDTO();
        unknown.setDriver_id("99");
        // The session's driver becomes 99 so the account history request fails; its dialog is
        // cancelled before leaving the screen.
        new SessionManager(app).setUserDetail(unknown);
        shadowOf(home).clickMenuItem(R.id.menu_account_history);
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().cancel();
        leave("DriverInfo/driverAccountHistory");
    }

    @Test
    public void accountHistoryShownAgainFromTheBackStackLoadsItsListAfresh() throws Exception {
        driver(PHONE);
        final ListView first = (ListView) open(R.id.menu_account_history).findViewById(R.id.order_list);
        waitFor(() -> count(first) == 6);
        open(R.id.menu_wallet);
        // Going back recreates the account history fragment's view from the back stack; it is laid
        // out and must load its 6 rows again.
        home.onBackPressed();
        final ListView list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.home_container)
                .getView().findViewById(R.id.order_list);
        list.layout(0, 0, 480, 800);
        waitFor(() -> count(list) == 6);
    }

    @Test
    public void aNotificationOfThisDayInAnEarlierYearShowsItsDate() throws Exception {
        driver(PHONE);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // Notification 8 is dated on this day one year earlier; it is the ninth row, reached after
        // one scroll.
        record("notifications", "notification_id", "8").addProperty("notification_date", stamp(yearAgo));
        final ListView list = (ListView) open(R.id.menu_hotlist).findViewById(R.id.noification_list);
        waitFor(() -> count(list) == 6);
        scrollToEnd(list);
        waitFor(() -> count(list) == 9);
        NotificationDTO note = (NotificationDTO) list.getAdapter().getItem(8);
        assertEquals("8", note.getNotification_id());
        // The date shown must not begin with the "today" label, so matching day and month alone
        // must not count as today; the failure message is the date itself.
        assertFalse(note.getNotification_date(), note.getNotification_date().startsWith(string(R.string.today)));
    }

    @Test
    public void thePayByDateIsTheComingFridayWhateverDayTheWeekStartsOn() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("en-MV"));   // weeks start on Friday there
        try {
            final SessionManager session = driver(PHONE);
            View root = open(R.id.menu_payment);
            waitFor(() -> session.getAdminAmount() == 159);
            String text = text(root, R.id.payment_text);
            Calendar due = Calendar.getInstance();
            // The due date is the last space-separated word of payment_text, read as dd/MM/yyyy.
            due.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(text.substring(text.lastIndexOf(' ') + 1)));
            Calendar today = Calendar.getInstance();
            // Adding one day before dividing makes a due date at midnight earlier today count as
            // 0: with now at 10:00, midnight today gives (-10 h + 24 h) / 24 h = 0, and midnight
            // six days ahead gives (5 d 14 h + 24 h) / 24 h = 6.
            long days = (due.getTimeInMillis() - today.getTimeInMillis() + 86400000L) / 86400000L;
            assertEquals(text, Calendar.FRIDAY, due.get(Calendar.DAY_OF_WEEK));
            assertTrue(text, days >= 0 && days < 7);
        } finally {
            // The default locale is restored even when an assertion fails, so later tests keep
            // their own week start.
            Locale.setDefault(locale);
        }
    }

    /** A record of the stand-in's store, changed in place as the server's own data. */
    private JsonObject record(String list, String key, String value) {
        return server.store().find(list, key, value);
    }

    private static String stamp(Calendar time) {
        // Locale.ENGLISH keeps the digits and month numbering fixed whatever default locale a test
        // has set, in the form written into the notification_date records.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(time.getTime());
    }

    /** Counts the app's requests to this path that Volley is done with from now on (answered or cancelled). */
    private static AtomicInteger finished(final String path) {
        final AtomicInteger done = new AtomicInteger();
        // MyApplication's private request queue is read by reflection so the listener sees the
        // app's own requests.
        RequestQueue queue = ReflectionHelpers.getField(MyApplication.getInstance(), "mRequestQueue");
        // Requests are matched by URL suffix and counted once finished, whether answered or
        // cancelled; the listener is never removed, so it keeps counting for the rest of the test.
        queue.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> {
            if (request.getUrl().endsWith(path)) done.incrementAndGet();
        });
        return done;
    }

    /** Goes back from the screen whose request was just sent, then lets its answer come. */
    private void leave(String path) throws Exception {
        // The counter is installed before the back press so an answer that finishes just after
        // leaving is still counted.
        final AtomicInteger answers = finished(path);
        home.onBackPressed();
        waitFor(() -> answers.get() == 1);
    }
}
