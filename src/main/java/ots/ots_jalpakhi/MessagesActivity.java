/*
 * Lists the messages held by a DatabaseHandler and lets the user open or delete them. getMessages
 * loads every row, reverses the order the database returns and installs a fresh
 * MyMessageArrayAdapter on the list. onCreate calls it once, and each delete path calls it again
 * after changing the database, so the list is rebuilt rather than edited in place. A tap sends the
 * message's date and title to MessageDetailActivity, a long press asks before deleting that one
 * message, and the delete-all button asks before clearing every message.
 */
package ots.ots_jalpakhi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import ots.ots_jalpakhi.helpers.DatabaseHandler;
import ots.ots_jalpakhi.helpers.Message;
import ots.ots_jalpakhi.helpers.MyMessageArrayAdapter;

public class MessagesActivity extends AppCompatActivity {

    ListView msglistview;

    /**
     * Built during instance construction with the activity as its context, before onCreate runs;
     * every load and delete in this class goes through this one handler.
     */
    final DatabaseHandler db = new DatabaseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        msglistview = findViewById(R.id.msglistview);
        // Must follow the findViewById above, because getMessages calls setAdapter on msglistview.
        getMessages();

        msglistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // get message date and title from the currently shown list
                Message message = (Message) parent.getItemAtPosition(position);
                // The detail screen receives these two values under the extra keys msgdt and
                // msgtitle; the long-press path uses the same pair to pick the rows to delete.
                String msgdt = message.getDT();
                String msgtitle = message.getTitle();

                try{
                    Intent myIntent = new Intent(view.getContext(), MessageDetailActivity.class);
                    myIntent.putExtra("msgdt", msgdt);
                    myIntent.putExtra("msgtitle", msgtitle);
                    startActivity(myIntent);
                }
                catch(Exception e){
                    // Reached if startActivity throws, for example when no activity matches the
                    // intent; the OK action only dismisses the bar.
                    final Snackbar snackbar = Snackbar.make(parent, "Error opening Message details!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            }
        });

        msglistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int index, long id) {

                Message message = (Message) parent.getItemAtPosition(index);
                deleteMessage(message.getDT(), message.getTitle());

                // Returning true consumes the long press, so the item-click listener above does
                // not also open the detail screen.
                return true;
            }
        });
    }

    /**
     * Nothing is deleted until the positive button is pressed; that handler removes the rows
     * matching both dt and title and then reloads the list, while the negative button only
     * dismisses the dialog.
     */
    public void deleteMessage(final String dt, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("メッセージを削除しますか？");

        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MessagesActivity.this, "メッセージを削除する...", Toast.LENGTH_SHORT).show();
                db.deleteMessage(dt, title);
                getMessages();
            }
        });
        builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the buttons only once the dialog has been shown, so this styling has
        // to come after show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.orange1));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.orange1));
    }

    /**
     * Reloads the list from the database; the View parameter lets a layout onClick attribute call
     * it.
     */
    public void onClickRefresh(View v){
        getMessages();
        Toast.makeText(this, "メッセージ取得中...", Toast.LENGTH_SHORT).show();
    }

    public void onClickDeleteAll(View v){
        showDelete();
    }

    public void getMessages() {
        List<Message> messages = db.getAllMessages();
        // Reverses in place, so the positions used by the click handlers refer to this reversed
        // order.
        Collections.reverse(messages);
        ArrayAdapter<Message> adapter = new MyMessageArrayAdapter(this, messages);
        msglistview.setAdapter(adapter);
    }

    /**
     * Same dialog pattern as deleteMessage, but the confirm button calls deleteAllMessages before
     * reloading, which leaves an empty list.
     */
    private void showDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("メッセージを削除する");
        builder.setMessage("すべてのメッセージを削除しますか？");
        builder.setPositiveButton("確認する", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MessagesActivity.this, "すべてのメッセージを削除する...", Toast.LENGTH_SHORT).show();
                db.deleteAllMessages();
                getMessages();
            }
        });
        builder.setNegativeButton("閉める", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.orange1));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.orange1));
    }
}
