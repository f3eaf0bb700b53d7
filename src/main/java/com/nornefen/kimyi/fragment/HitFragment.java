/*
 * Shows the first link group from MainActivity in a vertical RecyclerView, with the adapter style
 * chosen by a layout preference. loadData copies group1Links into links and clears each copy's
 * selected flag. A tap opens a URL or hands the list to MainActivity, and a favourite tap writes
 * the database and broadcasts the change. Favourite changes come back through onItemChecked, which
 * updates the flag on the matching copy.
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
import android.widget.AdapterView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.FavoriteDao;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.system.StateReceiver;
import com.nornefen.kimyi.ui.LinkVertAdapter;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.Prefs;

// 인기프레그먼트

public class HitFragment extends PageData {
    LinkVertAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    TbLinkArray links = new TbLinkArray();

    public static HitFragment newInstance() {
        HitFragment fragment = new HitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public HitFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup fragView = (ViewGroup) inflater.inflate(R.layout.frag_hit_pager, container, false);

        recyclerView = (RecyclerView) fragView.findViewById(R.id.rvItem);
        layoutManager = new LinearLayoutManager(getMainActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The preference decides only the third adapter argument; both choices share links and the
        // same callbacks.
        if (Prefs.isAltLayout(getMainActivity())) {
            adapter = new LinkVertAdapter(getMainActivity(), links, true);
        } else {
            adapter = new LinkVertAdapter(getMainActivity(), links, false);
        }
        adapter.setListener(callbacks);
        recyclerView.setAdapter(adapter);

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
        // Reads MainActivity at call time and uses the adapter, so both the host and onCreateView
        // must be in place first.
        int len = getMainActivity().group1Links.size();
        for (int i=0; i<len; i++) {
            TbLink item = getMainActivity().group1Links.get(i);

            // Copying lets selected be cleared without touching the group's original objects.
            TbLink link = new TbLink();
            link.copyFrom(item);
            links.add(link);
            // Set after add, but it is the same object, so the listed copy ends up cleared.
            link.selected = false;
        }

        links.renumberOrder();

        adapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
            openItem(pos);
        }
    };

    LinkVertAdapter.LinkVertListener callbacks = new LinkVertAdapter.LinkVertListener() {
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
        // ptype 99 opens the link as a URL. Other types pass the list, position and id to
        // applyLinkList with 1 as the first argument, compared with 2 on the home page and 5 on
        // favourites.
        if (link.ptype == 99) {
            AppUtils.openUrl(getMainActivity(), link.link);
        } else {
            getMainActivity().applyLinkList(1, 0, links, pos, link.id, false);
        }
    }

    @Override
    public void onItemChecked(int id, boolean bFav) {
        // Only the copy with this id is touched, and a missing id stops here. The adapter redraws
        // only when the flag really changes, so a repeated event does nothing.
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
        // The new state is the opposite of the copy's current flag. The copy itself is not updated
        // here; onItemChecked does that once it receives the change.
        boolean toFav = !link.favorite;
        FavoriteDao.setFavorite(getMainActivity(), link.id, toFav);

        StateReceiver.sendFavoriteChange(getMainActivity(), link.id, toFav);
    }

    @Override
    public void onItemChanged(int id) {
        // Any change redraws every row; the id is not used to narrow the update.
        adapter.notifyDataSetChanged();
    }
}
