/*
 * Lists the MainActivity groups by title in a ListView and starts playback of a group's source
 * when a row is tapped. loadData copies every group into genres, which GenreAdapter reads
 * directly, so the adapter must exist before loadData runs. A tap passes the row position to
 * onGenreClick. That method looks up the copied Group and hands its id and title to
 * MainActivity.playSourceLink.
 */
package com.nornefen.kimyi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.db.Group;
import com.nornefen.kimyi.db.IdTitleList;

public class GenreFragment extends PageData {
    ListView listView;
    GenreAdapter adapter;
    IdTitleList genres = new IdTitleList();
    int[] genreIcons;

    public static GenreFragment newInstance() {
        GenreFragment fragment = new GenreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public GenreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ten drawable ids, at index 0 to 9, are filled in each time onCreate runs.
        genreIcons = new int[10];
        genreIcons[0] = R.drawable.icon_genre_01;
        genreIcons[1] = R.drawable.icon_genre_02;
        genreIcons[2] = R.drawable.icon_genre_03;
        genreIcons[3] = R.drawable.icon_genre_04;
        genreIcons[4] = R.drawable.icon_genre_05;
        genreIcons[5] = R.drawable.icon_genre_06;
        genreIcons[6] = R.drawable.icon_genre_07;
        genreIcons[7] = R.drawable.icon_genre_08;
        genreIcons[8] = R.drawable.icon_genre_09;
        genreIcons[9] = R.drawable.icon_genre_10;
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
        ViewGroup fragView = (ViewGroup) inflater.inflate(R.layout.frag_genre_pager, container, false);

        listView = (ListView) fragView.findViewById(R.id.lvItem);
        // The adapter gets the same genres object this fragment fills, so adding to it and then
        // notifying refreshes the list.
        adapter = new GenreAdapter(getActivity(), genres, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        return fragView;
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadGenres();

    }

    //류형목록뽑기
    void loadGenres() {
        // Reads MainActivity.groups at call time, so the host must be attached.
        for (int i = 0; i < getMainActivity().groups.size(); i++) {
            Group group = getMainActivity().groups.get(i);
            // Each group is copied, so this list holds its own objects rather than the activity's.
            Group link = new Group();
            link.copyFrom(group);
            genres.add(link);
        }


        // Without this call, the ListView would keep showing the old count.
        adapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
            onGenreClick(pos);
        }
    };

    //류형항목눌리웠을때
    void onGenreClick(int pos) {
        // pos is the ListView row, which equals the index in genres because the adapter maps rows
        // one to one.
        Group group = genres.get(pos);

        getMainActivity().playSourceLink(group.id, group.title);
    }

    //배렬지도자
    //한렬전시하는 리스트형식
    public class GenreAdapter extends BaseAdapter {
        /**
         * The same list object the fragment owns, so the fragment's additions show after
         * notifyDataSetChanged.
         */
        IdTitleList genreList;
        Context context;
        LayoutInflater inflater;
        int mode;

        public GenreAdapter(Context ctx, IdTitleList arr, int mod) {
            context = ctx;
            genreList = arr;
            mode = mod;
            // Cached once here, so getView does not look up the inflater for every row.
            inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public int getCount() {
            return genreList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than a Group; callers read the data from genres
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Group gi;
            GenreViewHolder holder;

            // Rows are recycled. A new row is inflated, and its views cached in a GenreViewHolder
            // tag, only when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                // Inflated without a parent, so the row root's layout parameters from XML are not
                // applied.
                convertView = inflater.inflate(R.layout.row_genre, null);
                holder = new GenreViewHolder();
                holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.llRoot);
                holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (GenreViewHolder) convertView.getTag();
            }

            gi = genreList.get(position);
            // A null entry returns the row with whatever title it already showed.
            if (gi == null)
                return convertView;

            holder.titleView.setText(gi.title);

            return convertView;
        }

        class GenreViewHolder {
            public LinearLayout rootLayout;
            public TextView titleView;
        }
    }

}
