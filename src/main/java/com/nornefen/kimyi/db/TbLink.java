package com.nornefen.kimyi.db;

import android.os.Parcel;

/**
 * One link of the list. ptype 99 is an ad link opened by its URL, 98 a special row. genre is the
 * title of the link's group and is never null. lowerTitle is the lowercase title that search
 * matches, no is the 1-based place that renumberOrder gives, and score orders the stored list.
 */
public class TbLink {
	public int id = 0;
	public int linkId = 0;
	public int grp = 0;
	public int ptype = 0;
	public int mtype = 0;
	public int stype = 0;
	public int score = 0;
	public int min = 0;
	public int max = 0;
	public int cmode = 0;
	public int no = 0;
	public String icon = "";
	public String title = "";
	public String lowerTitle = "";
	public String link = "";
	public String time = "";
	public String genre = "";
	public boolean selected = false;
	public boolean favorite = false;

	public TbLink() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public TbLink(Parcel in) {
		id = in.readInt();
		linkId = in.readInt();
		grp = in.readInt();
		ptype = in.readInt();
		mtype = in.readInt();
		stype = in.readInt();
		score = in.readInt();
		min = in.readInt();
		max = in.readInt();
		cmode = in.readInt();
		no = in.readInt();
		icon = in.readString();
		title = in.readString();
		lowerTitle = in.readString();
		link = in.readString();
		time = in.readString();
		genre = in.readString();
		selected = in.readInt() == 1;
		favorite = in.readInt() == 1;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(linkId);
		dest.writeInt(grp);
		dest.writeInt(ptype);
		dest.writeInt(mtype);
		dest.writeInt(stype);
		dest.writeInt(score);
		dest.writeInt(min);
		dest.writeInt(max);
		dest.writeInt(cmode);
		dest.writeInt(no);
		dest.writeString(icon);
		dest.writeString(title);
		dest.writeString(lowerTitle);
		dest.writeString(link);
		dest.writeString(time);
		dest.writeString(genre);
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(favorite ? 1 : 0);
	}

	public void copyFrom(TbLink src) {
		id = src.id;
		linkId = src.linkId;
		grp = src.grp;
		ptype = src.ptype;
		mtype = src.mtype;
		stype = src.stype;
		score = src.score;
		min = src.min;
		max = src.max;
		cmode = src.cmode;
		no = src.no;
		icon = src.icon;
		title = src.title;
		lowerTitle = src.lowerTitle;
		link = src.link;
		time = src.time;
		genre = src.genre;
		selected = src.selected;
		favorite = src.favorite;
	}
}
