/*
 * Shows an AlertDialog listing a player's login history and reports the outcome through one
 * callback. show() turns each HistoryRecord into a row map with a display name, a UC label, a
 * selected flag and the record itself, then hands the rows to QqLoginHistoryListAdapter. Clicking
 * a row reports RESULT_SELECT with that row's record. Deleting a row goes through a confirmation
 * dialog and then refreshList. The callback receives op 1 for a choice, op 4 with null when no
 * records are left, and op 5 with the first record when two to four remain.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.user.CurrentUser;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 玩家登录历史记录选择控制器。<br>
 */

@SuppressLint("UseSparseArrays")
public class QqLoginHistoryDialogCtrl {
    private static final String TAG = "QqLoginHistoryListDialogCtrl";

    public static final int RESULT_SELECT = 1;

    /**
     * Used to replace the list's vertical scrollbar thumb through reflection in show().
     */
    private static final String SCROLL_IMAGE = "scroll.9.png";
    private static final String DIALOG_BG_IMAGE = "dialog_bg.9.png";


    private AlertDialog.Builder builder;
    private Activity activity = null;
    private Callback<Integer> callback = null;

    ImageView imageView;

    public QqLoginHistoryDialogCtrl(Activity activity, Callback<Integer> callback) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
        this.callback = callback;
    }

    public AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    /**
     * Must be set before show(), and must hold the same records in the same order as the list
     * rows.
     */
    private List<HistoryRecord> accounts;

    public void setAccounts(ArrayList<HistoryRecord> accounts) {
        this.accounts = accounts;
    }

    private AlertDialog dialog = null;
    private LinearLayout container = null;
    private ListView listView = null;
    private QqLoginHistoryListAdapter adapter = null;
    /**
     * 0 means the dialog was dismissed without a choice, in which case the dismiss listener
     * reports the first account.
     */
    private int result = 0;
    /**
     * True from dialog.show() until the dismiss listener runs.
     */
    public boolean showing = false;

    /**
     * Passed to setMargins without scaling, so these values are pixels.
     */
    private int marginLeft = 25;
    private int marginRight = 25;
    private int marginTop = 30;
    private int marginBottom = 30;

    /**
     * With more rows than this, the list height is capped at this many item heights.
     */
    private int maxVisibleItems = 5;

    private void refreshList() {
        // When two to four records remain, this resizes the list, reports op 5 with the first
        // record and dismisses. result is still 0 here, so the dismiss listener then also reports
        // RESULT_SELECT with that same record.
        if (this.accounts.size() > 1 && this.accounts.size() < maxVisibleItems) {
            // 列表高度自适应列表项目高度
            int height = ResolutionUtil.scaleToScreen(QqLoginHistoryItemView.ITEM_HEIGHT)
                    * accounts.size();
            LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 17.0F);
            listLp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            container.removeAllViews();
            container.addView(listView, listLp);
            container.invalidate();
            dialog.setContentView(container);
            this.callback.onEvent(5, this.accounts.get(0));
            dialog.dismiss();
        }

        // Setting result first stops the dismiss listener from calling accounts.get(0) on an empty
        // list.
        if (this.accounts.size() <= 0) {
            result = RESULT_SELECT;
            callback.onEvent(4, null);
            dialog.dismiss();
        }
    }

    /**
     * selectedUid is compared with each record's UC id in string form to mark the matching row as
     * selected. showDefault passes "".
     */
    public void show(String selectedUid) {
        this.result = 0;
        // Each call creates a new dialog from the same builder.
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                showing = false;
                switch (result) {
                    case 0:
                        callback.onEvent(RESULT_SELECT,
                                accounts.get(0));
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(DrawableLoader.load(activity, DIALOG_BG_IMAGE));

        dialog.show();
        showing = true;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is set, scaled from 400 design units.
        lp.width = ResolutionUtil.scaleToScreen(400);
        lp.flags = 0;

        window.setAttributes(lp);

        listView = new ListView(activity);

        List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();
        int[] keys = {QqLoginHistoryListAdapter.KEY_NAME, QqLoginHistoryListAdapter.KEY_DISPLAY, QqLoginHistoryListAdapter.KEY_SELECTED, QqLoginHistoryListAdapter.KEY_ACCOUNT};
        HistoryRecord record;
        String name;
        String uid;
        String uname;
        for (Iterator<HistoryRecord> it = accounts.iterator(); it.hasNext(); ) {
            record = it.next();
            name = record.getName();
            uname = record.getUcName();
            uid = "" + record.getUcId();
            // The display name falls back from the player name to the nickname and then to "玩家".
            if (StringUtils.isBlank(name)) {
                // 玩家名为空，改用昵称
                name = record.getNickname();
                if (StringUtils.isBlank(name)) {
                    name = "玩家";
                }
            }
            if (StringUtils.isEmpty(uname)) {
                // UC用户名为空
                // UC ID为"0"是说明只有QQ登录信息
                if (uid.equals("0")) {
                    uname = "未设置UC用户名";
                } else {
                    uname = "未设置UC用户名(" + uid + ")";
                }
            } else {
                // UC用户名不为空则显示UC用户名：xxxxx
                uname = "UC用户名：" + uname;
            }

            // Each row has exactly four entries, keyed by the same keys array in the same order.
            // The adapter relies on this when it copies values by index.
            Map<Integer, Object> item = new HashMap<Integer, Object>();
            item.put(keys[0], name);
            item.put(keys[1], uname);
            if (selectedUid != null && selectedUid.equals(uid)) {
                item.put(keys[2], true);
            } else {
                item.put(keys[2], false);
            }
            item.put(keys[3], record);
            rows.add(item);
        }

        adapter = new QqLoginHistoryListAdapter(activity, rows,
                keys, new Callback<Integer>() {
            @Override
            public void onEvent(Integer op, Object innerObj) {
                AlertDialog confirmDialog;
                switch (op) {
                    case 1:
                        // 删除列表项，innerObj为列表位置
                        final int position = (Integer) innerObj;
                        confirmDialog = new AlertDialog.Builder(activity)
                                .setMessage(
                                        String.format("确定要删除账号%s?",
                                                (String) rows.get(position).get(QqLoginHistoryListAdapter.KEY_NAME)))
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.debug(TAG, "DeleteListItem",
                                                "delete " + position);
                                        HistoryRecord record = (HistoryRecord)
                                                rows.get(position).get(keys[3]);
                                        // Records of source SDK_PREFERENCE clear the locally
                                        // stored user. All other records are removed from both the
                                        // repository's accounts and its history.
                                        if (record.getSource() == HistoryRecord.AccountSource.SDK_PREFERENCE) {
                                            // 清理本地玩家
                                            CurrentUser.clearLocal();
                                        } else {
                                            AccountRepository.getInstance()
                                                    .removeAccount(record);
                                            AccountRepository.getInstance().removeHistory(record);
                                        }
                                        // rows and accounts are removed at the same position,
                                        // which keeps the two lists aligned.
                                        rows.remove(position);
                                        accounts.remove(position);
                                        adapter.notifyDataSetChanged();
                                        refreshList();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        confirmDialog.show();
                        break;
                    default:
                }
            }
        }
        );


        // 反射获取列表的ScrollBar，并修改背景为9图
        try {
            // Walks the private View fields mScrollCache, then scrollBar, then mVerticalThumb to
            // swap the thumb drawable. Any failure, such as a missing field or a null cache, is
            // caught and logged, and the default scrollbar remains.
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object scrollCache = scrollCacheField.get(listView);
            Field scrollBarField = scrollCacheField.getType().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(scrollCache);

            Field thumbField = scrollBarField.getType().getDeclaredField("mVerticalThumb");
            thumbField.setAccessible(true);

            thumbField.set(scrollBar, DrawableLoader.load(activity, SCROLL_IMAGE));
        } catch (Exception e) {
            Logger.error(TAG, "show", "替换对话框滚动条出错");
        }

        listView.setAdapter(adapter);
        listView.cancelLongPress();
        // A cache color hint of 0 turns off the list's solid-color scroll cache.
        listView.setCacheColorHint(0);
        listView.setSmoothScrollbarEnabled(true);

        listView.setBackgroundColor(Color.WHITE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Set before dismiss() so the dismiss listener does not also report the first
                // account. The chosen record is reported after the dialog closes.
                result = RESULT_SELECT;
                dialog.dismiss();
                callback.onEvent(RESULT_SELECT,
                        rows.get(position).get(QqLoginHistoryListAdapter.KEY_ACCOUNT));
            }
        });

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // 添加列表到container
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // For example, 7 rows fix the height at 5 item heights. Five rows or fewer wrap their
        // content.
        if (rows.size() > maxVisibleItems) {
            // 列表高度固定为显示5个列表项目高度
            height = ResolutionUtil.scaleToScreen(QqLoginHistoryItemView.ITEM_HEIGHT) * maxVisibleItems;
        }
        LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 17.0F);
        listLp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        container.addView(listView, listLp);

        dialog.setContentView(container);
    }

    /**
     * Returns null until show() has run.
     */
    public View getContentView() {
        return container;
    }

    public void showDefault() {
        this.show("");
    }
}
