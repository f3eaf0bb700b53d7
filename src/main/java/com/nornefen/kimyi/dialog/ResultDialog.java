/*
 * Base for full-screen dialogs that close with an integer result and an extra value, delivered to
 * an optional ResultListener. Subclasses call finish from their buttons, and the back key finishes
 * with result 2.
 */
package com.nornefen.kimyi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.nornefen.kimyi.R;

/**
 *  결과 처리하는 종료형다이알로그
 */

public class ResultDialog extends Dialog {
    public interface ResultListener {
        void onResult(ResultDialog dlg, int result, int extra);
    }

    protected ResultListener listener = null;
    protected boolean finished = false;

    public ResultDialog(Context ctx) {
        super(ctx, R.style.FullScreenDialogTheme);
        // The system-bar flag and status bar colour need API level 21 or higher.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ctx.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onBackPressed() {
        finish(2, 0);
    }

    public void finish(int result, int extra) {
        // The finished flag makes repeated calls, such as a double tap, dismiss and notify only
        // once.
        if (finished)
            return;
        finished = true;

        dismiss();
        if (listener != null)
            listener.onResult(ResultDialog.this, result, extra);
    }

    public void setListener(ResultListener l) {
        this.listener = l;
    }
}
