/*
 * Settings popup whose view wires the back button and three rows to a single click listener. The
 * listener dispatches on the view id to close the page, run the openKakao or share helpers in
 * AppUtils, or open the store page built from the package id. The page title comes from
 * AppConfig2.titleResId.
 */
package com.nornefen.kimyi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nornefen.kimyi.R;
import com.nornefen.kimyi.activity.MainActivity;
import com.nornefen.kimyi.util.AppConfig2;
import com.nornefen.kimyi.util.AppUtils;

public class SetupPopupFragment extends BasePopupFragment {

    public SetupPopupFragment() {
    }

    /**
     * One listener serves every clickable view, and ids not listed in the switch are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.vKakao:
                    openKakao();
                    break;
                case R.id.vShare:
                    shareApp();
                    break;
                case R.id.vRating:
                    rateApp();
                    break;

                case R.id.btnBack:
                    closePopup();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();

        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
    }

    public static SetupPopupFragment newInstance() {
        SetupPopupFragment f = new SetupPopupFragment();

        Bundle bundle = new Bundle();

        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();

        View view = null;

        view = inflater.inflate(R.layout.frag_popup_setup, container, false);


        View vTemp = view.findViewById(R.id.btnBack);
        vTemp.setOnClickListener(clickListener);

        vTemp = view.findViewById(R.id.vKakao);
        vTemp.setOnClickListener(clickListener);

        vTemp = view.findViewById(R.id.vShare);
        vTemp.setOnClickListener(clickListener);

        vTemp = view.findViewById(R.id.vRating);
        vTemp.setOnClickListener(clickListener);

        Button btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public int getTitleResId() {
        return AppConfig2.titleResId;
    }

    /**
     * Leaves the page by asking the activity to pop it.
     */
    void closePopup() {
        mainActivity().popPage();
    }

    void openKakao() {
        AppUtils.openKakao(mainActivity());
    }

    void shareApp() {
        AppUtils.shareText(mainActivity());
    }

    void rateApp() {
        String url = String.format("market://details?id=%s", "com.nornefen.kimyi");

        AppUtils.openMarket(mainActivity(), url);
    }

}
