/*
 * Shows an exit confirmation that may carry a native ad, and reports the user's choice through
 * ResultDialog.finish. If ads are disabled or no ad id is stored, the constructor shows the OK and
 * Cancel buttons at once. Otherwise it starts an ad load and shows a wait layout with the buttons
 * hidden, and onAdsReady ends that wait. canExit stays false until the buttons are shown, and it
 * gates both the back key and the reporting of image taps.
 */
package com.nornefen.kimyi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.ads.NativeAdLoader;
import com.nornefen.kimyi.util.AppPrefs;

public class ExitDialog extends ResultDialog implements NativeAdLoader.OnAdLoadedListener {
	Button okButton, cancelButton;
	LinearLayout waitLayout, contentLayout, adLayout, buttonLayout;
	TextView messageView;
	boolean adRequested = false;
	NativeAdLoader adLoader;
	/**
	 * Set true at the same moment the buttons become visible; while it is false, back presses and
	 * image taps do nothing.
	 */
	boolean canExit = false;

	public ExitDialog(Context ctx) {
		super(ctx);
		setContentView(R.layout.dialog_exit);
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(clickListener);
		okButton.setVisibility(View.GONE);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(clickListener);
		cancelButton.setVisibility(View.GONE);
		waitLayout = (LinearLayout) findViewById(R.id.liWait);
		contentLayout = (LinearLayout) findViewById(R.id.liContent);
		adLayout = (LinearLayout) findViewById(R.id.liAd);
		buttonLayout = (LinearLayout) findViewById(R.id.liButton);
		setCancelable(false);

		messageView = (TextView) findViewById(R.id.tvExitMsg);
		messageView.setVisibility(View.GONE);
		findViewById(R.id.ivImage).setOnClickListener(clickListener);

		String adsId = AppPrefs.getAdsId(ctx);
		int disable = AppPrefs.getAdsDisabled(ctx);
		// A disabled flag of 1 or an empty ad id skips the ad entirely, so the dialog is usable
		// immediately and no loader is created.
		if (disable == 1 || adsId.isEmpty()) {
			waitLayout.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			canExit = true;
			messageView.setVisibility(View.VISIBLE);
			adLayout.setVisibility(View.GONE);
		} else {
			adLoader = new NativeAdLoader(ctx, "B1012", adsId);
			adLoader.bindViews(adLayout, R.id.ivImage, 0, 0);
			adLoader.setListener(this);
			adLoader.load();
			waitLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Result 1 confirms the exit and 2 stays in the app; the extra value is always 0
				// here.
				case R.id.btnOK: ExitDialog.this.finish(1, 0); break;
				case R.id.btnCancel: ExitDialog.this.finish(2, 0); break;
				case R.id.ivImage:
					refreshAd();
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Once allowed, the inherited handler finishes the dialog with result 2, the same as
		// Cancel.
		if (!canExit)
			return;
		super.onBackPressed();
	}

	/**
	 * Image taps are forwarded to the ad loader as a click, together with the stored ad id, only
	 * after the dialog can exit.
	 */
	void refreshAd() {
		if (!canExit)
			return;
		adLoader.reportClick(getContext(), AppPrefs.getAdsId(getContext()));
	}

	@Override
	public void onAdsReady(boolean vis, NativeAdLoader loader) {
		waitLayout.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		canExit = true;

		// When the loader reports nothing to show, the text message replaces the ad area;
		// otherwise the ad layout bound in the constructor stays visible.
		if (!vis) {
			messageView.setVisibility(View.VISIBLE);
			adLayout.setVisibility(View.GONE);
		}
	}
}
