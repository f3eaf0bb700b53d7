/*
 * Sends form-encoded POST requests to the app's server, either as a background AsyncTask or
 * through blocking static helpers. A task is built with a request type, gets extra form fields
 * through addParam, and when executed runs doRequest off the main thread. doRequest looks up the
 * type in the endpoint table and posts the common fields plus the added ones. The reply string
 * then reaches onPostExecute on the main thread, which hands it to the owning TaskManager or
 * straight to the Callback. Requests that go through postForm return an empty string instead of
 * throwing or returning null.
 */
package com.nornefen.kimyi.http;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.nornefen.kimyi.common.AppConfig;
import com.nornefen.kimyi.system.MyLib;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.xwlib.XwNet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HttpTask extends AsyncTask
{
    public interface Callback
    {
        void onResult(HttpTask task, int taskType, String result);
    }

    public static final String loginUrl = AppConfig.apiBaseUrl + "login.php";
    public static final String heartbeatUrl = AppConfig.apiBaseUrl + "heartbeat.php";
    public static final String lineNoticeUrl = AppConfig.apiBaseUrl + "line_notice.php";
    public static final String getListUrl = AppConfig.listBaseUrl + "get_list2.php";
    public static final String linkHitUrl = AppConfig.listBaseUrl + "link_hit.php";
    public static final String regFcmUrl = AppConfig.apiBaseUrl + "reg_fcm.php";

    /**
     * Lookup table for requestEndpoint: the type given to the constructor must match one of these
     * ids, 1 to 6. For example, type 4 posts to getListUrl, and any other type sends nothing and
     * yields an empty string.
     */
    private static Endpoint[] endpoints = {
            new Endpoint(1, loginUrl),
            new Endpoint(2, heartbeatUrl),
            new Endpoint(3, lineNoticeUrl),
            new Endpoint(4, getListUrl),
            new Endpoint(5, linkHitUrl),
            new Endpoint(6, regFcmUrl)
    };


    /**
     * One extra form field, kept in params in the order addParam was called.
     */
    public class Param
    {
        public String name = "";
        public String value = "";

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * post copies these over the common fields, so a name such as user_key given here replaces the
     * common value.
     */
    ArrayList<Param> params = new ArrayList<Param>();
    Context context;
    int type;
    Callback callback;
    /**
     * Set only when a TaskManager created the task, and deliverResult then routes the result
     * through the manager instead of the callback. It is held weakly so a running task does not
     * keep the manager alive.
     */
    WeakReference<TaskManager> callbackRef;

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the background thread; the execute arguments are ignored and the request type
        // comes from the constructor.
        return doRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with the string doRequest returned.
        deliverResult((String)result);
    }

    public HttpTask(final Context context, final int type, Callback callback, TaskManager callbackRef) {
        this.context = context;
        this.type = type;
        this.callback = callback;

        if (callbackRef != null) {
            this.callbackRef = new WeakReference<TaskManager>(callbackRef);
        }
    }

    public void addParam(final String name, final String value) {
        Param p = new Param(name, value);
        this.params.add(p);
    }

    /**
     * Integer overload that sends the number as its decimal string.
     */
    public void addParam(final String name, int value) {
        Param p = new Param(name, Integer.toString(value));
        this.params.add(p);
    }

    public String post(final String apiUrl) {
        ContentValues param = new ContentValues();

        // Common fields go in first so a same-named added param overwrites them in the
        // ContentValues.
        HttpTask.fillCommonValues(this.context, param);

        for (int i = 0; i < this.params.size(); i++) {
            Param p = this.params.get(i);
            param.put(p.name, p.value);
        }

        return HttpTask.postForm(apiUrl, param);
    }

    public String requestEndpoint(int type) {
        // Linear search in which the first entry whose id matches wins.
        for (int i = 0; i < this.endpoints.length; i++) {
            Endpoint e = this.endpoints[i];
            if (e.id == type) {
                return this.post(e.url);
            }
        }

        // Unknown type, so no request is made.
        return "";
    }

    public static String heartbeat(final Context context) {
        final MyLib myLib = new MyLib();
        ContentValues param = new ContentValues();
        HttpTask.fillCommonValues(context, param);

        // Unlike the other helpers this skips postForm, so whatever XwNet returns or throws goes
        // to the caller as is. The timeout is 10 seconds.
        return XwNet.httpPost(HttpTask.heartbeatUrl, param, 10 * 1000);
    }

    //목록 호출
    public static String getList(final Context context, String update_key) {
        // Blocks until the reply arrives and posts the common fields plus update_key to the list
        // endpoint.
        ContentValues param = new ContentValues();

        HttpTask.fillCommonValues(context, param);
        param.put("update_key", update_key);

        return HttpTask.postForm(HttpTask.getListUrl, param);
    }

    public static String linkHit(final Context context, int idx, int type) {
        ContentValues param = new ContentValues();

        HttpTask.fillCommonValues(context, param);
        // idx is sent under the form name id. The type here is a link type, not a request type
        // from the endpoint table.
        param.put("id", idx);
        param.put("type", type);
        return HttpTask.postForm(HttpTask.linkHitUrl, param);
    }

    protected String doRequest(final String... params)
    {
        //main thread에서 cancel 가능하다.
        if (this.isCancelled()) {
            return "";
        }

        String ret = "";
        try {
            int type = this.type;
            // Any exception from the request leaves ret empty.
            ret = this.requestEndpoint(this.type);
        } catch (Exception ex) {
            ;
        }

        return ret;
    }

    protected void deliverResult(final String result) {
        // Tasks cancelled through TaskManager.cancelAll stop here, so they never reach the manager
        // or the callback.
        if (this.isCancelled()) {
            //cancel task는 callback 호출 하지 않는다.
            return;
        }

        TaskManager mgr = null;
        // Manager path: if the manager has been garbage collected, the result is dropped and the
        // direct callback is not tried either.
        if (this.callbackRef != null) {//means: created by TaskManager
            mgr = this.callbackRef.get();
            if (mgr != null) {
                mgr.onTaskFinished(this, result);
            }
        }
        else if (this.callback != null) {
            try {
                // Callbacks always get a non-null string, and exceptions they throw are swallowed.
                String data = (result != null) ? result : "";
                this.callback.onResult(this, this.type, data);
            } catch (Exception ex) {
                ;
            }
        }
    }


    /**
     * user_key is read from Prefs on each call, so every request carries the key stored at that
     * moment.
     */
    public static void fillCommonValues(final Context context, ContentValues param) {
        param.put("app_key", AppUtils.encodeParam("B1012"));
        param.put("user_key", AppUtils.encodeParam(Prefs.getUserKey(context)));
        param.put("version", Integer.toString(AppUtils.getVersionCode(context)));
    }

    public static String postForm(final String apiUrl, ContentValues data) {
        String ret = "";

        try {
            // 10 * 1000 = 10000 ms timeout.
            ret = XwNet.httpPost(apiUrl, data, 10 * 1000);
        } catch (Exception ex) {
        }

        // Callers can rely on a non-null string.
        if (ret == null) {
            ret = "";
        }

        return ret;
    }


}
