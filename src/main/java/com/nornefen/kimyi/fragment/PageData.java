package com.nornefen.kimyi.fragment;

import android.os.Bundle;

/**
 * A tab page of MainActivity. refresh() loads the page's list once the activity's lists are
 * filled; a refresh that comes before the page's view exists is kept until the view is there.
 */
public class PageData extends ActivityFragment {
	boolean refreshPending = false;

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		if (refreshPending)
			loadData();
	}

	public void refresh() {
		if (getView() == null) {
			refreshPending = true;
			return;
		}
		loadData();
	}

	protected void loadData() {
		refreshPending = false;
	}

	public void updateFavorite(int id, boolean fav) {
		onItemChecked(id, fav);
	}

	public void setSelectedId(int id) {
		onItemChanged(id);
	}
}
