/*
 * Robolectric tests of pushed messages from arrival to deletion. push builds a data message with
 * the keys MyFirebaseMessagingService reads and hands it to the service built in setUp, so each
 * message takes the same storage path as a real delivery. The tests then open MessagesActivity and
 * read its ListView. item returns the adapter's Message, and row builds a new row view, so row
 * checks see the data as the adapter binds it at that moment.
 */
package ots.ots_jalpakhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ots.ots_jalpakhi.helpers.DatabaseHandler;
import ots.ots_jalpakhi.helpers.Message;

/** Pushed messages: received, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Firebase's part: hands the service a data message. */
    private void push(String title, String datetime, String img) {
        // The title also goes into the body and the link, so each field can be traced back to its
        // message.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("mtitle", title).addData("mbody", "本文 " + title).addData("datetime", datetime)
                .addData("murl", "https://example.org/" + title).addData("murlname", "詳しく");
        // The key is left out of the payload rather than sent empty, so the service's missing-key
        // path is used.
        if (img != null) {
            message.addData("mimg", img);
        }
        service.onMessageReceived(message.build());
    }

    private MessagesActivity messages() {
        return Robolectric.buildActivity(MessagesActivity.class).setup().get();
    }

    private static ListView list(MessagesActivity activity) {
        return activity.findViewById(R.id.msglistview);
    }

    private static Message item(MessagesActivity activity, int position) {
        return (Message) list(activity).getAdapter().getItem(position);
    }

    private static View row(MessagesActivity activity, int position) {
        // A null convertView makes the adapter build a new row on each call.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    @Test
    public void pushedMessageIsListedNewestFirst() {
        push("お知らせ1", "2027-01-01 09:00:00", null);
        push("お知らせ2", "2027-01-02 09:00:00", null);
        MessagesActivity activity = messages();
        assertEquals(2, list(activity).getCount());
        // The second push has the later timestamp and is listed first.
        assertEquals("お知らせ2", item(activity, 0).getTitle());
        // No mimg key was sent, so the stored value is "".
        assertEquals("", item(activity, 0).getImg());
    }

    @Test
    public void openingShowsMessageAndMarksItRead() {
        push("お知らせ", "2027-01-01 09:00:00", null);
        MessagesActivity activity = messages();
        // performItemClick fires the list's item listener as a tap on row 0 would.
        list(activity).performItemClick(row(activity, 0), 0, 0);
        MessageDetailActivity detail = Screens.next(activity, MessageDetailActivity.class);
        assertEquals("お知らせ", Screens.text(detail, R.id.msg_title));
        assertEquals("2027-01-01 09:00:00", Screens.text(detail, R.id.msg_timestamp));
        assertEquals("本文 お知らせ", Screens.text(detail, R.id.msg_body));
        assertEquals("詳しく", Screens.text(detail, R.id.msg_link));

        detail.findViewById(R.id.msg_link).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        // The link passes the message's murl as the extra choice.
        assertEquals("https://example.org/お知らせ", web.getStringExtra("choice"));

        // 更新 reloads the list, so the row shows the read flag that was set when the detail screen
        // opened.
        Screens.click(activity.getWindow().getDecorView(), "更新");
        ImageView status = (ImageView) row(activity, 0).findViewById(R.id.msg_read);
        assertEquals(R.drawable.msgopened, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressThenYesDeletesOnlyThatMessage() {
        push("残す", "2027-01-01 09:00:00", null);
        push("消す", "2027-01-02 09:00:00", null);
        MessagesActivity activity = messages();
        ListView list = list(activity);
        // Row 0 is 消す, the newer of the two; the listener is called directly, as a long press
        // would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
        // Confirming the dialog deletes that message, and the one kept moves up to row 0.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertEquals("残す", item(activity, 0).getTitle());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        push("お知らせ1", "2027-01-01 09:00:00", null);
        push("お知らせ2", "2027-01-02 09:00:00", null);
        MessagesActivity activity = messages();
        assertEquals(2, list(activity).getCount());
        Screens.click(activity.getWindow().getDecorView(), "すべて削除");
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list(activity).getCount());
        // The table itself is emptied, not just the adapter.
        assertTrue(new DatabaseHandler(activity).getAllMessages().isEmpty());
    }

    @Test
    public void onlyTheTenNewestAreKept() {
        // Eleven messages, pushed newest first. The day field is 10 + day and always has two
        // digits, so text order matches time order.
        for (int day = 10; day >= 0; day--) {
            push("お知らせ" + day, "2027-01-" + (10 + day) + " 09:00:00", null);
        }
        MessagesActivity activity = messages();
        assertEquals(10, list(activity).getCount());
        for (int i = 0; i < 10; i++) {
            // お知らせ0 has the earliest timestamp but is pushed last, so the message dropped is
            // chosen by time, not by arrival.
            assertFalse("お知らせ0".equals(item(activity, i).getTitle()));
        }
    }

    @Test
    public void rowShowsPictureOnlyWhenMessageHasOne() {
        push("写真なし", "2027-01-01 09:00:00", null);
        push("写真あり", "2027-01-02 09:00:00", "https://example.org/p.png");
        MessagesActivity activity = messages();
        // Row 0 is 写真あり, the newer message. Row 1 has an empty img, and its picture is INVISIBLE,
        // so it keeps its space.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.msg_img).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.msg_img).getVisibility());
    }
}
