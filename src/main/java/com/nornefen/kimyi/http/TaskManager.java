/*
 * Tracks the HttpTasks it creates so they can be cancelled together, and passes each finished
 * task's result to that task's callback. createTask registers the task, and HttpTask.deliverResult
 * calls onTaskFinished, which removes the task from the list before the callback runs.
 */
package com.nornefen.kimyi.http;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class TaskManager
{
    private Context context;
    private ArrayList<HttpTask> tasks;

    public TaskManager(Context context) {
        this.context = context;
        this.tasks = new ArrayList<HttpTask>();
    }

    @Override
    public void finalize() {
        // Cancels pending tasks when the manager is collected, which can happen while they run
        // because tasks hold it only weakly.
        this.cancelAll();
    }

    public HttpTask createTask(final int type, HttpTask.Callback callback) {
        HttpTask task = new HttpTask(this.context, type, callback, this);
        this.tasks.add(task);
        return task;
    }

    public void cancelAll() {
        for (int i = 0; i < this.tasks.size(); i++) {
            final HttpTask t = this.tasks.get(i);
            t.cancel(true);
        }

        this.tasks.clear();
    }

    //called inside HttpTask
    public void onTaskFinished(HttpTask task, final String result) {
        final int index = this.tasks.indexOf(task);
        // A task already cleared by cancelAll is not found, so its callback is not called.
        if (index < 0) {
            return;
        }

        this.tasks.remove(index);

        if (task.callback != null) {
            try {
                String data = (result != null) ? result : "";
                task.callback.onResult(task, task.type, data);
            } catch (Exception ex) {
                Log.e("HttpTaskMgr", ex.getMessage());
            }
        }
    }

}
