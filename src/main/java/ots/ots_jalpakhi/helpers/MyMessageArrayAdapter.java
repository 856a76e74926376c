/*
 * Turns a list of Message objects into rows built from the message_row layout, showing time,
 * title, a read-state icon and an image slot. getView inflates a row only when the list offers no
 * recycled view, keeps its four child views in a ViewHolder stored as the row's tag, and refills
 * them from the message at that position.
 */
package ots.ots_jalpakhi.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ots.ots_jalpakhi.R;

public class MyMessageArrayAdapter extends ArrayAdapter<Message> {

    private final Activity context;
    private final List<Message> list;

    public MyMessageArrayAdapter(Activity context, List<Message> list){
        super(context, R.layout.message_row, list);
        this.context = context;
        this.list = list;
    }

    static class ViewHolder {
        protected ImageView msgstatus;
        protected TextView msgtime;
        protected TextView msgtitle;
        protected ImageView msgimg;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder viewHolder;

        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.message_row, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.msgstatus = rowView.findViewById(R.id.msg_read);
            viewHolder.msgtime = rowView.findViewById(R.id.msg_timestamp);
            viewHolder.msgtitle = rowView.findViewById(R.id.msg_title);
            viewHolder.msgimg = rowView.findViewById(R.id.msg_img);
            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        Message m = list.get(position);
        viewHolder.msgtime.setText(m.getDT());
        viewHolder.msgtitle.setText(m.getTitle());
        // Only the exact value "N" shows the closed icon; "Y" or any other value shows the opened
        // one. getRead() must be non-null here, which holds for rows written by addMessage.
        if(m.getRead().equals("N")) {
            viewHolder.msgstatus.setImageResource(R.drawable.msgclosed);
        } else {
            viewHolder.msgstatus.setImageResource(R.drawable.msgopened);
        }

        // Only visibility is set and no image is loaded here; INVISIBLE, unlike GONE, keeps the
        // slot's space in the row.
        if(m.getImg().isEmpty()) {
            viewHolder.msgimg.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.msgimg.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
