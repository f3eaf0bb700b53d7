/*
 * Popup page that searches link titles. results is the activity's recentLinks list, cleared when
 * the view is created and refilled by filterLinks with copies of the allLinks entries whose
 * lowerTitle contains the lowercased query, skipping ptype 98 and 99. A search starts from the
 * search button or the keyboard's search action. searchPending records that the results changed
 * since the last play, and playLink passes it to applyLinkList once and then clears it. Favorite
 * clicks write the inverted flag through FavoriteDao and broadcast it; a row changes only when
 * setFavorite is called back with its id.
 */
package com.nornefen.kimyi.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.db.FavoriteDao;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.system.StateReceiver;
import com.nornefen.kimyi.ui.LinkVertAdapter;

public class SearchPopupFragment extends BasePopupFragment {

    LinkVertAdapter adapter;
    EditText searchInput;


    TbLinkArray results;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    String lastQuery = "";
    /**
     * Starts true, so the first play after the page opens passes true to applyLinkList.
     */
    boolean searchPending = true;

    public SearchPopupFragment() {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static SearchPopupFragment newInstance() {
        SearchPopupFragment f = new SearchPopupFragment();

        Bundle bundle = new Bundle();

        f.setArguments(bundle);

        return f;
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSearch:
                    performSearch();
                    break;

                case R.id.btnBack:
                    closePopup();
                    break;
            }
        }
    };

    void playLink(int pos) {
        // The flag is read and cleared before the ptype check, so clicking a url link also uses up
        // a pending search.
        boolean needSearch = searchPending;
        searchPending = false;

        TbLink tb = results.get(pos);

        // Links with spType 99 open their url instead of playing. The list is handed over with 6
        // and group 0.
        if (tb.ptype == 99) {
            AppUtils.openUrl(mainActivity(), tb.link);
            return;
        }

        mainActivity().applyLinkList(6, 0, results, pos, tb.id, needSearch);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        view = inflater.inflate(R.layout.frag_popup_search, container, false);

        // results is the activity's recentLinks object, and clearing it here empties that shared
        // list each time the view is built.
        results = mainActivity().recentLinks;
        results.clear();

        recyclerView = (RecyclerView) view.findViewById(R.id.rvItem);
        layoutManager = new LinearLayoutManager(mainActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new LinkVertAdapter(mainActivity(), results, false);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        searchInput = (EditText) view.findViewById(R.id.etSearch);

        // Only the keyboard's search action runs a search; returning false for other actions
        // leaves them to default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }

                return false;
            }
        });

        Button tb = (Button) view.findViewById(R.id.btnSearch);
        tb.setOnClickListener(clickListener);

        tb = (Button) view.findViewById(R.id.btnBack);
        tb.setOnClickListener(clickListener);

        return view;
    }

    /**
     * An id that is not in the current results, or a flag that already matches, causes no redraw.
     */
    @Override
    public void setFavorite(int linkId, boolean fav) {
        TbLink tb = results.findById(linkId);
        if (tb == null) {
            return;
        }

        if (tb.favorite != fav) {
            tb.favorite = fav;
            adapter.notifyDataSetChanged();
        }
    }

    void toggleFavorite(int pos) {
        TbLink tb = results.get(pos);

        boolean fav = !tb.favorite;

        FavoriteDao.setFavorite(mainActivity(), tb.id, fav);
        StateReceiver.sendFavoriteChange(mainActivity(), tb.id, fav);
    }

    @Override
    public void notifyItemChanged(int linkId) {
        adapter.notifyDataSetChanged();
    }

    void closePopup() {
        mainActivity().popPage();
    }

    void performSearch() {
        String sv = searchInput.getText().toString();
        if (sv.isEmpty()) {
            return;
        }

        // Repeating the last query in any case, such as "Rain" after "rain", returns without
        // refiltering and without setting searchPending.
        if (sv.equalsIgnoreCase(lastQuery)) {
            return;
        }

        // Set before filtering so the next play reports that the list passed to it has been
        // rebuilt.
        searchPending = true;

        filterLinks(sv);

        lastQuery = sv;
    }

    void filterLinks(String query) {
        TbLinkArray allLinks = mainActivity().allLinks;
        results.clear();

        // Titles are matched against lowerTitle, so the query is lowercased first; "Ab" therefore
        // matches a link whose lowerTitle contains "ab".
        query = query.toLowerCase();

        for (int pos = 0; pos < allLinks.size(); ++pos) {
            TbLink tb = allLinks.get(pos);
            // ptype 98 and 99 links never appear in search results, so the url-opening branch in
            // playLink is not reached from this list.
            if (tb.ptype == 98 || tb.ptype == 99) {
                continue;
            }

            if (tb.lowerTitle.contains(query)) {
                TbLink tb2 = new TbLink();
                tb2.copyFrom(tb);
                results.add(tb2);
            }
        }

        adapter.notifyDataSetChanged();
    }
}
