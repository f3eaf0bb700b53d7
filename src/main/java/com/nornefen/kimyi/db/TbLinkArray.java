/*
 * A list of TbLink that can be passed through a Parcel, with lookups by link id, renumbering, two
 * sort orders and moving special links to the front. A Parcel holds the count followed by each
 * TbLink in order, and the Parcel constructor reads back that same layout. findById scans linearly
 * and works in any order. findByIdSorted uses a recursive binary search that is only correct when
 * ids are ascending, as sortById leaves them.
 */
package com.nornefen.kimyi.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TbLinkArray extends ArrayList<TbLink> implements Parcelable {
	
	public	TbLinkArray() {
		
	}
	
	public TbLinkArray(Parcel in) {
		
		readFromParcel(in);
	}
	
	/// 유효 인덱스 여부 있는지의 여부 .. 
	boolean		isValidIndex(int pos) {
		if (pos < 0 || pos >= this.size()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sets no to the 1-based position, so after sorting the element at index 0 gets 1 and the last
	 * gets size().
	 */
	public void	renumberOrder() {
		for (int i=0; i<size(); i++) {
			TbLink temp = get(i);
			temp.no = i + 1;
		}
	}
	
	public TbLink findById(int linkId) {
		int pos = indexOfId(linkId);
		if (pos < 0) {
			return null;
		}
		return get(pos);
	}
	
	/**
	 * Searches the inclusive range [l, h]. Ranges of three or more split at the midpoint, while
	 * ranges of one or two are checked directly. Example: ids 10, 20, 30, 40 searched for 40 gives
	 * m=1 (id 20), then range 2..3 with c=2, which checks index 2 and then index 3 and returns 3.
	 */
	private int	binarySearchId(int l, int h, int linkId) {
		int m = (l + h) / 2;
		int c = h - l + 1;
		if (c > 2) {
			if (!isValidIndex(m)) {
				// out of range
				return -1;
			}
			
			TbLink temp = get(m);
			if (temp.id == linkId) {
				return m;
			} else if (linkId < temp.id) {
				return binarySearchId(l, m - 1, linkId);
			} else {
				return binarySearchId(m + 1, h, linkId);
			}
		} else if (c == 2) {
			if (!isValidIndex(l)) {
				return -1;
			}
			
			TbLink temp = get(l);
			if (temp.id == linkId) {
				return l;
			}
			
			if (!isValidIndex(h)) {
				return -1;
			}
			
			temp = get(h);
			if (temp.id == linkId) {
				return h;
			}
		} else {
			if (!isValidIndex(l)) {
				return -1;
			}
			
			TbLink temp = get(l);
			if (temp.id == linkId) {
				return l;
			}
		}
		
		return -1;

	}
	
	public TbLink findByIdSorted(int linkId) {
		// For an empty list h is -1 and c is 0, so the single-element branch finds index 0 invalid
		// and the result is null.
		int pos = binarySearchId(0, this.size()-1, linkId);
		if (pos < 0) {
			return null;
		}
		return get(pos);
	}
	
	/**
	 * Returns the first index with a matching id, or -1 when no element matches.
	 */
	public int indexOfId(int linkId) {
		for (int i=0; i<size(); i++) {
			if (get(i).id == linkId) {
				return i;
			}
		}
		return -1;
	}
	
	/// Parcelable 인터페이스 구현 

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(size());
    	for (int i=0; i<size(); i++) {
    		TbLink temp = get(i);
    		temp.writeToParcel(dest, flags);
    	}
    }
    
    public void readFromParcel(Parcel in) {
    	// The count must come first so that the layout matches writeToParcel. Elements are
    	// appended, so reading into a non-empty list keeps its earlier entries.
    	int nn = in.readInt();
    	
    	for (int i=0; i<nn; i++) {
    		TbLink temp = new TbLink(in);
    		add(temp);
    	}
    	
    }
    
	public static final Parcelable.Creator<TbLinkArray> CREATOR = new Parcelable.Creator<TbLinkArray>() {
		
	    public TbLinkArray createFromParcel(Parcel in) {
	    	return new TbLinkArray(in);
	    }

	    public TbLinkArray[] newArray(int size) {
	        return new TbLinkArray[size];
	    }
	};

	/**
	 * Moves ptype 98 and 99 links to the front, keeping the order of the rest. The specials end
	 * up reversed: specials A at index 1 and B at index 4 become B, A, followed by the others.
	 */
	public void moveSpecialToTop() {
		TbLinkArray temp = new TbLinkArray();
		// Scanning from the end keeps the indexes of the elements not yet visited valid after each
		// remove.
		for (int i=size()-1; i>= 0; --i) {
			TbLink tb = get(i);
			if (tb.ptype == 99 || tb.ptype == 98) {
				this.remove(i);
				temp.add(tb);
			}
		}
		if (temp.size() > 0) {
			/// 특수 링크 객체들은 가장 상위의 우선순위를 받음 ..
			for (int i=temp.size()-1; i>=0; --i) {
				this.add(0, temp.get(i));
			}
		}
	}

	/**
	 * Orders links by ascending id, which is the order findByIdSorted requires.
	 */
	public class IdComparator implements Comparator<TbLink> {
		@Override
		public int compare(TbLink a, TbLink b) {
			return compareLinkIds(a, b);
		}
		
		public int compareLinkIds(TbLink a, TbLink b) {
			return compareInts(a.id, b.id);
		}
		
		public int compareInts(int a, int b) {
			int cv = 0;
			if (a > b) {
				cv = 1;
			} else if (a == b) {
				cv = 0;
			} else {
				cv = -1;
			}
			
			return cv;
		}
	}

	public void sortByOrder() {
		Collections.sort(this, new OrderComparator());
	}

	public void sortById() {
		Collections.sort(this, new IdComparator());
	}

	public class OrderComparator implements Comparator<TbLink> {
		@Override
		public int compare(TbLink a, TbLink b) {
			return compareLinks(a, b);
		}
		
		public int compareLinks(TbLink a, TbLink b) {
			// Higher score comes first. Ties go to the lower id, so score 5 precedes 3, and at
			// equal keys id 2 precedes 7.
			int cv = compareInts(a.score, b.score) * -1;
			if (cv != 0) {
				return cv;
			}
			
			cv = compareInts(a.id, b.id);
			return cv;
		}
		
		public int compareInts(int a, int b) {
			int cv = 0;
			if (a > b) {
				cv = 1;
			} else if (a == b) {
				cv = 0;
			} else {
				cv = -1;
			}
			
			return cv;
		}
	}
	
	
}
