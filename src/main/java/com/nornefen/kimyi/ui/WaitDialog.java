/*
 * While active, shows a modal wait dialog with a spinning icon, and removes it when inactive.
 * onActive builds and shows the dialog only while the dialog field is null. onInactive cancels the
 * spin, dismisses the dialog and clears the fields, so the next onActive builds a fresh one.
 * Exceptions in either step are swallowed.
 */
package com.nornefen.kimyi.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.xwlib.ResourceHolder;

public class WaitDialog extends ResourceHolder {
    Dialog dialog;
    ImageView loadingIcon;
    Animation spinAnimation;

    @Override
    protected void onActive(Context context) {
        if (this.dialog != null) return;
        try {
            // Back presses go to the listener's onCancel when one is set. Otherwise Dialog's
            // default runs, and that does nothing here because the dialog is not cancelable.
            this.dialog = new Dialog(context, R.style.WaitDialogTheme){
                @Override
                public void onBackPressed() {
                    if (listener != null)
                        listener.onCancel();
                    else
                        super.onBackPressed();
                }
            };
            this.dialog.setContentView(R.layout.dialog_wait);
            this.dialog.setCancelable(false);
            // The status bar colour is applied only on API 21 and up, where
            // Window.setStatusBarColor exists.
            if (Build.VERSION.SDK_INT >= 21) {
                this.dialog.getWindow().addFlags(Integer.MIN_VALUE);
                this.dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
            this.loadingIcon = (ImageView)this.dialog.findViewById(R.id.ivLoading);
            this.dialog.show();
            this.spinAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
            // -1 is Animation.INFINITE, so the spin repeats until onInactive cancels it.
            this.spinAnimation.setRepeatCount(-1);
            this.loadingIcon.startAnimation(this.spinAnimation);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onInactive() {
        if (this.dialog == null) return;
        try {
            this.spinAnimation.cancel();
            this.dialog.dismiss();
        } catch (Exception e) { }
        // Both fields are cleared even if dismissing throws, so a later onActive can show the
        // dialog again.
        this.spinAnimation = null;
        this.dialog = null;
    }
}
