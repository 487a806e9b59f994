/*
 * Shows a dialog listing saved logins, read from either the account-history store or the local
 * game store depending on mode. show builds two parallel lists in the same order: dataList holds
 * the adapter's row maps and finalList holds the matching records, so a row index identifies the
 * record in both. Tapping a row reports that record to the callback with ACTION_SELECT and
 * dismisses the dialog. The adapter's delete action asks for confirmation, then removeEntry
 * deletes the record from its store and from both lists, reporting event 2 when no rows remain and
 * event 3 when the removed id equals GlobalVars.defaultUcid.
 */
package cn.uc.gamesdk.core.login.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.account.dao.AccountHistoryDao;
import cn.uc.gamesdk.core.account.dao.GameDao;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.qqlogin.dialog.QqLoginHistoryItemView;
import cn.uc.gamesdk.core.qqlogin.dialog.QqLoginHistoryListAdapter;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses lint's advice to use SparseArray for the Integer-keyed row maps.
 */
@SuppressLint("UseSparseArrays")
public class LoginHistoryDialog {        
    private static final String TAG = "LoginHistoryDialog";
    /**
     * Pixel margins around the list, applied in show and applied again by removeEntry.
     */
    private int marginLeft = 25;
    private int marginRight = 25;
    private int marginTop = 30;
    private int marginBottom = 30;
    /**
     * Above this many records, show gives the list a fixed height of this many rows and it
     * scrolls.
     */
    private int maxVisibleItems = 5;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog = null;
    private Context context;
    private LinearLayout container = null;
    private ListView listView = null;
    private QqLoginHistoryListAdapter adapter = null;
    /**
     * Receives ACTION_SELECT with the chosen record, 2 with the remaining count when the list
     * empties, and 3 with null when the default ucid's record is deleted.
     */
    private Callback<Integer> callback;

    public static final int ACTION_SELECT = 1;
    public static final int MODE_UCID = 0; 
    public static final int MODE_ACCOUNT = 1; 
    /**
     * Selects both the store that is read and deleted from and the record type cast in
     * removeEntry.
     */
    private int mode = MODE_UCID;

    /**
     * Set by show and cleared by the dismiss listener.
     */
    public boolean showing = false;
    private static final String DIALOG_BG_IMAGE = "dialog_bg.9.png";
    private static final String SCROLL_BAR_IMAGE = "scroll.9.png";

    public LoginHistoryDialog (Context context, int mode, Callback<Integer> callback) {
        this (context, callback);

        // Set after the delegated constructor, which leaves mode at MODE_UCID.
        this.mode = mode;
    }

    public LoginHistoryDialog(Context context, Callback<Integer> callback) {
        this.context = context;
        // Created once; each show call builds a new dialog from it, so settings made through
        // getBuilder apply to every later show.
        dialogBuilder = new AlertDialog.Builder (context);
        this.callback = callback;
    }

    /**
     * Remove the clicked item
     * @param dataList rows shown by the adapter
     * @param which index of the row to remove
     * @param finalList records backing the rows
     */
    private void removeEntry (List<Map<Integer, Object>> dataList, int which, List<Object> finalList) {
        // Key 1 holds the record id (mapKeys[0] in show).
        Map<Integer, Object> data = dataList.get (which);
        Object obj = data.get (QqLoginHistoryListAdapter.KEY_NAME);
        // This id string is the key handed to the store delete.
        String key = obj.toString();

        // deleteRecord performs the store deletion and reports whether anything was removed.
        // When nothing was, the row stays and no event fires.
        if (!deleteRecord (key))
        {
            return;
        }

        // The same index is removed from both lists so they stay parallel, which the item click
        // handler relies on.
        dataList.remove (which);
        String ucid = "";
        // The cast matches the record type that show put into finalList for this mode.
        if (this.mode == MODE_ACCOUNT)
        {
            ucid = ((AccountRecord)finalList.remove(which)).getId ();		            	
        }
        else
        {
            ucid = ((GameRecord)finalList.remove(which)).getId ();
        }

        this.adapter.setItems (dataList);
        this.adapter.notifyDataSetChanged();            

        // When no rows remain, event 2 is sent with count 0 and the dialog is dismissed.
        if (dataList.size () <= 0)
        {
            this.callback.onEvent (2, dataList.size ());
            dialog.dismiss();
        }
        else if (dataList.size () < 5)
        {
            // Below five rows the list drops the fixed height it may have received in show and
            // wraps its content. Going from 6 rows to 5 keeps the fixed height; going from 5 to 4
            // switches to wrap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lp.setMargins (this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
            container.updateViewLayout (listView, lp);
        }

        // Runs after any dismiss above, comparing the removed record's id with the global default.
        if (ucid.equals (GlobalVars.defaultUcid))
        {
            this.callback.onEvent (3, null);
        }
    }

