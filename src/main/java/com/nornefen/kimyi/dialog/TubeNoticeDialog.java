/*
 * Shows a notice with an OK button and a hide-next-time checkbox. Before finishing with result 1,
 * it saves either a counter or a hidden flag to Prefs; the back key finishes with 2.
 */
package com.nornefen.kimyi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.util.Prefs;

public class TubeNoticeDialog extends ResultDialog {
	boolean pending;
	CheckBox hideCheckBox;
	Button okButton;
	int noticeCount;

	public TubeNoticeDialog(Context ctx) {
		super(ctx);
		pending = false;

		setContentView(R.layout.dialog_tube_notice);

		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(clickListener);

		noticeCount = Prefs.getNoticeCount(ctx);
		hideCheckBox = (CheckBox) findViewById(R.id.chkHide);
		// A negative stored count hides the checkbox, and each confirm raises the count by one.
		// Starting from -2, two confirms reach 0, after which the checkbox is shown.
		if (noticeCount < 0) {
			hideCheckBox.setVisibility(View.GONE);
		} else {
			hideCheckBox.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnOK:
					onConfirm();
					break;
				case R.id.btnCancel:
					TubeNoticeDialog.this.finish(2, 0);
					break;
			}
		}
	};

	void onConfirm() {
		if (noticeCount < 0) {
			Prefs.setNoticeCount(getContext(), noticeCount + 1);
		} else {
			// Once the checkbox is shown, the count is left alone and ticking the box stores the
			// hidden flag instead.
			if (hideCheckBox.isChecked())
				Prefs.setNoticeHidden(getContext(), true);
		}
		TubeNoticeDialog.this.finish(1, 0);
	}

	@Override
	public void onBackPressed() {
		TubeNoticeDialog.this.finish(2, 0);
	}
}
