package com.lorrelix.kriyoschool.filesUploadTasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A process-wide singleton that runs post uploads on a fixed-size thread pool and builds their
 * notifications.
 */
public class FileUploadManager {

    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    /**
     * The core and maximum sizes are equal and the queue is unbounded, so the pool never grows
     * past the CPU count; extra tasks wait in the queue.
     */
    private static final int CORE_POOL_SIZE = NUMBER_OF_CORES;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    //the queue will maintain the order of tasks, FIFO
    private final BlockingQueue<Runnable> mUploadWorkQueue;
    private final ThreadPoolExecutor mUploadThreadPool;
    //tasks that a pool thread is currently running, with the thread running each one
    private final Map<Runnable, Thread> mRunningTasks = new ConcurrentHashMap<>();

    //The singleton class to make a single instance throughout the project
    private static FileUploadManager sInstance = new FileUploadManager();

    private static String CHANNEL_ID = "Kriyo0";
    private static NotificationManager mNotificationManager;
    private static NotificationChannel mChannel;

    private FileUploadManager() {
        mUploadWorkQueue = new LinkedBlockingQueue<Runnable>();
        mUploadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mUploadWorkQueue) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                mRunningTasks.put(r, t);
                super.beforeExecute(t, r);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                mRunningTasks.remove(r);
            }
        };
        // Idle threads, including core ones, stop after one second, so no threads stay alive when
        // nothing is uploading.
        mUploadThreadPool.allowCoreThreadTimeOut(true); //enabling core thread time out
    }

    static public void startUpload(DatabasePostModel databasePostModel, Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = createNotification(databasePostModel.getNotiID(), context, databasePostModel.getActName());
        builder.setOngoing(true);
        // Both waiting and running tasks are checked, so a post with the same uid starts only once.
        synchronized (sInstance) {
            if (!contains(databasePostModel.getUid())) {
                UploadTask uploadTask = new UploadTask(databasePostModel, context, builder);
                uploadTask.initializeUploaderTask(sInstance);
                sInstance.mUploadThreadPool.execute(uploadTask.getUploadRunnable());
            }
        }
    }

    private static NotificationCompat.Builder createNotification(long notiID, Context context, String actName) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created once per process; later calls reuse it.
            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, "Kriyo School", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            // No space is added, so the title reads like "Diary updatePosting".
            builder.setContentTitle(actName + "Posting")
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setAutoCancel(true).setWhen(System.currentTimeMillis());
            return builder;
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setAutoCancel(true).setContentTitle(actName + "Posting")
                    .setWhen(System.currentTimeMillis());
            return builder;
        }
    }


    /**
     * Queued tasks are removed from the queue; a task that is already running has its thread
     * interrupted.
     */
    public static void deleteUpload(String u_id) {
        //Converting to an array to avoid any concurrent modification exception
        // toArray copies the queue, so the loop below reads a fixed copy. The queue holds each
        // task's FileUploadRunnable, whose mUploadTask is the UploadTask.
        UploadTask[] uploadArr = queuedTasks();

        //iterate over the array to find and stop corresponding task
        synchronized (sInstance) {
            for (int i = 0; i < uploadArr.length; i++) {
                if (uploadArr[i].getModel() != null && uploadArr[i].getModel().getUid() != null) {
                    if (uploadArr[i].getModel().getUid().equals(u_id)) {
                        sInstance.mUploadThreadPool.remove(uploadArr[i].getUploadRunnable());
                    }
                }
            }
            for (Map.Entry<Runnable, Thread> entry : sInstance.mRunningTasks.entrySet()) {
                String uid = uidOf(entry.getKey());
                if (uid != null && uid.equals(u_id)) {
                    // retrieving the thread where the task is running
                    entry.getValue().interrupt();
                }
            }
        }
    }

    private static String uidOf(Runnable r) {
        UploadTask task = (UploadTask) ((FileUploadRunnable) r).mUploadTask;
        return task.getModel() != null ? task.getModel().getUid() : null;
    }

    private static boolean contains(String u_id) {
        boolean found = false;
        //Converting to an array to avoid any concurrent modification exception
        UploadTask[] uploadArr = queuedTasks();

        //iterate over the array to find a task with the given id
        synchronized (sInstance) {
            for (int i = 0; i < uploadArr.length; i++) {
                if (uploadArr[i].getModel() != null && uploadArr[i].getModel().getUid() != null) {
                    if (uploadArr[i].getModel().getUid().equals(u_id)) {
                        found = true;
                    }
                }
            }
            for (Runnable running : sInstance.mRunningTasks.keySet()) {
                String uid = uidOf(running);
                if (uid != null && uid.equals(u_id)) {
                    found = true;
                }
            }
        }
        return found;
    }

    private static UploadTask[] queuedTasks() {
        Runnable[] queued = sInstance.mUploadWorkQueue.toArray(new Runnable[0]);
        UploadTask[] tasks = new UploadTask[queued.length];
        for (int i = 0; i < queued.length; i++) {
            tasks[i] = (UploadTask) ((FileUploadRunnable) queued[i]).mUploadTask;
        }
        return tasks;
    }

    public static FileUploadManager getInstance() {
        return sInstance;
    }
}
