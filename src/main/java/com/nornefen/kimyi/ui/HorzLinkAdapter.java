/*
 * Feeds a horizontal RecyclerView of links. onCreateViewHolder inflates a row into a
 * HorzLinkHolder, and onBindViewHolder fills that holder from the TbLinkArray entry at the given
 * position. A tap on a row goes through dispatchItemClick to the ItemClickListener. The static
 * selectedId is shared by every instance of this class, and the row whose link id equals it gets
 * the selected background, so the highlight only moves when rows are rebound.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;

public class HorzLinkAdapter extends RecyclerView.Adapter {
    /**
     * Compared with TbLink.id during binding, not with linkId; -1 highlights no row unless some
     * link carries that id.
     */
    public static int selectedId = -1;

        public interface ItemClickListener {
            public void onItemClick(int position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns holders built by
            // createHolder.
            bindHolder((HorzLinkHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class HorzLinkHolder extends RecyclerView.ViewHolder {
            /**
             * Copied from TbLink.linkId on every bind, so it follows whichever row the recycled
             * holder currently shows.
             */
            public int linkId = 0;
            public LinearLayout root;
            public ImageView icon;
            public TextView title;

            public HorzLinkHolder(View itemView) {
                super(itemView);

                this.root = (LinearLayout)itemView.findViewById(R.id.vgRoot);
                this.icon = (ImageView)itemView.findViewById(R.id.ivIcon);
                this.title = (TextView)itemView.findViewById(R.id.tvTitle);
            }
        }

        Context context;
        TbLinkArray links;
        ItemClickListener listener;

        public HorzLinkHolder createHolder(ViewGroup parent, int viewType) {
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_horz_link_item, parent, false);
            return new HorzLinkHolder(view);
        }

        public void bindHolder(HorzLinkHolder holder, final int position) {
            TbLink link = links.get(position);
            // Both branches set a background because a recycled holder keeps whatever the previous
            // row gave it.
            if (link.id == selectedId) {
                holder.root.setBackgroundResource(R.drawable.link_list_bg_sel);
            } else {
                holder.root.setBackgroundResource(R.drawable.link_list_bg);
            }
            holder.linkId = link.linkId;
            holder.title.setText(link.title);
            // Links of ptype 98 or 99 get a transparent backdrop behind the icon; every other type
            // gets black.
            if (link.ptype == 99 || link.ptype == 98) {
                holder.icon.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.icon.setBackgroundColor(Color.BLACK);
            }
            // Glide loads link.icon asynchronously into the reused ImageView, with the adapter's
            // context as its scope.
            Glide.with(context).load(link.icon).into(holder.icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, so the listener receives
                    // that index even if items shift before the next rebind.
                    dispatchItemClick(position);
                }
            });
        }

        public void dispatchItemClick(int position) {
            // With no listener set, row taps do nothing.
            if (listener != null)
                listener.onItemClick(position);
        }

        @Override
        public int getItemCount() {
            return links.size();
        }
}
