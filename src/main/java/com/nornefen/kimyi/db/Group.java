package com.nornefen.kimyi.db;

/**
 * One group (genre) of links. Only groups with smode 1 are listed in the Genre tab.
 */
public class Group {
	public int id = 0;
	public String title = "";
	public String skey = "";
	public int mtype = 0;
	public int smode = 0;

	public void copyFrom(Group src) {
		id = src.id;
		title = src.title;
		skey = src.skey;
		mtype = src.mtype;
		smode = src.smode;
	}
}
