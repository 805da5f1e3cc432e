package com.talvano.hcm.wtsoft.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.talvano.hcm.R;

/**
 * One loading dialog (spinner and message) for the whole app: show() replaces any dialog still
 * showing, hide() closes it.
 */
public class NetLoading {
    private static NetLoading instance;
    private Dialog dialog;

    private NetLoading() {
    }

    public static synchronized NetLoading getInstance() {
        if (instance == null) {
            instance = new NetLoading();
        }
        return instance;
    }

    public void show(Context context, String msg) {
        hide();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_net_loading);
        TextView text = (TextView) dialog.findViewById(R.id.net_loading_text);
        text.setText(msg);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Stays until hide(): the upload it covers always ends in a callback that hides it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // The activity may already be gone.
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
