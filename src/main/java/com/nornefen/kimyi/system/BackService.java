package com.nornefen.kimyi.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nornefen.kimyi.http.HttpTask;
import com.nornefen.kimyi.util.ApiResponse;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.Prefs;

/**
 * Runs each command on its own thread and stops itself once pendingCount falls back to 0.
 */
public class BackService extends Service
{
    public static final int CMD_HEARTBEAT	= 1;
    public static final int CMD_LINK_HIT	= 2;
    StopHandler handler;
    /**
     * Raised in onStartCommand and lowered in StopHandler. Both run on the main thread.
     */
    int pendingCount = 0;

    public BackService() {
    }

    @Override
    public void onCreate() {
        this.handler = new StopHandler();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            int cmd = 0;
            String param1 = "";
            String param2 = "";
            if (intent != null) {
                cmd = intent.getIntExtra("CMD", 0);
                param1 = intent.getStringExtra("PARAM1");
                param2 = intent.getStringExtra("PARAM2");
            }

            // Any nonzero cmd is counted, even an unknown one, and run() still posts the stop
            // message for it, so the count stays balanced.
            if (cmd != 0) {
                WorkerThread t = new WorkerThread(cmd, param1, param2);
                t.start();
                this.pendingCount++;//no sync
            }
        } catch (Exception ex) {

        }

        // After the process is killed, the service is not restarted, so an unfinished command is
        // lost.
        return START_NOT_STICKY;
    }

    class WorkerThread extends Thread {
        int command = 0;
        String param1 = "";
        String param2 = "";

        public WorkerThread(int cmd, final String param1, final String param2) {
            this.command = cmd;
            this.param1 = param1;
            this.param2 = param2;
        }

        public void run() {
            switch (this.command) {
                case CMD_HEARTBEAT:
                    sendHeartbeat();
                    break;

                case CMD_LINK_HIT:
                    sendLinkHit();
                    break;
            }

            // Posted once per thread whatever the command did, matching the single increment in
            // onStartCommand.
            handler.sendEmptyMessage(0);
        }

        void sendHeartbeat() {
            try {
                final String res = HttpTask.heartbeat(BackService.this);
                final ApiResponse result = ApiResponse.parse(res);
                final long nowTime = AppUtils.getCurrentTime();
                // Stored before the result is checked, so every attempt counts toward
                // BackReceiver's 12-hour gate.
                Prefs.setLastHeartbeatRequestTime(BackService.this, nowTime);

                if (result != null && result.resCode == 0) {
                    Prefs.setHeartbeatHealthy(BackService.this, true);
                    Prefs.setLastHealthyResponseTime(BackService.this, nowTime);
                }
                else {
                    Prefs.setHeartbeatHealthy(BackService.this, false);
                }
            } catch (Exception ex) {
            }
        }

        void sendLinkHit() {
            // Params arrive as decimal strings written by startWithIds.
            final int idx  = Integer.parseInt(param1);
            final int type = Integer.parseInt(param2);
            try {
                final String res = HttpTask.linkHit(getApplicationContext(), idx, type);
                final ApiResponse result = ApiResponse.parse(res);
            } catch (Exception ex) {
            }
        }
    }

    static public void start(final Context context, int cmd)
    {//static – 메소드가 static일 때 이 메소드는 클래스 레벨(즉 객체 불필요: static method는 로딩될때 생성되는 메모리 영역인 클래스 레벨에 생성되므로 객체를 만들 필요 없다)에 묶여있기 때문에 instance level에 있는 변수/메소드는 access 할 수 없다.

        String param1 = "";
        String param2 = "";

        startWithParams(context, cmd, param1, param2);
    }

    static public void startWithParams(final Context context, int cmd, String param1, String param2)
    {//static – 메소드가 static일 때 이 메소드는 클래스 레벨(즉 객체 불필요: static method는 로딩될때 생성되는 메모리 영역인 클래스 레벨에 생성되므로 객체를 만들 필요 없다)에 묶여있기 때문에 instance level에 있는 변수/메소드는 access 할 수 없다.

        // Extra keys must match those read in onStartCommand.
        Intent intent = new Intent(context, BackService.class);
        intent.putExtra("CMD", cmd);
        intent.putExtra("PARAM1", param1);
        intent.putExtra("PARAM2", param2);
        context.startService(intent);
    }

    static public void startWithIds(final Context context, int idx, int type)
    {//static – 메소드가 static일 때 이 메소드는 클래스 레벨(즉 객체 불필요: static method는 로딩될때 생성되는 메모리 영역인 클래스 레벨에 생성되므로 객체를 만들 필요 없다)에 묶여있기 때문에 instance level에 있는 변수/메소드는 access 할 수 없다.

        String param1 = Integer.toString(idx);
        String param2 = Integer.toString(type);

        startWithParams(context, CMD_LINK_HIT, param1, param2);
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there too.
     */
    class StopHandler extends Handler {

        public void handleMessage(Message msg) {
            try {
                BackService.this.pendingCount--;//no sync
                if (BackService.this.pendingCount == 0) {
                    BackService.this.stopSelf();
                }
            } catch (Exception ex) {
            }
        }
    }
}
