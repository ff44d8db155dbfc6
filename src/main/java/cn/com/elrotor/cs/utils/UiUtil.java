package cn.com.elrotor.cs.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class UiUtil {

    /** Builds and shows a list dialog; dlg is unused. */
    public static Dialog buildListDialog(Context ctx, Dialog dlg, String title, CharSequence[] items,
            DialogInterface.OnClickListener l) {
        Dialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setItems(items, l).create();
        dialog.show();
        return dialog;
    }
}
