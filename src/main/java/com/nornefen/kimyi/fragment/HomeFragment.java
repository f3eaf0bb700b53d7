/*
 * Shows the second link group from MainActivity in a vertical RecyclerView. loadData copies
 * group2Links into links with selected cleared, and the adapter reads links by position. A tap
 * opens either a URL or a play list in MainActivity. A favourite tap saves to FavoriteDao and
 * broadcasts through StateReceiver, and onItemChecked keeps each copy's flag in step with those
 * changes.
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
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.system.StateReceiver;
import com.nornefen.kimyi.ui.LinkVertAdapter;
import com.nornefen.kimyi.util.AppUtils;

//주프레그먼트
public class HomeFragment extends PageData {
    LinkVertAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TbLinkArray links = new TbLinkArray();

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup fragView = (ViewGroup) inflater.inflate(R.layout.frag_home_pager2, container, false);

        recyclerView = (RecyclerView) fragView.findViewById(R.id.rvVertItem);
        layoutManager = new LinearLayoutManager(getMainActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter shares links with this fragment, so a position it reports indexes straight
        // into links.
        adapter = new LinkVertAdapter(getActivity(), links, false);
        recyclerView.setAdapter(adapter);

        // Set after the adapter is attached; rows call it only when tapped, and by then it is in
        // place.
        adapter.setListener(adapterListener);

        return fragView;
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
    protected void loadData() {
        super.loadData();

        // Uses the adapter, so onCreateView must have run first. Items are copied so that clearing
        // selected leaves MainActivity's objects unchanged.
        int len = getMainActivity().group2Links.size();
        for (int i=0; i<len; i++) {
            TbLink item = getMainActivity().group2Links.get(i);

            TbLink link = new TbLink();
            link.copyFrom(item);
            links.add(link);

            link.selected = false;
        }

        links.renumberOrder();

        adapter.notifyDataSetChanged();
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

    void openItem(int pos) {
        TbLink link = links.get(pos);
        // ptype 99 opens the link as a URL. Any other type passes the list, position and id to
        // applyLinkList with 2 as the first argument for this page.
        if (link.ptype == 99) {
            AppUtils.openUrl(getMainActivity(), link.link);
        } else {
            getMainActivity().applyLinkList(2, 0, links, pos, link.id, false);
        }
    }

    @Override
    public void onItemChecked(int id, boolean bFav) {
        // Only the copy with this id changes, and the adapter redraws only when the flag differs.
        // An unknown id or a repeated event does nothing.
        TbLink link = links.findById(id);
        if (link == null)
            return;

        if (link.favorite != bFav) {
            link.favorite = bFav;
            adapter.notifyDataSetChanged();
        }
    }

    void toggleFavorite(int pos) {
        TbLink link = links.get(pos);
        // Flips the copy's current flag for the database and broadcast; the copy itself changes
        // only through onItemChecked.
        boolean toFav = !link.favorite;
        FavoriteDao.setFavorite(getMainActivity(), link.id, toFav);

        StateReceiver.sendFavoriteChange(getMainActivity(), link.id, toFav);
    }

    @Override
    public void onItemChanged(int id) {
        // The null check covers a call that arrives before onCreateView has created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
