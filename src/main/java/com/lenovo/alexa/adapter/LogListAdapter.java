/*
 * Keeps a capped, in-memory list of log entries and shows each entry as a row of two colored text
 * lines in a RecyclerView. Callers push entries through add, which trims the oldest entries so the
 * list never exceeds 200. RecyclerView then reads the same list through getItemCount and
 * onBindViewHolder, and each row is colored by the entry's level. add and onBindViewHolder both
 * synchronize on the adapter, so trimming cannot interleave with a bind. add calls no notify
 * method, so a caller that wants the rows redrawn must trigger that itself after adding.
 */
package com.lenovo.alexa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.alexa.R;
import com.lenovo.alexa.utils.Log;

import java.util.LinkedList;

public class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.LogListViewHolder> {

    /**
     * Kept so that bind can resolve the format strings from resources.
     */
    private Context mContext;
    /**
     * Stays null until the first add; every reader checks for null and treats it as empty.
     */
    private LinkedList<Log> mLogs;
    private LayoutInflater mLayoutInflater;

    public LogListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The while loop runs before the append, so at most 199 entries remain before the new one is
     * added and the size tops out at 200. With 200 entries held, one head entry is dropped and the
     * new one brings the count back to 200. Removing from the head shifts every older position
     * down by one.
     */
    public synchronized void add(Log log) {
        if (mLogs == null) {
            mLogs = new LinkedList<>();
        }
        while (mLogs.size() > 199) {
            mLogs.removeFirst();
        }
        mLogs.addLast(log);
    }

    @Override
    public int getItemCount() {
        return mLogs == null ? 0 : mLogs.size();
    }

    @Override
    public LogListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogListViewHolder(mLayoutInflater.inflate(R.layout.layout_log_item, parent, false));
    }

    @Override
    public synchronized void onBindViewHolder(LogListViewHolder holder, int position) {
        if (mLogs == null) {
            return;
        }
        if (position < 0 || position >= mLogs.size()) {
            return;
        }
        Log log = mLogs.get(position);
        if (log == null) {
            return;
        }
        // Both resource strings act as format patterns. The first receives the level name, and the
        // second receives the tag text and then the message.
        String type = String.format(mContext.getResources().getString(R.string.text_log_type), log.getType().toString());
        String message = String.format(mContext.getResources().getString(R.string.text_log_message),
                log.getTag().toString(), log.getMessage());
        holder.mTypeView.setText(type);
        holder.mMessageView.setText(message);
        // Both views take the same color for a level. A type not listed here falls to default and
        // keeps whatever color the recycled holder last had.
        switch (log.getType()) {
            case INFO:
                holder.mTypeView.setTextColor(Color.GRAY);
                holder.mMessageView.setTextColor(Color.GRAY);
                break;
            case DEBUG:
                holder.mTypeView.setTextColor(Color.WHITE);
                holder.mMessageView.setTextColor(Color.WHITE);
                break;
            case WARN:
                holder.mTypeView.setTextColor(Color.YELLOW);
                holder.mMessageView.setTextColor(Color.YELLOW);
                break;
            case ERROR:
                holder.mTypeView.setTextColor(Color.RED);
                holder.mMessageView.setTextColor(Color.RED);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the two TextViews found once per inflated row, so rebinding does not repeat
     * findViewById.
     */
    class LogListViewHolder extends RecyclerView.ViewHolder {

        TextView mTypeView;
        TextView mMessageView;

        private LogListViewHolder(View view) {
            super(view);
            mTypeView = (TextView) view.findViewById(R.id.tv_type_log_item);
            mMessageView = (TextView) view.findViewById(R.id.tv_message_log_item);
        }
    }
}
