/*
 * Shows one stored message in full. onCreate reads the two extras that identify the message, loads
 * it from DatabaseHandler and fills the title, timestamp and body. It then shows or hides the
 * link, starts a picture fetch when the message has a picture address, and marks the message read
 * last. The picture arrives later on OkHttp's thread, so loadImage moves it to the main looper
 * before it touches the view.
 */
package ots.ots_jalpakhi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ots.ots_jalpakhi.helpers.DatabaseHandler;
import ots.ots_jalpakhi.helpers.Message;

/**
 * Shows one stored message, found by the extras msgdt and msgtitle, and marks it read.
 */
public class MessageDetailActivity extends AppCompatActivity {

    /**
     * One client per screen; loadImage enqueues its request on it.
     */
    protected OkHttpClient httpClient = new OkHttpClient();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        String dt = getIntent().getStringExtra("msgdt");
        String title = getIntent().getStringExtra("msgtitle");
        DatabaseHandler db = new DatabaseHandler(this);
        // The date-time and title pair is the lookup key, and updateMessageRead below gets the
        // same pair.
        final Message message = db.getMessage(dt, title);

        ((TextView) findViewById(R.id.msg_title)).setText(message.getTitle());
        ((TextView) findViewById(R.id.msg_timestamp)).setText(message.getDT());
        ((TextView) findViewById(R.id.msg_body)).setText(message.getBody());

        TextView link = findViewById(R.id.msg_link);
        // Both null and "" hide the link. Pushed messages without murl are stored as "", so in
        // practice the empty check is what hides it.
        if (message.getUrl() != null && !message.getUrl().isEmpty()) {
            link.setText(message.getUrlName());
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(v.getContext(), WebViewActivity.class);
                    // WebViewActivity loads the extra choice as its address.
                    myIntent.putExtra("choice", message.getUrl());
                    startActivity(myIntent);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden link takes no space in the layout.
            link.setVisibility(View.GONE);
        }

        if (message.getImg() != null && !message.getImg().isEmpty()) {
            loadImage(message.getImg());
        }

        // The message is marked read only after the screen is filled; the message list shows the
        // opened icon after its refresh.
        db.updateMessageRead(dt, title);
    }

    /**
     * Fetches the picture on OkHttp's thread and shows it from the main looper. A failed fetch
     * leaves the picture hidden.
     */
    private void loadImage(String url) {
        final ImageView img = findViewById(R.id.msg_img);
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // decodeStream returns null when the bytes are not an image, so such an answer
                // leaves the picture hidden, as a failed fetch does.
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                if (bitmap != null) {
                    // Views may only be touched on the main thread, and onResponse runs on
                    // OkHttp's worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            img.setImageBitmap(bitmap);
                            img.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }
}
