/*
 * A list of Group entries that looks up a title by id, or returns an empty string.
 */
package com.nornefen.kimyi.db;

import java.util.ArrayList;

public class IdTitleList extends ArrayList<Group> {
	public String getTitle(int lid) {
		// Linear scan that returns the first match, so a duplicate id yields the earliest entry's
		// title.
		for ( int i = 0; i < this.size(); i++) {
			Group il = this.get(i);
			if (il.id == lid) return il.title;
		}
		return "";
	}
}
