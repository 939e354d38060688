package com.lorrelix.kriyoschool.filesUploadTasks;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;

/**
 * Holds one post upload: its runnable, model and notification builder, plus the thread it runs on.
 */
public class UploadTask implements FileUploadRunnable.TaskRunnableUploadMethods
{

    // The Thread on which this task is currently running.


    private Thread mCurrentThread;


    private Runnable mUploadRunnable;

    // The FileUploadManager instance.

    private static FileUploadManager sFileUploadManager;


    private DatabasePostModel mDatabasePostModel;

    private NotificationCompat.Builder builder;
    /**
     * This replaces the shared static manager reference each time a task is built.
     */
    UploadTask(DatabasePostModel model, Context context, NotificationCompat.Builder builder) {

        this.mUploadRunnable = new FileUploadRunnable(this, model, context, builder);
        mDatabasePostModel = model;
        this.builder = builder;

        sFileUploadManager = FileUploadManager.getInstance();

    }

    public Thread getCurrentThread() {
        // This locks on the shared manager, so the read is ordered against setCurrentThread across
        // tasks.
        synchronized(sFileUploadManager) {
            return mCurrentThread;
        }
    }

    /**
     * Sets the Thread this task is currently running on.
     *
     * @param thread the Thread
     */
    public void setCurrentThread(Thread thread) {
        synchronized(sFileUploadManager) {
            mCurrentThread = thread;
        }
    }

    /**
     * An implementation of the method in FileUploadRunnable. Sets the Thread that this instance
     * is running on.
     * @param currentThread the current Thread
     */
    @Override
    public void setUploadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }


    /**
     * Returns the upload Runnable instance
     *
     * @return A FileUploadRunnable instance
     */
    Runnable getUploadRunnable() {
        return mUploadRunnable;
    }

    /**
     * Sets the FileUploadManager used by this task
     * @param fileUploadManager The upload pool manager
     */
    void initializeUploaderTask(FileUploadManager fileUploadManager) {
        // This writes a static field, so the manager changes for every task, not just this one.
        sFileUploadManager = fileUploadManager;
    }
    DatabasePostModel getModel() {
        return mDatabasePostModel;
    }

    NotificationCompat.Builder getNotiBuilder() {
        return builder;
    }


}
