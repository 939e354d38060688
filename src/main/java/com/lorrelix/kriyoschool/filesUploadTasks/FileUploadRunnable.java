package com.lorrelix.kriyoschool.filesUploadTasks;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;

/**
 * Runs on a pool thread and picks the worker for the post: "Gallery" posts use GalleryUploadWork,
 * and everything else uses CompressAndUploadWork.
 */
public class FileUploadRunnable implements Runnable {


    /*
     * Implemented by the upload task that owns this runnable.
     */
    interface TaskRunnableUploadMethods {

        /*
         * Sets the thread that this Runnable runs on, so the upload task
         * can interrupt it.
         */
        void setUploadThread(Thread currentThread);
    }

    // An object that implements the interface
    final TaskRunnableUploadMethods mUploadTask;

    final DatabasePostModel mDatabasePostModel;
    final Context context;
    private NotificationCompat.Builder builder;

    @Override
    public void run() {
        // The thread is registered first so the owning task can interrupt it while this runs.
        mUploadTask.setUploadThread(Thread.currentThread());

        //Setting it's thread priority to background process
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            // stop early if the thread was interrupted before starting
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (mDatabasePostModel != null) {
                if(mDatabasePostModel.getActName().equals("Gallery")){
                    // The worker does all of its work in its constructor, so interrupts after this
                    // point are not checked here.
                    new GalleryUploadWork(mDatabasePostModel, context,builder);
                }else{
                    new CompressAndUploadWork(mDatabasePostModel, context,builder);
                }

            }

        } catch (InterruptedException interruptEx) {
            interruptEx.printStackTrace();
        }

    }

    FileUploadRunnable(TaskRunnableUploadMethods uploadTask, DatabasePostModel post_model, Context context, NotificationCompat.Builder builder) {
        mUploadTask = uploadTask;
        mDatabasePostModel = post_model;
        this.context = context;
        this.builder =  builder;
    }
}