    private boolean deleteRecord (String value) {
        boolean result = false;
        // Routes to the store matching the mode.
        if (this.mode == MODE_ACCOUNT) {
            result = deleteFromAccountStore (value);
        } else {
            result = deleteFromLocalStore (value);
        }

        return result;
    }

    private boolean deleteFromLocalStore (String ucid) {
        boolean deleted = false;

        GameDao gDao = AccountRepository.gameDao ();
        GameRecord record = new GameRecord ();
        record.setId (ucid);
        // The game row is deleted first; removeByUsername then runs whatever the game delete
        // returned.
        int gameRows = gDao.delete (record);

        // Reports success when either the base record or at least one game row was removed.
        deleted = (AccountRepository.baseDao ().removeByUsername (ucid)) || (gameRows > 0);

        return deleted;
    }

    private ArrayList<GameRecord> getLocalUsers () {
        GameDao gDao = AccountRepository.gameDao ();
        return gDao.listAllGames ();
    }

    private boolean deleteFromAccountStore (String account) {
        boolean deleted = false;

        AccountHistoryDao ah = AccountRepository.accountDao ();
        AccountRecord record = new AccountRecord ();
        record.setId (account);
        int result = ah.delete (record);
        // True only when the history store reports at least one deleted row.
        deleted = (result > 0);

        return deleted;
    }

    private ArrayList<AccountRecord> getAccountList () {
        AccountHistoryDao ah = AccountRepository.accountDao ();
        ArrayList<AccountRecord> accountList = ah.listRecent ();
        return accountList;
    }

    /**
     * Callers can configure the builder before show, which creates the dialog from it.
     */
    public AlertDialog.Builder getBuilder() {
        return this.dialogBuilder;
    }

    /**
     * Builds a fresh dialog on each call; a row whose id equals ucid is marked selected.
     */
    public void show (String ucid) {
        dialog = dialogBuilder.create();
        // Clears showing on any dismissal, whether by touching outside, picking a row or removing
        // the last one.
        dialog.setOnDismissListener (new DialogInterface.OnDismissListener () {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
            }
        });
        dialog.setCanceledOnTouchOutside (true);
        // The background is set before show, using the 9-patch dialog image.
        dialog.getWindow().setBackgroundDrawable (DrawableLoader.loadDrawable(context, DIALOG_BG_IMAGE));
        dialog.show();
        showing = true;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 460 scaled to the screen, applied after show through the window's attributes.
        lp.width = ResolutionUtil.scaleToScreen (460);
        // Clearing the flags removes every window flag the dialog's window had.
        lp.flags = 0;
        window.setAttributes (lp);

        listView = new ListView (context);

        List<Map<Integer, Object>> dataList = new ArrayList<Map<Integer, Object>>();

        // Keys in order: record id, display detail, selected flag.
        int[] mapKeys = {QqLoginHistoryListAdapter.KEY_NAME, QqLoginHistoryListAdapter.KEY_DISPLAY, QqLoginHistoryListAdapter.KEY_SELECTED};
        final List<Object> finalList = new ArrayList<Object> ();
        if (this.mode == MODE_ACCOUNT) {
            for (AccountRecord account : getAccountList ()) {				
                Map<Integer, Object> entry = new HashMap<Integer, Object> ();

                String key = account.getId ();
                // Records with an empty id or an id containing '#' are skipped in both lists, so
                // their indexes stay aligned.
                if (StringUtils.hasText (key) && !key.contains("#"))
                {
                    finalList.add (account);
                    entry.put (mapKeys[0], account.getId ());
                    entry.put (mapKeys[1], account.getDetail ());
                    if ((ucid!=null) && ucid.equals (key))
                        entry.put (mapKeys[2], true);
                    else
                        entry.put (mapKeys[2], false);	
                    dataList.add (entry);
                }
            }
        }
        else {
            for (GameRecord gr : getLocalUsers ()) {				
                Map<Integer, Object> entry = new HashMap<Integer, Object> ();

                String key = gr.getId ();
                if (StringUtils.hasText (key) && !key.contains("#"))
                {
                    finalList.add (gr);
                    entry.put (mapKeys[0], gr.getId ());
                    entry.put (mapKeys[1], gr.getDetail ());
                    if ((ucid!=null) && ucid.equals (key))
                        entry.put (mapKeys[2], true);
                    else
                        entry.put (mapKeys[2], false);	
                    dataList.add (entry);
                }
            }
        }

