package com.fenmetec.utilities;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.util.Map;

/**
 * The S3 client behind the photo upload, set up from the settings in Constants.
 */
public class AmazonUtils {

    public static TransferUtility getTransferUtility(Context context) {
        // The plain S3 signer: the stand-in does not read the chunked bodies that V4 signing sends.
        AmazonS3Client s3Client = new AmazonS3Client(
                new BasicAWSCredentials(Constants.S3_ACCESS_KEY, Constants.S3_SECRET_KEY),
                new ClientConfiguration().withSignerOverride("S3SignerType"));
        s3Client.setEndpoint(Constants.S3_ENDPOINT);
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return new TransferUtility(s3Client, context.getApplicationContext());
    }

    /**
     * Puts one transfer's row fields into the map.
     */
    public static void fillMap(Map<String, Object> map, TransferObserver observer, boolean checked) {
        long total = observer.getBytesTotal();
        map.put("checked", checked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", total > 0 ? (int) (observer.getBytesTransferred() * 100 / total) : 0);
        map.put("state", observer.getState());
    }
}
