/*
 * Popup page listing the links of one group, taken from the activity's full link list. newInstance
 * stores the genre id and name as arguments, onCreate reads them, and onCreateView fills the
 * activity's cachedLinks array with copies of the allLinks entries whose grp matches. Clicking a
 * row plays it, or opens its url for ptype 99. The favorite button writes the inverted flag
 * through FavoriteDao and broadcasts it with StateReceiver. toggleFavorite does not change the row
 * itself; the new state appears when setFavorite is later called with that link id.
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
import android.widget.Button;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.activity.MainActivity;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.db.FavoriteDao;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.system.StateReceiver;
import com.nornefen.kimyi.ui.LinkVertAdapter;

public class GenrePopupFragment extends BasePopupFragment {
    LinkVertAdapter adapter;
    TbLinkArray links;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Defaults to -1 when no arguments are given, and onCreateView only fills the list for ids
     * above 0, so a missing genre shows an empty list.
     */
    int genreId = -1;
    String genreName = "";
    String subtitle = "";

    public GenrePopupFragment() {
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    closePopup();
                    break;
            }
        }
    };

    void playLink(int pos) {
        TbLink tb = links.get(pos);

        if (tb.ptype == 99) {
            AppUtils.openUrl(mainActivity(), tb.link);
            return;
        }

        // Hands over the shared list itself along with the clicked position and link id, under
        // mode 4 with the genre id as the group.
        mainActivity().applyLinkList(4, genreId, links, pos, tb.id, false);
    }

    LinkVertAdapter.LinkVertListener adapterListener = new LinkVertAdapter.LinkVertListener() {
        @Override
        public void onItemClick(int pos) {
            playLink(pos);
        }

        @Override
        public void onFavClick(int pos) {
            toggleFavorite(pos);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        MainActivity activity = (MainActivity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            genreId = bundle.getInt("GenreId", -1);
            genreName = bundle.getString("GenreName", "");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
    }

    public static GenrePopupFragment newInstance(int genreId, String genreName) {
        GenrePopupFragment f = new GenrePopupFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("GenreId", genreId);
        bundle.putString("GenreName", genreName);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();

        View view = null;
        int pos = 0;

        view = inflater.inflate(R.layout.frag_popup_genre, container, false);

        // links is the activity's cachedLinks object, so clearing it here also empties it for any
        // other holder of that list.
        links = mainActivity().cachedLinks;
        links.clear();

        recyclerView = view.findViewById(R.id.rvItem);
        layoutManager = new LinearLayoutManager(mainActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        TextView tvTitle = view.findViewById(R.id.tvGenreTitle);
        tvTitle.setText(genreName);

        adapter = new LinkVertAdapter(mainActivity(), links, false);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        Button btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(backClickListener);

        // Each match becomes a new TbLink filled by copyFrom. Setting favorite on these rows
        // therefore changes the copies and not the allLinks entries.
        if (genreId > 0) {
            TbLinkArray allLinks = mainActivity().allLinks;
            for (pos = 0; pos < allLinks.size(); pos++) {
                TbLink tb = allLinks.get(pos);
                if (tb.grp == genreId) {
                    TbLink tb2 = new TbLink();
                    tb2.copyFrom(tb);
                    links.add(tb2);
                }
            }

            adapter.notifyDataSetChanged();
        }

        return view;
    }

    /**
     * Looks the id up with a linear scan. An id not in this list, or a flag that already matches,
     * causes no redraw.
     */
    @Override
    public void setFavorite(int linkId, boolean fav) {
        TbLink tb = links.findById(linkId);
        if (tb == null) {
            return;
        }

        if (tb.favorite != fav) {
            tb.favorite = fav;
            adapter.notifyDataSetChanged();
        }
    }

    void toggleFavorite(int pos) {
        TbLink tb = links.get(pos);

        // The new value is the inverse of what the row currently shows, so a row still waiting for
        // its setFavorite callback inverts the old state again.
        boolean fav = !tb.favorite;

        FavoriteDao.setFavorite(mainActivity(), tb.id, fav);
        StateReceiver.sendFavoriteChange(mainActivity(), tb.id, fav);
    }

    /**
     * linkId is ignored; the whole list is redrawn.
     */
    @Override
    public void notifyItemChanged(int linkId) {
        adapter.notifyDataSetChanged();
    }

    void closePopup() {
        mainActivity().popPage();
    }
}
