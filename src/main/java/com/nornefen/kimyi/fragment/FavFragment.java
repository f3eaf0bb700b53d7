/*
 * Lists favourite links in a vertical RecyclerView, using its own copies of the MainActivity links
 * that are marked favourite. loadData filters allLinks into links. Later favourite changes arrive
 * through onItemChecked, which adds or removes single entries, while onItemChanged only redraws.
 * Tapping a row opens it either as an external URL or as a play list handed to MainActivity.
 * Tapping the favourite control writes the database and broadcasts the change instead of editing
 * the list directly.
 */
package com.nornefen.kimyi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.FavoriteDao;
import com.nornefen.kimyi.db.LinkTable;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.system.StateReceiver;
import com.nornefen.kimyi.ui.LinkVertAdapter;
import com.nornefen.kimyi.ui.VertLinkListAdapter;
import com.nornefen.kimyi.util.AppUtils;

//최애프레그먼트

public class FavFragment extends PageData {
    LinkVertAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Shared by the adapter and the click handlers, so adapter positions index straight into this
     * list.
     */
    TbLinkArray links = new TbLinkArray();

    public static FavFragment newInstance() {
        FavFragment fragment = new FavFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FavFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup fragView = (ViewGroup) inflater.inflate(R.layout.frag_fav_pager, container, false);

        recyclerView = (RecyclerView) fragView.findViewById(R.id.rvItem);
        layoutManager = new LinearLayoutManager(getMainActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LinkVertAdapter(getMainActivity(), links, false);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        return fragView;
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Uses the adapter, so onCreateView must have run first. Items are copied, so edits here
        // do not touch the objects in MainActivity.allLinks.
        int len = getMainActivity().allLinks.size();
        for (int i = 0; i < len; i++) {
            TbLink item = getMainActivity().allLinks.get(i);
            if (item.favorite) {
                TbLink link = new TbLink();
                link.copyFrom(item);
                links.add(link);
            }
        }

        links.renumberOrder();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(int id, boolean bFav) {
        // idx is -1 when the id is not listed. An unlisted id with bFav true is loaded from
        // LinkTable and inserted, and a listed id with bFav false is removed. Any other
        // combination changes nothing, so a repeated event is ignored.
        int idx = links.indexOfId(id);
        TbLink chk = (idx >= 0) ? links.get(idx) : null;
        if (chk == null) {
            if (bFav) {
                chk = LinkTable.getLink(getMainActivity(), id);
                if (chk != null) {
                    chk.favorite = true;
                    links.add(chk);
                    // The new entry is appended at the end, so the list is sorted before it is
                    // renumbered.
                    links.sortByOrder();
                    links.renumberOrder();
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (!bFav) {
                links.remove(idx);
                adapter.notifyDataSetChanged();
            }
        }
    }

    LinkVertAdapter.LinkVertListener adapterListener = new LinkVertAdapter.LinkVertListener() {
        @Override
        public void onItemClick(int pos) {
            openItem(pos);
        }

        @Override
        public void onFavClick(int pos) {
            toggleFavorite(pos);
        }
    };

    VertLinkListAdapter.LinkListMarker callbacks = new VertLinkListAdapter.LinkListMarker() {

    };

    void toggleFavorite(int pos) {
        TbLink link = links.get(pos);
        boolean toFav = !link.favorite;
        // links is not changed here; only onItemChecked adds or removes rows, once it receives the
        // new state.
        FavoriteDao.setFavorite(getMainActivity(), link.id, toFav);

        StateReceiver.sendFavoriteChange(getMainActivity(), link.id, toFav);
    }

    @Override
    public void onItemChanged(int id) {
        adapter.notifyDataSetChanged();
    }

    void openItem(int pos) {
        TbLink link = links.get(pos);
        // ptype 99 marks a link that is opened by URL through AppUtils. Any other type passes the
        // whole list, the tapped position and its id to applyLinkList, with 5 as the first
        // argument for this page.
        if (link.ptype == 99) {
            AppUtils.openUrl(getMainActivity(), link.link);
        } else {
            getMainActivity().applyLinkList(5, 0, links, pos, link.id, false);
        }
    }
}
