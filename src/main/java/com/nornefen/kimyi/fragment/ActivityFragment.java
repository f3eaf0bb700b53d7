/*
 * Base fragment that keeps a reference to its hosting MainActivity and gives subclasses empty
 * hooks for favourite and item-change events.
 */
package com.nornefen.kimyi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nornefen.kimyi.activity.MainActivity;

public class ActivityFragment extends Fragment {
	MainActivity activity = null;

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);

		// The host must be a MainActivity; any other context makes this cast throw
		// ClassCastException.
		MainActivity act = (MainActivity) ctx;
		if (act != null)
			activity = act;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		MainActivity act = (MainActivity) getActivity();
		if (act != null)
			activity = act;

		// A clickable root consumes touches, so they do not fall through to views beneath this
		// fragment.
		getView().setClickable(true);
	}

	public MainActivity getMainActivity() {
		MainActivity act = (MainActivity) super.getActivity();
		// Falls back to the cached reference when getActivity returns null, for example after
		// detach.
		return (act == null) ? activity : act;
	}

	public void onItemChecked(int id, boolean bFav) {
	}

	public void onItemChanged(int id) {
	}
}
