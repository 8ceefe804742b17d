package app.telveDor;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CommonUtlites {
    /** A dialog without a title showing the given layout. */
    public static Dialog getDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        return dialog;
    }
}
