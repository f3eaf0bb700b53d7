/*
 * Asks for a review with four buttons. Each button closes the dialog through finish with its own
 * result code: 1 for OK, 11 for review, 12 for no thanks and 2 for close. The back key, inherited
 * from ResultDialog, also gives 2.
 */
package com.nornefen.kimyi.dialog;

import android.content.Context;
import android.view.View;

import com.nornefen.kimyi.R;

/**
 *  결과 처리하는 종료형다이알로그
 */

public class ReviewDialog extends ResultDialog {
    public ReviewDialog(Context ctx) {
        super(ctx);
        setContentView(R.layout.dialog_review);
        findViewById(R.id.btnOK).setOnClickListener(clickListener);
        findViewById(R.id.btnReview).setOnClickListener(clickListener);
        findViewById(R.id.btnNoThank).setOnClickListener(clickListener);
        findViewById(R.id.btnClose).setOnClickListener(clickListener);

        // Not cancelable, so every way out goes through finish and reaches the listener with a
        // code.
        this.setCancelable(false);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK: ReviewDialog.this.finish(1, 0); break;
                case R.id.btnNoThank: ReviewDialog.this.finish(12, 0); break;
                case R.id.btnReview: ReviewDialog.this.finish(11, 0); break;
                case R.id.btnClose: ReviewDialog.this.finish(2, 0); break;
            }
        }
    };
}
