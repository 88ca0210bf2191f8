/*
 * Lazily creates a single process-wide Cognito credentials provider, S3 client and
 * TransferUtility, each built from the one before it. Everything is built from the application
 * context, so no Activity is held. Only the Context passed on the first call matters; later calls
 * return the cached objects.
 */
package app.storage;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

public class S3Provider {
    private static CognitoCachingCredentialsProvider credentialsProvider;

    private static AmazonS3Client s3Client;

    private static TransferUtility transferUtility;

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        // Configured with a fixed identity pool id string and the US_EAST_1 region.
        if (credentialsProvider == null)
            credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1); // Region

        return credentialsProvider;
    }

    public static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null)
            s3Client = new AmazonS3Client(getCredentialsProvider(context.getApplicationContext()));

        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null)
             transferUtility = new TransferUtility(getS3Client(context.getApplicationContext()), context.getApplicationContext());

        return transferUtility;
    }
}
