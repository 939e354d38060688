package com.lorrelix.kriyoschool.utils;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.lorrelix.kriyoschool.network.AppController;

/**
 * Builds the S3 client that the upload screens and workers hand to TransferUtility and use for
 * getResourceUrl and deleteObject. Buckets are "lssplprod/<schoolId>/<folder>", so every URL is
 * path-style: <endpoint>/lssplprod/<schoolId>/<folder>/<key>.
 * The app ships no AWS credentials here; a fixed anonymous provider stands in, so requests go
 * unsigned. When the backend setting (AppController.backendUrl()) is present the client talks to
 * that backend instead of AWS, the same way the app's request queue does.
 */
public class AWSUtility {

    /**
     * A new client is built on every call, so an endpoint or options change reaches only clients
     * made afterwards.
     */
    public AmazonS3Client credentialsProvider(Context context) {
        // The TransferUtility built on this client needs the SDK's network-loss handler, which its
        // TransferService would otherwise create.
        TransferNetworkLossHandler.getInstance(context.getApplicationContext());
        // With anonymous credentials the SDK skips signing, so the S3 side must accept unsigned
        // requests.
        AmazonS3Client s3 = new AmazonS3Client(new StaticCredentialsProvider(new AnonymousAWSCredentials()));
        String backend = AppController.backendUrl();
        // With no backend setting the client keeps the SDK's default AWS endpoint and virtual-host
        // addressing.
        if (backend != null) {
            s3.setEndpoint(backend);
            // Path-style keeps the bucket in the path rather than the host name, so the backend
            // host serves every bucket. Chunked encoding is turned off so uploads go as one plain
            // body.
            s3.setS3ClientOptions(S3ClientOptions.builder()
                    .setPathStyleAccess(true)
                    .disableChunkedEncoding()
                    .build());
        }
        return s3;
    }
}
