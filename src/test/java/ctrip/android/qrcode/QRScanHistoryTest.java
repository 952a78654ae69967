/*
 * Robolectric tests for the scan history: QRScanHistoryHelper as a store capped at 25 entries and
 * kept separately per signed-in user, and QRScanHistoryActivity. The activity lists entries, opens
 * or shows an entry on tap, and deletes entries by swipe, edit mode or clear-all. Entries are
 * written through the helper singleton with ids and times chosen by the test. The screen is then
 * built, the main looper idled, and rows read from the list view. Login state and the static H5
 * title interface are reset after each test.
 */
package ctrip.android.qrcode;

import static ctrip.android.qrcode.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ctrip.android.qrcode.fragment.QRScanDialogFragment;
import ctrip.android.qrcode.util.QRScanHistoryHelper;
import ctrip.android.qrcode.util.QRScanHistoryHelper.ScanInfo;
import ctrip.android.qrcode.widget.SlideDelListView;
import ctrip.android.qrcode.widget.SlideDelView;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.login.UserInfoViewModel;
import ctrip.business.util.CheckDoubleClick;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRScanHistoryTest {
    /**
     * One day in milliseconds, used to place entries around the start of today.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final QRScanHistoryHelper store = QRScanHistoryHelper.getInstance();
    private QRScanHistoryActivity activity;

    @Before
    public void setUp() {
        playDevice();
        CheckDoubleClick.isFastDoubleClick(); // static: so the first tap is no double tap
        // Advances the clock a second so the next tap counts as a new click after that call.
        idleFor(1000);
    }

    @After
    public void tearDown() {
        CtripLoginManager.updateUserModel(null);
        H5Fragment.setH5ContainerTitleInterface(null);
    }

    @Test
    public void storeKeepsNewest25FirstAndRemovesById() throws Exception {
        // Ids and times run from 1 to 26, so with the cap of 25 the oldest entry, c1, is dropped
        // and c26 comes first.
        for (int i = 1; i <= 26; i++) {
            add("c" + i, i);
        }
        assertEquals(25, history().size());
        assertEquals("c26", history().get(0).qrCode);
        assertEquals("c2", history().get(24).qrCode);
        // Removal matches by id alone. Removing ids 25, 2 and 10 leaves 22 entries, so c9 follows
        // c11 and the oldest one left is c3.
        store.removeScanInfo(withId(25));
        store.removeScanInfos(Arrays.asList(withId(2), withId(10)));
        List<String> codes = codes();
        assertEquals(22, codes.size());
        assertEquals(Arrays.asList("c26", "c24", "c23"), codes.subList(0, 3));
        assertEquals(Arrays.asList("c11", "c9"), codes.subList(14, 16));
        assertEquals("c3", codes.get(21));
    }

    @Test
    public void eachSignedInUserHasOwnHistory() throws Exception {
        // The guest entry must not appear for u1, and u1's entry must not appear for u2; each set
        // comes back when its user signs in again or signs out.
        add("guest", 1);
        signIn("u1");
        assertTrue(history().isEmpty());
        add("one", 2);
        signIn("u2");
        assertTrue(history().isEmpty());
        signIn("u1");
        assertEquals(Arrays.asList("one"), codes());
        CtripLoginManager.updateUserModel(null);
        assertEquals(Arrays.asList("guest"), codes());
    }

    @Test
    public void openedOwnLinkIsRetitledByPageTitleOnce() throws Exception {
        add("https://m.ctrip.example/hotel", 1);
        add("https://m.ctrip.example/flight", 2);
        add("https://m.ctrip.example/hotel", 3);
        open();
        tap(0);
        assertEquals("https://m.ctrip.example/hotel", nextStarted().getDataString());
        // The reported URL carries an extra query, yet both stored entries for the hotel link take
        // the title while the flight entry keeps none. The interface unregisters itself after this
        // one call.
        H5Fragment.getH5ContainerTitleInterface().finishedReadPageTitle("https://m.ctrip.example/hotel?from=qr", "Hotel");
        assertNull(H5Fragment.getH5ContainerTitleInterface());
        List<ScanInfo> list = history();
        assertEquals("Hotel", list.get(0).tile);
        assertNull(list.get(1).tile);
        assertEquals("Hotel", list.get(2).tile);
    }

    @Test
    public void unreadableHistoryFileIsDroppedAndNewHistoryStarts() throws Exception {
        add("old", 1);
        // Finds the serialized history file written by the first add.
        Path file = Files.walk(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath())
                .filter(p -> p.toString().endsWith(".serl")).findFirst().get();
        ByteArrayOutputStream foreign = new ByteArrayOutputStream();
        new ObjectOutputStream(foreign).writeObject(new Date());
        // One payload is not a Java serialization stream at all; the other is a valid stream
        // holding the wrong type. Both must read as an empty history and be replaced by the next
        // add.
        for (byte[] junk : new byte[][] {"garbage".getBytes(), foreign.toByteArray()}) {
            Files.write(file, junk);
            assertTrue(history().isEmpty());
            add("new", 2);
            assertEquals(Arrays.asList("new"), codes());
        }
    }

    @Test
    public void screenListsNewestFirstWithTitleAndDayLabels() throws Exception {
        // m is midnight at the start of today, in the local zone.
        long m = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // 2.5 days before midnight falls at noon three calendar days back, which is what the third
        // label counts. The yesterday entry lies 12 hours before midnight.
        add("old", m - 2 * DAY - DAY / 2);
        add("yesterday", m - DAY / 2);
        ScanInfo today = info("today", m);
        today.tile = "Page";
        store.addScanInfo(today);
        open();
        assertEquals(View.GONE, view(R.id.history_empty_layout).getVisibility());
        String[] rows = {"today", "今天", "yesterday", "昨天", "old", "3天前"};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[2 * i], text(i, R.id.record_content));
            assertEquals(rows[2 * i + 1], text(i, R.id.record_time));
        }
        assertEquals("Page", text(0, R.id.record_tile));
        // Rows without a title hide the title view as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.record_tile).getVisibility());
    }

    @Test
    public void tapOpensAppLinkOrShowsPlainTextInResultDialog() throws Exception {
        // Times 0, 1 and 2 put the app link first in the newest-first list, the text in the middle
        // and the normal-scan link last.
        add("https://m.ctrip.example/qr/scan/normal?a=1", 0);
        add("hello text", 1);
        add("ctrip://wireless/hotel?id=1", 2);
        open();
        tap(0);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("ctrip://wireless/hotel?id=1", intent.getDataString());
        tap(1);
        QRScanDialogFragment dialog = (QRScanDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QRScanDialogFragment.FRAGMENT_TAG);
        assertEquals("dialog_type_plain", dialog.getDialogType());
        // Plain text only shows the dialog and starts nothing.
        assertNull(nextStarted());
        tap(2);
        android.net.Uri normal = nextStarted().getData();
        assertEquals("1", normal.getQueryParameter("a"));
        // The normal-scan link opens with its own query kept and a param value added. That value
        // is Base64 JSON with a cid field and no line breaks.
        assertFalse(normal.getQueryParameter("param").contains("\n"));
        assertTrue(new String(Base64.decode(normal.getQueryParameter("param"), Base64.DEFAULT)).contains("\"cid\""));
    }

    @Test
    public void slidOpenRowIsDeletedOnlyAfterConfirming() throws Exception {
        add("a", 1);
        add("b", 2);
        open();
        // Row 1 is the older entry, a.
        SlideDelView row = (SlideDelView) row(1);
        float y = row.getTop() + row.getHeight() / 2f, w = list().getWidth();
        // A leftward drag from 90% to 10% of the list width slides the row open; this touch
        // sequence must not count as an item tap.
        touch(MotionEvent.ACTION_DOWN, w * 0.9f, y);
        touch(MotionEvent.ACTION_MOVE, w * 0.5f, y);
        touch(MotionEvent.ACTION_MOVE, w * 0.1f, y);
        touch(MotionEvent.ACTION_UP, w * 0.1f, y);
        idleFor(1000);
        assertEquals(SlideDelView.STATUS_OPEN, row.getStatus());
        assertNull(nextStarted());
        // The first pass cancels the confirm dialog and must leave both entries; the second pass
        // confirms and deletes a.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals(2, history().size());
            row.findViewById(R.id.record_delete_area).performClick();
            idleFor(1000);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("qrcode_record_delete_dialog");
            ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
            idleFor(1000);
        }
        assertEquals(Arrays.asList("b"), codes());
        assertEquals(1, list().getAdapter().getCount());
        y = row(0).getTop() + row(0).getHeight() / 2f;
        // A down and an up at one spot on the remaining row act as a tap, which opens the result
        // dialog for the plain text b.
        touch(MotionEvent.ACTION_DOWN, w * 0.5f, y);
        touch(MotionEvent.ACTION_UP, w * 0.5f, y);
        idleFor(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(QRScanDialogFragment.FRAGMENT_TAG));
    }

    @Test
    public void editModeDeletesSelectedRows() throws Exception {
        add("a", 1);
        add("b", 2);
        add("c", 3);
        open();
        click(R.id.titlebar_edit);
        assertEquals(View.VISIBLE, view(R.id.history_edit_bar).getVisibility());
        // Rows 0 and 2 are c and a; the delete button shows the count of checked rows.
        row(0).findViewById(R.id.record_checkbox).performClick();
        row(2).findViewById(R.id.record_checkbox).performClick();
        assertEquals("删除 (2)", ((TextView) view(R.id.edit_bar_delete)).getText().toString());
        click(R.id.edit_bar_delete);
        assertEquals(Arrays.asList("b"), codes());
        assertEquals(View.GONE, view(R.id.history_edit_bar).getVisibility());
        assertEquals("b", text(0, R.id.record_content));
    }

    @Test
    public void clearAllShowsEmptyStateAndBackFinishes() throws Exception {
        add("a", 1);
        add("b", 2);
        open();
        click(R.id.titlebar_edit);
        // Clearing everything also hides the list and the edit button and shows the empty layout.
        click(R.id.edit_bar_clear);
        assertTrue(history().isEmpty());
        assertEquals(View.VISIBLE, view(R.id.history_empty_layout).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.GONE, view(R.id.titlebar_edit).getVisibility());
        click(R.id.titlebar_back);
        assertTrue(activity.isFinishing());
    }

    private static ScanInfo info(String code, long time) {
        // The id is the time itself, and every entry built here has type 1.
        ScanInfo info = withId(time);
        info.qrCode = code;
        info.datetime = time;
        info.type = 1;
        return info;
    }

    /** Shares only the id with the stored entry (the app uses the scan time). */
    private static ScanInfo withId(long id) {
        ScanInfo info = new ScanInfo();
        info.id = String.valueOf(id);
        return info;
    }

    private void add(String code, long time) throws Exception {
        store.addScanInfo(info(code, time));
    }

    /**
     * Collects the qrCode of each entry history() returns, in that order.
     */
    private static List<String> codes() throws Exception {
        List<String> codes = new ArrayList<>();
        for (ScanInfo info : history()) {
            codes.add(info.qrCode);
        }
        return codes;
    }

    private static void signIn(String id) {
        UserInfoViewModel user = new UserInfoViewModel();
        user.userID = id;
        // Only userID is filled in; signing in with another id switches the history that is read.
        CtripLoginManager.updateUserModel(user);
    }

    private Intent nextStarted() {
        // Reads intents started from this activity, popping one per call, or returns null when
        // none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void open() {
        activity = Robolectric.buildActivity(QRScanHistoryActivity.class).setup().get();
        // Idling lets the list lay out its rows before row(i) reads them.
        idleFor(1000);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idleFor(1000);
    }

    private SlideDelListView list() {
        return activity.findViewById(R.id.history_listview);
    }

    private View row(int i) {
        return list().getChildAt(i);
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private void tap(int i) {
        // Uses the row position as both the position and the item id.
        list().performItemClick(row(i), i, i);
        idleFor(1000);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the list receives the event directly, and the
        // event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        list().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs the main looper: fragment commits, layout, and past the double-tap guard. */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
