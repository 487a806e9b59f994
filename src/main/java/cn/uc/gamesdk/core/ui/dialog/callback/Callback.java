package cn.uc.gamesdk.core.ui.dialog.callback;

/**
 * 对话框与界面之间传递事件的回调
 *
 * @param <T> 事件（动作）的类型
 */
public interface Callback<T> {

    /**
     * @param action 事件
     * @param data   随事件传递的数据，可为 null
     */
    void onEvent(T action, Object data);
}
