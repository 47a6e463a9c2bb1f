/*
 * Static factories for the app's dialogs. Each call builds a new dialog from the view package and
 * returns it without showing it, so the caller decides when to show and dismiss it. The first two
 * build the same loading dialog and differ only in the declared return type.
 */
package conn.owner.yi_qizhuang.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import conn.owner.yi_qizhuang.view.ConfirmDialog;
import conn.owner.yi_qizhuang.view.DialogwithItemMenu;
import conn.owner.yi_qizhuang.view.LoadingDialog;

/**
 * Hands out the app's dialogs from the view package.
 */
public class DialogHelp {

    public static Dialog createLoadingDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    /**
     * A wait dialog whose text can be changed with setMessage while it shows.
     */
    public static AlertDialog getWaitDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    /**
     * Both listeners are View click listeners and are passed to the confirm dialog's constructor
     * unchanged.
     */
    public static ConfirmDialog getConfirmDialog(Context context, String title, String msg,
            View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return new ConfirmDialog(context, title, msg, okListener, cancelListener);
    }

    /**
     * The items array and the DialogInterface listener go to the menu dialog as given.
     */
    public static AlertDialog getItemsDialog(Context context, String[] items,
            DialogInterface.OnClickListener listener) {
        return new DialogwithItemMenu(context, items, listener);
    }
}