        // The adapter shares dataList, so removeEntry's edits show up after notifyDataSetChanged.
        this.adapter = new QqLoginHistoryListAdapter(context,
                dataList, 
                mapKeys,
                new Callback<Integer>()
                {
                    @Override
                    public void onEvent (Integer action, Object o)
                    {
                        // Only action 1, a delete request carrying a row index, is handled; other
                        // actions are ignored.
                        switch (action.intValue ())
                        {							
                            case 1:
                            {
                                final int which = (Integer) o;
                                AlertDialog.Builder builder = new AlertDialog.Builder (context);
                                // The confirmation message shows the row's id.
                                builder.setMessage (String.format ("确定要删除账号%s?", (String) dataList.get (which).get (QqLoginHistoryListAdapter.KEY_NAME)));
                                // With cancelable set to false, the back key cannot close the
                                // confirmation; the user must pick a button.
                                builder.setCancelable (false);
                                builder.setPositiveButton ("确定", new DialogInterface.OnClickListener ()
                                {
                                    public void onClick (DialogInterface dialog, int id)
                                    {
                                        removeEntry (dataList, which, finalList);                                        
                                    }
                                }).setNegativeButton ("取消", new DialogInterface.OnClickListener ()
                                {
                                    public void onClick (DialogInterface dialog, int id)
                                    {
                                        dialog.cancel ();
                                    }
                                });
                                builder.create ().show ();						
                                break;
                            }
                        }

                    }						
                });

        try
        {   //change the scrollbar style
            // Reaches the ListView's vertical scrollbar thumb through private View fields to swap
            // in the custom scroll image.
            Field scrollCache = View.class.getDeclaredField ("mScrollCache");
            scrollCache.setAccessible (true);
            Object ScrollabilityCache = scrollCache.get (this.listView);
            Field scrollBar = scrollCache.getType ().getDeclaredField ("scrollBar");
            scrollBar.setAccessible (true);
            Object ScrollBar = scrollBar.get (ScrollabilityCache);
            Field vs = scrollBar.getType ().getDeclaredField ("mVerticalThumb");
            vs.setAccessible (true);
            vs.set (ScrollBar, DrawableLoader.loadDrawable(context, SCROLL_BAR_IMAGE));
        }
        catch (Exception ex)
        {
            // Any failure along the reflection path is logged and the default thumb stays.
            Logger.warn (TAG, "show", "替换对话框滚动条出错");
        }

        listView.setAdapter (adapter);        
        listView.cancelLongPress ();
        // A transparent cache hint keeps the list from drawing a solid colour behind rows while it
        // scrolls.
        listView.setCacheColorHint (Color.TRANSPARENT);
        listView.setSmoothScrollbarEnabled (true);
        listView.setBackgroundColor (Color.WHITE);

        listView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent,
                    View view, int position, long id) {
                // position indexes finalList directly, which is why it must stay parallel to the
                // adapter's rows.
                callback.onEvent (ACTION_SELECT, finalList.get (position));
                dialog.dismiss();
            }
        });

        container = new LinearLayout (context);

        int height = 0;
        // More records than the cap give a fixed height of the cap times the scaled item height:
        // with an item scaled to 80 px, 5 rows make 400 px and the rest scroll.
        if (finalList.size () > this.maxVisibleItems) {
            height = ResolutionUtil.scaleToScreen (QqLoginHistoryItemView.ITEM_HEIGHT) * this.maxVisibleItems;
        } else {
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams (
                LinearLayout.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER);
        listParams.setMargins (this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
        container.addView (listView, listParams);

        // Replaces the dialog's content with the list container after it is shown.
        dialog.setContentView (container);
    }

    /**
     * Null until show has run.
     */
    public View getContainer () {
        return this.container;
    }

    public void showDefault () {
        // Shows the list with an empty ucid instead of a specific one to mark.
        show ("");        
    }    
}
