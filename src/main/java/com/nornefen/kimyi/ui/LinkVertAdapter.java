/*
 * Feeds a vertical RecyclerView of links, where each row shows a number, time, icon, title, genre
 * and favorite toggle. createHolder inflates row_vert_link_item into a LinkVertHolder, and
 * bindHolder fills it from the TbLinkArray. Taps on the row go through dispatchItemClick, and taps
 * on the favorite area go through dispatchFavClick; both reach one LinkVertListener. How a row
 * looks depends on the link's ptype, the static selectedId shared by all instances, the
 * showNumbers flag and the genre preference read from Prefs, so a change to any of these shows
 * only after rows are rebound.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornefen.kimyi.R;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;

public class LinkVertAdapter extends RecyclerView.Adapter {
    /**
     * Matched against TbLink.id while binding; -1 selects nothing unless a link carries that id.
     */
    public static int selectedId = -1;

    public interface LinkVertListener {
        public void onItemClick(int position);
        public void onFavClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to cast because createHolder is the only source of holders here.
        bindHolder((LinkVertHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class LinkVertHolder extends RecyclerView.ViewHolder {
        /**
         * Refreshed from TbLink.linkId on each bind, since holders are recycled across rows.
         */
        public int linkId = 0;
        public TextView numberView;
        public TextView timeView;
        public LinearLayout root;
        public ImageView icon;
        public TextView title;
        public TextView genre;
        public ViewGroup favContainer;
        public TextView favIcon;

        public LinkVertHolder(View itemView) {
            super(itemView);

            this.root = (LinearLayout)itemView.findViewById(R.id.vgRoot);
            this.numberView = (TextView)itemView.findViewById(R.id.tvNo);
            this.timeView = (TextView)itemView.findViewById(R.id.tvTime);
            this.icon = (ImageView)itemView.findViewById(R.id.ivIcon);
            this.title = (TextView)itemView.findViewById(R.id.tvTitle);
            this.genre = (TextView)itemView.findViewById(R.id.tvGenre);
            this.favContainer = (ViewGroup)itemView.findViewById(R.id.vgFav);
            this.favIcon = (TextView)itemView.findViewById(R.id.tvFav);
        }
    }

    LinkVertListener listener = null;
    Context context;
    TbLinkArray links;
    int selectedIndex = -1;

    /**
     * links may be null; getItemCount then reports zero, so bindHolder is never reached.
     */
    public LinkVertAdapter(Context context, TbLinkArray links, boolean showNumbers) {
        this.context = context;
        this.links = links;
        this.showNumbers = showNumbers;
    }

    public LinkVertHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vert_link_item, parent, false);
        return new LinkVertHolder(view);
    }

    public void bindHolder(LinkVertHolder holder, final int position) {
        TbLink link = links.get(position);
        holder.root.setBackgroundResource(R.drawable.link_list_bg);
        // Types 98 and 99 hide the favorite area, so rows of those types can never raise
        // onFavClick.
        if (link.ptype == 99 || link.ptype == 98) {
            holder.favContainer.setVisibility(View.GONE);
        } else {
            holder.favContainer.setVisibility(View.VISIBLE);
        }
        // Both icon states are set explicitly because a recycled holder keeps the previous row's
        // icon.
        if (link.favorite) {
            holder.favIcon.setBackgroundResource(R.drawable.icon_fav_on);
        } else {
            holder.favIcon.setBackgroundResource(R.drawable.icon_fav_off);
        }
        if (link.id == selectedId) {
            holder.root.setBackgroundResource(R.drawable.link_list_bg_sel);
        } else {
            holder.root.setBackgroundResource(R.drawable.link_list_bg);
        }
        holder.linkId = link.linkId;
        // timeOnly marks ptype 98 or 99 rows: for them the time view is hidden, the icon backdrop
        // is transparent, and further down the genre is hidden whatever the preference says.
        boolean timeOnly = false;
        if (link.ptype == 98 || link.ptype == 99) {
            timeOnly = true;
            holder.timeView.setVisibility(View.GONE);
            holder.icon.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(link.time);
            holder.icon.setBackgroundColor(Color.BLACK);
        }
        holder.title.setText(link.title);
        holder.genre.setText(link.genre);
        if (link.no == 19 && link.title.contains("가장 듣고 싶은"))
            Log.d("LinkVertAdapter", "");
        if (link.genre.isEmpty())
            Log.d("LinkVertAdapter", "");
        // The number column's width is rewritten on every bind. With numbers it uses the
        // number-column dimen. Without them the column is blank and shrinks to the title's
        // left-margin dimen, so titles keep a consistent indent either way.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)holder.numberView.getLayoutParams();
        int width;
        if (this.showNumbers) {
            holder.numberView.setText(Integer.toString(link.no));
            width = context.getResources().getDimensionPixelSize(R.dimen.link_list_item_no_width);
        } else {
            holder.numberView.setText("");
            width = context.getResources().getDimensionPixelSize(R.dimen.link_list_item_title_margin_left);
        }
        llp.width = width;
        holder.numberView.setLayoutParams(llp);
        // The genre shows only when all three hold: the row is not type 98 or 99, the genre
        // preference is on, and the genre text is non-empty. link.genre has to be non-null here,
        // because isEmpty is called on it.
        if (!timeOnly && Prefs.isShowGenre(context) && !link.genre.isEmpty())
            holder.genre.setVisibility(View.VISIBLE);
        else
            holder.genre.setVisibility(View.GONE);
        Glide.with(context).load(link.icon).into(holder.icon);
        // Both click listeners capture the position at bind time and are replaced on every bind,
        // so a recycled view never reports its old row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(position);
            }
        });
        holder.favContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchFavClick(position);
            }
        });
    }

    public void dispatchItemClick(int position) {
        if (listener != null)
            listener.onItemClick(position);
    }

    public void dispatchFavClick(int position) {
        // Without a listener, favorite taps are dropped.
        if (listener != null)
            listener.onFavClick(position);
    }

    boolean showNumbers = false;

    public void setListener(LinkVertListener l) {
        this.listener = l;
    }

    /**
     * Only affects rows bound after this call; rows already on screen keep their number width
     * until they are rebound.
     */
    public void setShowNumbers(boolean v) {
        this.showNumbers = v;
    }

    @Override
    public int getItemCount() {
        // A null array means an empty list rather than a crash.
        if (links == null) return 0;
        return links.size();
    }
}
