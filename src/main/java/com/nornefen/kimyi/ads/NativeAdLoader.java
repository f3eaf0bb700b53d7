/*
 * Fetches house ads from the ad server, drops those that don't fit this device and picks one by
 * weight to show in bound views. load clears the list and the current pick, then starts
 * FetchAdsTask. That task posts the encoded app key and group off the main thread and parses the
 * reply into ads. It then calls onLoadFinished, which picks the current ad, notifies the listener
 * and fills only the views bound at that time. reportClick opens the chosen ad's click URL and
 * posts a hit in the background.
 */
package com.nornefen.kimyi.ads;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornefen.kimyi.common.AppConfig;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.xwlib.XwLog;
import com.nornefen.kimyi.xwlib.XwNet;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdLoader {
	private static final String TAG = "NativeAdLoader";

    FetchAdsTask loadTask;
    Context context = null;
    ArrayList<AdItem> ads = new ArrayList<AdItem>();

    String appKey;
    String group;

    OnAdLoadedListener listener = null;

    View container;
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;

    AdItem currentAd;

    int mode = 1;
    int cacheSeconds = 60;
    long lastShownTime = 0;

    public NativeAdLoader(Context ctx, String appKey, String group) {
        this.context = ctx;
        this.appKey = appKey;
        this.group = group;

        // 아이콘 저장 폴더 생성
        String filesDir = getIconDir(ctx);
        // mkdir creates only the last folder under the app files directory. Failures are ignored,
        // and the folder is then simply absent.
        try {
            File file = new File(filesDir);
            if( file.isDirectory() == false ) {
                file.mkdir();
            }
        }
        catch( Exception ex) {
        }
    }

    public static String getIconDir(Context ctx) {
        return ctx.getFilesDir().getPath() + "/AdIcon";
    }

    public interface OnAdLoadedListener {
        void onAdsReady(boolean success, NativeAdLoader loader);
    }

    /**
     * Clearing currentAd makes the next getCurrentAd call pick again from the new list.
     */
    public void load() {
        ads.clear();
        currentAd = null;

        loadTask = new FetchAdsTask(context);
        loadTask.execute();
    }

    /**
     * The subtitle view is optional. It is looked up only when resSubtitleId is positive;
     * otherwise subtitleView keeps whatever value it had before.
     */
    public void bindViews(View container, int resIconId, int resTitleId, int resSubtitleId) {
        this.container = container;
        this.iconView = (ImageView)container.findViewById(resIconId);

        this.titleView = (TextView)container.findViewById(resTitleId);
        if( resSubtitleId > 0 ) {
            this.subtitleView = (TextView) container.findViewById(resSubtitleId);
        }
    }

    class FetchAdsTask extends AsyncTask<Void, Void, Boolean> {
        public FetchAdsTask(Context context) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentValues cv = new ContentValues();
            cv.put("app_key", AppUtils.encodeKey(appKey));
            cv.put("grp", group);

            String json = null;
            try {
                // Posts to get_ad.php under the configured base URL with a 10000 ms timeout. Any
                // exception here ends the task with false.
                json = XwNet.httpPost(AppConfig.adBaseUrl + "get_ad.php", cv, 10000);
            }
            catch( Exception ex) {
                return false;
            }

            if (isCancelled()) {
                return false;
            }

            boolean his = parseAds(json);
            if (his == false) {
                return false;
            }

            return true;
        }

        /**
         * Every key read here is required. A missing key or a non-zero res_code makes parsing
         * return false, and items added before an exception stay in the list.
         */
        boolean parseAds(String jsonText) {
            try {
                JSONObject jo = new JSONObject(jsonText);
                int resCode = jo.getInt("res_code");
                // Reading res_msg makes a reply without it fail the parse; its value is not used.
                jo.getString("res_msg");
                if( resCode != 0 )
                    return false;

                JSONArray jsonArray = jo.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo2 = jsonArray.getJSONObject(i);
                    AdItem item = new AdItem();
                    item.seq = jo2.getInt("seq");
                    item.title = jo2.getString("title");
                    item.subtitle = jo2.getString("stitle");
                    item.imageUrl = jo2.getString("img");
                    item.minOsVersion = jo2.getInt("minos");
                    item.minAppVersion = jo2.getInt("minver");
                    item.maxAppVersion = jo2.getInt("maxver");
                    item.weight = jo2.getInt("weight");
                    item.clickUrl = jo2.getString("curl");

                    item.packageName = jo2.getString("pkg");

                    // Each limit applies only when it is positive. An item is dropped when minos
                    // is above the device OS version, when minver is above the app version code or
                    // when maxver is below it. For example, minver 100 and maxver 120 keep version
                    // code 110 and drop 121.
                    if(item.minOsVersion > 0) {
                        if (item.minOsVersion > AppUtils.getOsVersion()) {
                            continue;
                        }
                    }

                    if(item.minAppVersion > 0) {
                        if(item.minAppVersion > AppUtils.getVersionCode(context)) {
                            continue;
                        }
                    }

                    if(item.maxAppVersion > 0) {
                        if(item.maxAppVersion < AppUtils.getVersionCode(context)) {
                            continue;
                        }
                    }

                    // Ads for a package that is already installed on the device are skipped.
                    if(item.packageName.length() > 0) {
                        if(AppUtils.isPackageInstalled(context, item.packageName)) {
                            XwLog.debug(TAG, "installed package : " + item.packageName);
                            continue;
                        }
                    }

                    XwLog.debug(TAG, "ad=" + item.title);

                    ads.add(item);
                }

                return true;
            }
            catch (Exception ex) {
                XwLog.trace(TAG, "parse exception : " + ex.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAdsFetched(result);
        }

        /**
         * A cancelled task skips onLoadFinished, so the listener is not called and the views are
         * not refilled.
         */
        protected void onAdsFetched(Boolean success) {
            if (isCancelled()) {
                return;
            }

            onLoadFinished(success);
        }
    }

    /**
     * Runs on the main thread after a fetch. The success flag is forced to false when no ad can be
     * picked, even after a good fetch, and the listener gets the result before the views are
     * filled.
     */
    void onLoadFinished(boolean success) {
        loadTask = null;

        try {
            AdItem ad = getCurrentAd();
            if (ad == null) {
                success = false;
            }

            if (listener != null) {
                listener.onAdsReady(success, this);
            }

            reloadControls();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Fills views only when an ad can be picked and a container is bound. The icon is loaded from
     * the ad's image URL with Glide, and title and subtitle are set when their views exist.
     */
    void reloadControls() {
        AdItem bestAd = getCurrentAd();
        if (bestAd != null) {
            try {
                if (container != null) {
                    if(bestAd != null) {
                        Glide.with(container.getContext()).load(bestAd.imageUrl).into(iconView);
                    }
                    if (titleView != null)
                        titleView.setText(bestAd.title);
                    if (subtitleView != null)
                        subtitleView.setText(bestAd.subtitle);
                }
            }
            catch (Exception ex) {
                XwLog.debug(TAG, "reloadControls() exception : " + ex.getMessage());
            }
        }
    }

    public void setListener(OnAdLoadedListener onReady) {
        this.listener = onReady;
    }

    public static class AdItem {
        public int seq = 0;
        public String title = "";
        public String subtitle = "";
        public String imageUrl = "";
        public String clickUrl = "";
        public String packageName = "";

        public int minOsVersion = 0;
        public int minAppVersion = 0;
        public int maxAppVersion = 0;

        public int weight = 0;
    }

    /**
     * Picks an index with a chance in proportion to its weight. With weights 3, 0 and 5 the total
     * is 8: an r of 0 to 2 gives index 0 and an r of 3 to 7 gives index 2, so a weight of 0 is
     * never chosen. Returns -1 for an empty list or a total of zero or less.
     */
    public int pickWeightedIndex() {
        int total = 0;
        int bestIndex = 0;
        if (ads.size() == 0) {
            return -1;
        }

        for (int i = 0; i < ads.size(); i++) {
            total += ads.get(i).weight;
        }
        if (total <= 0) {
            return -1;
        }

        Random rand = new Random(System.currentTimeMillis());
        int r = rand.nextInt(total);
        int n = 0;
        for (int i = 0; i < ads.size(); i++) {
            n += ads.get(i).weight;
            if (r < n) {
                bestIndex = i;
                XwLog.debug(TAG, "best index : " + bestIndex);
                return i;
            }
        }

        return -1;
    }

    /**
     * The pick is cached, so later calls return the same ad until load clears it. lastShownTime
     * records when the pick was made.
     */
    public AdItem getCurrentAd() {
        if(currentAd != null)
            return currentAd;

        int bestIndex = pickWeightedIndex();
        if(bestIndex < 0)
            return null;

        currentAd = ads.get(bestIndex);
        lastShownTime = now();
        return currentAd;
    }

    /**
     * Does nothing without a current ad or with an empty click URL. The URL is opened before the
     * hit is posted, and the hit uses the appKey argument rather than the field.
     */
    public void reportClick(Context ctx, final String appKey) {
        if( currentAd == null || currentAd.clickUrl.isEmpty())
            return;

        AppUtils.openUrl(ctx, currentAd.clickUrl);

        // seq is copied into a final local so the background task reports the clicked ad even if
        // currentAd changes later.
        final int seq = currentAd.seq;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ContentValues cv = new ContentValues();
                cv.put("app_key", AppUtils.encodeKey(appKey));
                cv.put("version", AppUtils.getVersionCode(context));
                cv.put("ad_seq", seq);
                cv.put("action", 2);
                try {
                    XwNet.httpPost(AppConfig.adBaseUrl + "ad_hit.php", cv, 10000);
                }
                catch(Exception ex) {

                }
                return null;
            }
        }.execute();
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
