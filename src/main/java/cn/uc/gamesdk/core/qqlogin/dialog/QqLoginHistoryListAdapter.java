/*
 * Supplies rows to the login history list. Each row is a map keyed by the KEY_* constants, copied
 * into a new QqLoginHistoryItemView whenever a row is drawn. Every item view gets the shared
 * callback, through which deletion requests reach the controller. Rows are looked up by position
 * in the items list, because getItem and getItemId return nothing useful.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;
import java.util.Map;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;

public class QqLoginHistoryListAdapter extends BaseAdapter implements ListAdapter {
    private static final String TAG = "QqLoginHistoryListAdapter";

    /**
     * These constants are used both as row-map keys and as the value ids passed to the item view's
     * setValue.
     */
    public final static int KEY_NAME = 1;
    public final static int KEY_DISPLAY = 2;
    public final static int KEY_SELECTED = 3;
    public final static int KEY_ACCOUNT = 4;

    private Context context;
    private List<Map<Integer, Object>> items;
    private int keys[];
    private Callback<Integer> callback = null;

    public QqLoginHistoryListAdapter(Context context, List<Map<Integer, Object>> items, int[] keys,
                                     Callback<Integer> callback) {
        this.context = context;
        this.items = items;
        this.keys = keys;
        this.callback = callback;
    }

    /**
     * Does not notify the list. updateItems does.
     */
    public void setItems(List<Map<Integer, Object>> items) {
        this.items = items;
    }

    public void updateItems(List<Map<Integer, Object>> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created on every call, and convertView is never reused.
        QqLoginHistoryItemView itemView = new QqLoginHistoryItemView(context, position);
        itemView.setCallback(callback);
        try {
            Map<Integer, Object> item = items.get(position);
            // Copies keys[0] up to keys[size-1], so the map's size must not exceed keys.length. If
            // it does, the resulting exception is logged and a partly filled view is returned.
            for (int i = 0; i < item.size(); i++) {
                itemView.setValue(keys[i], item.get(keys[i]));
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getView", e.toString());
        }
        return itemView;
    }
}
