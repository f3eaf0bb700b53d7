/*
 * A ListView adapter that shows links as rows with a number, icon, title, genre and favorite icon.
 * getView reuses a recycled row through the VertLinkHolder stored in its tag, or inflates
 * row_vert_link_item and builds a new holder, then fills it from the TbLinkArray entry. Favorite
 * taps from every row go to the one favClickListener, which learns the row from the position
 * stored as the favorite container's tag.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornefen.kimyi.R;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;

public class VertLinkListAdapter extends BaseAdapter {
    public interface LinkListMarker { }

    LayoutInflater inflater;
    View.OnClickListener favClickListener;
    Context context;
    TbLinkArray links;

    class VertLinkHolder {
        public LinearLayout root;
        public ImageView icon;
        public TextView noView;
        public TextView title;
        public TextView genre;
        public ViewGroup favContainer;
        public TextView favIcon;
        public int linkId = 0;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns the position itself, not the TbLink, and getItemId uses the position as
        // the id.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TbLink link = links.get(position);
        View row = view;
        VertLinkHolder holder;
        if (row == null) {
            // Inflated with a null parent, so the row root's layout params from the XML are not
            // applied.
            row = this.inflater.inflate(R.layout.row_vert_link_item, null);
            holder = new VertLinkHolder();
            holder.root = (LinearLayout) row.findViewById(R.id.vgRoot);
            holder.noView = (TextView) row.findViewById(R.id.tvNo);
            holder.icon = (ImageView) row.findViewById(R.id.ivIcon);
            holder.title = (TextView) row.findViewById(R.id.tvTitle);
            holder.genre = (TextView) row.findViewById(R.id.tvGenre);
            holder.favContainer = (ViewGroup) row.findViewById(R.id.vgFav);
            holder.favIcon = (TextView) row.findViewById(R.id.tvFav);
            row.setTag(holder);
        } else {
            holder = (VertLinkHolder) row.getTag();
        }
        // A null entry returns the row without rebinding its contents.
        if (link == null) return row;
        // Rewritten on every call because the container is recycled for other positions.
        holder.favContainer.setTag(position);
        holder.favContainer.setOnClickListener(this.favClickListener);
        // Highlight comes from the link's own selected flag, not from a shared static id.
        if (link.selected) {
            holder.root.setBackgroundResource(R.drawable.link_list_bg_sel);
        } else {
            holder.root.setBackgroundResource(R.drawable.link_list_bg);
        }
        if (link.favorite) {
            holder.favIcon.setBackgroundResource(R.drawable.icon_fav_on);
        } else {
            holder.favIcon.setBackgroundResource(R.drawable.icon_fav_off);
        }
        holder.linkId = link.linkId;
        holder.noView.setText(Integer.toString(link.no));
        holder.title.setText(link.title);
        holder.genre.setText(link.genre);
        // Genre visibility follows the preference alone, even when the genre text is empty.
        if (!Prefs.isShowGenre(context)) {
            holder.genre.setVisibility(View.GONE);
        } else {
            holder.genre.setVisibility(View.VISIBLE);
        }
        // Glide is scoped to the row's context, and the load replaces any icon left from a
        // recycled row.
        Glide.with(row.getContext()).load(link.icon).into(holder.icon);
        boolean favorite = link.favorite;
        return row;
    }
}
