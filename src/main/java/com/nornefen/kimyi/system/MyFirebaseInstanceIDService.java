/*
 * Registers the device's Firebase messaging token with the server whenever Firebase issues a new
 * one. onTokenRefresh reads the token, and sendTokenToServer posts it with the same app_key,
 * user_key and version fields that HttpTask.fillCommonValues adds. It posts through OkHttp,
 * synchronously on the calling thread, and does not read the reply.
 */
package com.nornefen.kimyi.system;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.http.HttpTask;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String logTag = MyFirebaseInstanceIDService.class.getSimpleName();

    //Called if InstanceID token is updated.
    //Token updated 시 호출된다.
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only that a token arrived, not its value.
        Log.d(logTag, "Refreshed token received");

        //Send the newly generated token to the server.
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token)
    {
        Context context = this.getApplicationContext();

        OkHttpClient client = new OkHttpClient();

        // Field names and encoding match HttpTask.fillCommonValues, with token added.
        FormBody formBody = new FormBody.Builder()
                .add("app_key", AppUtils.encodeParam("B1012"))
                .add("user_key", AppUtils.encodeParam(Prefs.getUserKey(context)))
                .add("version", Integer.toString(AppUtils.getVersionCode(context)))
                .add("token", token)
                .build();

        Request request = new Request.Builder()
                .url(HttpTask.regFcmUrl)
                .post(formBody)
                .build();

        try {
            // execute blocks until the response arrives; only IOException is caught and printed.
            client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
