/*
 * Defaults for the pages that slide over the tabs: they slide in from the right, have no title
 * resource, and pass favorite and selection changes to setFavorite and notifyItemChanged, which do
 * nothing unless a page overrides them.
 */
package com.nornefen.kimyi.fragment;

import com.nornefen.kimyi.activity.MainActivity;
import com.nornefen.kimyi.util.AppConfig2;

/**
 * A page that MainActivity slides over the tabs (genre, search, settings).
 */
public class BasePopupFragment extends ActivityFragment {

	public MainActivity mainActivity() {
		return getMainActivity();
	}

	public int getSlideDirection() {
		return AppConfig2.SLIDE_RIGHT;
	}

	public int getTitleResId() {
		return 0;
	}

	public void updateFavorite(int id, boolean fav) {
		setFavorite(id, fav);
	}

	public void setSelectedId(int id) {
		notifyItemChanged(id);
	}

	public void setFavorite(int id, boolean fav) {
	}

	public void notifyItemChanged(int id) {
	}
}
