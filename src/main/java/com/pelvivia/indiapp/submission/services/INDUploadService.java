/*
 * Uploads one media file in parts and reports how it is going through local broadcasts of the
 * UPLOAD_EVENT action. startUpload reads the file's name and size, then sends its first 10240
 * bytes with the submission details to the API to open the upload. The API returns a result that
 * names the first block and gives an upload URL with authorization headers for it. From there,
 * upload, uploadNext and getNextPart call one another once per part: they report progress, PUT the
 * block's bytes and ask the API for the next block, until partsCompleted reaches totalParts.
 */
package com.pelvivia.indiapp.submission.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiError;
import com.pelvivia.indiapp.api.models.INDApiResponse;
import com.pelvivia.indiapp.api.models.INDApiSubmitData;
import com.pelvivia.indiapp.api.models.INDApiUploadResult;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.submission.models.INDUploadMedia;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Response;

public class INDUploadService extends IntentService {

    /**
     * The action and extra keys are shared with INDUploadEventReceiver, which reads the same
     * constants.
     */
    public static final String UPLOAD_EVENT = "INDUploadEvent";
    public static final String UPLOAD_STATUS = "INDUploadStatus";
    public static final String UPLOAD_PROGRESS = "INDUploadProgress";
    public static final String UPLOAD_DETAILS = "INDUploadDetails";

    /**
     * Status codes sent under UPLOAD_STATUS. The receiver switches on these values.
     */
    public static final int UPLOAD_START = 0;
    public static final int UPLOAD_IN_PROGRESS = 1;
    public static final int UPLOAD_COMPLETE = 2;
    public static final int UPLOAD_ERROR = 3;

    public static final String VIDEO = "Video";
    public static final String PHOTO = "Image";

    /**
     * Each part's body writer checks this flag, and once it is true, writing stops early.
     */
    protected boolean isCancelled = false;

    public INDUploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so the blocking
        // network calls below run off the main thread.
        startUpload(intent);
    }

    protected void startUpload(Intent intent)
    {
        Log.d(INDUploadService.class.getSimpleName(), "INDUploadService has started...");

        // Start is announced before anything is read or checked.
        Intent localIntent = new Intent(UPLOAD_EVENT);
        localIntent.putExtra(UPLOAD_STATUS, UPLOAD_START);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

        // The keys "MEDIA" and "SUBMIT_DATA" must match the ones the caller put on the intent.
        INDUploadMedia media = intent.getParcelableExtra("MEDIA");
        INDApiSubmitData submitData = intent.getParcelableExtra("SUBMIT_DATA");

        // If either extra is missing, the start broadcast is the only one sent for this intent.
        if (media != null && submitData != null)
        {
            Uri mediaUri = media.uri;

            ContentResolver contentResolver = getContentResolver();
            // A null projection returns all columns, including the openable display name and size
            // read below.
            Cursor mediaCursor =
                    contentResolver.query(
                            mediaUri,
                            null,
                            null,
                            null,
                            null);

            // A provider that knows no such file ends the upload with an error.
            if (mediaCursor == null || !mediaCursor.moveToFirst())
            {
                if (mediaCursor != null) mediaCursor.close();
                uploadError(null);
                return;
            }

            int displayNameIndex = mediaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = mediaCursor.getColumnIndex(OpenableColumns.SIZE);

            String displayName = mediaCursor.getString(displayNameIndex);
            long size = mediaCursor.getLong(sizeIndex);
            mediaCursor.close();
            if (media.mediaType == INDApiSubmitData.VIDEO)
            {
            }

            // The user ID goes in as a plain argument, while the token is sent as a text part.
            String userID = INDAppData.getInstance().getUser(getBaseContext()).userID;
            String userToken = INDAppData.getInstance().getUser(getBaseContext()).userToken;

            // The first 10240 bytes of the file, or the whole of a smaller one, go to the server
            // in the initiation request.
            byte[] blobData = get10240BlobData(mediaUri);
            if (blobData == null)
            {
                uploadError(null);
                return;
            }
            // Every field except the blob is a text/plain part. The blob is typed with the
            // submission's media type, which is also sent as a part of its own. The size is sent
            // as decimal text, so a 2500000-byte file sends "2500000".
            String dataParameters = submitData.parameters.getDataAsJson();
            RequestBody userTokenRb = RequestBody.create(MediaType.parse("text/plain"), userToken);
            RequestBody dataParametersRb = RequestBody.create(MediaType.parse("text/plain"), dataParameters);
            RequestBody entityIDRb = RequestBody.create(MediaType.parse("text/plain"), submitData.entityId);
            RequestBody fileSizeRb = RequestBody.create(MediaType.parse("text/plain"), Long.toString(size));
            RequestBody fileNameRb = RequestBody.create(MediaType.parse("text/plain"), displayName);
            RequestBody blobDataRb = RequestBody.create(MediaType.parse(submitData.mediaType), blobData);
            RequestBody mediaTypeRb = RequestBody.create(MediaType.parse("text/plain"), submitData.mediaType);
            // The team ID and submit options parts are sent empty.
            RequestBody teamIDRb = RequestBody.create(MediaType.parse("text/plain"), "");
            RequestBody submitOptsRb = RequestBody.create(MediaType.parse("text/plain"), "");
            Call<INDApiUploadResult> uploadInitiationCall =
                    INDApiServiceGenerator
                            .createService(INDApiService.class, getBaseContext())
                            .getSubmitInitialization(
                                    userID,
                                    userTokenRb,
                                    dataParametersRb,
                                    entityIDRb,
                                    fileSizeRb,
                                    fileNameRb,
                                    blobDataRb,
                                    mediaTypeRb,
                                    teamIDRb,
                                    submitOptsRb
                            );

            try {
                // execute blocks until the response arrives, which is allowed on this worker
                // thread.
                Response<INDApiUploadResult> response = uploadInitiationCall.execute();
                if (response.isSuccessful())
                {
                    // The body names the first block to send and holds the part counts that drive
                    // upload.
                    INDApiUploadResult uploadResult = response.body();

                    // start the upload
                    upload(media.uri, uploadResult);
                }
                else
                {
                    // A failed status is turned into an INDApiError, and its message becomes the
                    // error details.
                    INDApiError error = INDApiError.parseError(response);
                    Log.d(INDUploadService.class.getSimpleName(), String.format("(Status Code: %d) Upload initiation failed with error: %s", error.statusCode, error.message));
                    uploadError(error.message);
                }
            } catch (Exception e) {
                // The whole upload chain runs inside this try. Any exception that reaches here,
                // including a runtime one thrown further down the chain, becomes an error
                // broadcast carrying its message.
                Log.d(INDUploadService.class.getSimpleName(), String.format("Exception was thrown with %s", e.getLocalizedMessage()));
                uploadError(e.getLocalizedMessage());
            }
        }
    }

    protected void upload(Uri uri, INDApiUploadResult uploadResult)
    {
        // Progress is reported before each part, so 3 of 8 parts done gives 0.375. Once
        // partsCompleted reaches or passes totalParts, the upload is complete, which means a
        // result with zero total parts completes at once.
        if (uploadResult.partsCompleted < uploadResult.totalParts)
        {
            // report progress
            float progress = (float)uploadResult.partsCompleted / (float)uploadResult.totalParts;

            Intent localIntent = new Intent(UPLOAD_EVENT);
            localIntent.putExtra(UPLOAD_STATUS, UPLOAD_IN_PROGRESS);
            localIntent.putExtra(UPLOAD_PROGRESS, progress);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

            // upload the next part
            uploadNext(uri, uploadResult);
        }
        else
        {
            uploadComplete();
        }
    }

    protected void uploadNext(Uri uri, INDApiUploadResult uploadResult)
    {
        // The server gives the block as start and end byte offsets, and its length is end minus
        // start. For example, 0 to 5242880 gives 5242880 bytes.
        int blockStart = uploadResult.blockStart;
        int blockEnd = uploadResult.blockEnd;
        final int length = blockEnd - blockStart;
        // The block's bytes are read into memory in full before the request is built.
        final byte[] data = readData(uri, blockStart, blockEnd);
        if (data == null)
        {
            uploadError(null);
            return;
        }

        // This body writes the bytes one at a time so that isCancelled is checked between them.
        // contentLength reports the full block length in advance.
        RequestBody fileBody = new RequestBody() {
            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public MediaType contentType() {
                return MediaType.parse("multipart/form-data; charset=UTF-8");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for (int i = 0; i < length && !isCancelled; i++)
                {
                    sink.writeByte(data[i]);
                }
            }
        };
        // The upload URL and the authorization and date headers all come from the API result and
        // are used as given.
        Request uploadRequest = new Request.Builder()
                .url(uploadResult.uploadUrl)
                .addHeader("Content-Length", Integer.toString(length))
                .addHeader("Authorization", uploadResult.authorization)
                .addHeader("x-amz-date", uploadResult.authorizationDate)
                .addHeader("Content-Type", "multipart/form-data; charset=UTF-8")
                .put(fileBody)
                .build();
        OkHttpClient uploadClient = new OkHttpClient();

        try {
            okhttp3.Response partUploadResponse = uploadClient.newCall(uploadRequest).execute();
            // Only the status line is read, so the body is released at once.
            partUploadResponse.close();
            // Only status OK (200) counts as success; any other code ends the upload with an
            // error broadcast.
            if (partUploadResponse.code() == INDApiResponse.OK) // uploaded successfully
            {
                // Success hands control to getNextPart, which asks the API for the next block by
                // manifest ID.
                getNextPart(uri, uploadResult.manifestId);
            }
            else // has an error
            {
                Log.d(INDUploadService.class.getSimpleName(), String.format("An error was encountered while uploading to AWS: %s", partUploadResponse.message()));
                uploadError(partUploadResponse.message());
            }
        } catch (IOException e) {
            Log.d(INDUploadService.class.getSimpleName(), String.format("Exception was thrown with %s", e.getLocalizedMessage()));
            uploadError(e.getLocalizedMessage());
        }
    }

    protected void getNextPart(Uri uri, String manifestID)
    {
        String userToken = INDAppData.getInstance().getUser(getBaseContext()).userToken;
        String userId = INDAppData.getInstance().getUser(getBaseContext()).userID;

        INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getBaseContext());

        // Here the token is passed as a plain string, unlike the text part used in the initiation
        // call.
        Call<INDApiUploadResult> nextPartCall = apiService.getNextPart(userId, userToken, manifestID);
        try {
            Response<INDApiUploadResult> response = nextPartCall.execute();
            if (response.isSuccessful())
            {
                INDApiUploadResult uploadResult = response.body();

                // The new result loops back into upload, which either sends the next part or
                // completes.
                upload(uri, uploadResult);
            }
            else
            {
                INDApiError error = INDApiError.parseError(response);
                Log.d(INDUploadService.class.getSimpleName(), String.format("(Status Code: %d) GetNext failed with error: %s", error.statusCode, error.message));
                uploadError(error.message);
            }
        } catch (Exception e) {
            Log.d(INDUploadService.class.getSimpleName(), String.format("Exception was thrown with %s", e.getLocalizedMessage()));
            uploadError(e.getLocalizedMessage());
        }
    }

    protected void uploadComplete()
    {
        Log.d(INDUploadService.class.getSimpleName(), "Upload Complete!");

        Intent localIntent = new Intent(UPLOAD_EVENT);
        localIntent.putExtra(UPLOAD_STATUS, UPLOAD_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    protected void uploadError(String errorDetails)
    {
        Intent localIntent = new Intent(UPLOAD_EVENT);
        localIntent.putExtra(UPLOAD_STATUS, UPLOAD_ERROR);
        // Details may be null. In that case the extra holds null, and the receiver passes null on
        // to its listener.
        localIntent.putExtra(UPLOAD_DETAILS, errorDetails);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Returns the first 10240 bytes, or all the bytes of a smaller file, reading until the buffer
     * is full or the stream ends; if the open or a read fails, it returns null.
     */
    protected byte[] get10240BlobData(Uri uri)
    {
        byte[] result = null;

        // try-with-resources closes the stream whether or not the read succeeds.
        try (InputStream inputStream = getContentResolver().openInputStream(uri))
        {
            byte[] copyBuffer = new byte[10240];

            // A 4000-byte file stops the read at 4000 and gives a 4000-byte copy. An empty file
            // gives an empty array, not null.
            int bytesRead = readFully(inputStream, copyBuffer);

            // The bytes are sent as they are, with no decoding.
            result = Arrays.copyOf(copyBuffer, bytesRead);
        }
        catch (Exception e) {}

        return result;
    }

    /**
     * Reads end - offset bytes from offset on; if the open or a read fails, it returns null.
     */
    protected byte[] readData(Uri uri, int offset, int end)
    {
        // The array has the full block length from the start. If the stream ends before the block
        // does, the remaining bytes stay zero.
        byte[] result = new byte[end - offset];

        InputStream inputStream = null;
        try
        {
            inputStream = getContentResolver().openInputStream(uri);

            // Skipping past the earlier bytes makes the read start at this block's offset. A
            // skip may move fewer bytes than asked, so it is repeated.
            long skipped = 0;
            while (skipped < offset)
            {
                long count = inputStream.skip(offset - skipped);
                // When skip moves nothing, reading one byte both steps past that byte and tells
                // whether the stream has ended. At the end of the stream, the loop stops and the
                // read below gets nothing.
                if (count <= 0)
                {
                    if (inputStream.read() == -1) break;
                    count = 1;
                }
                skipped += count;
            }

            readFully(inputStream, result);
            inputStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // Either failure returns null, which uploadNext turns into an error broadcast.
            result = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * A single read may return fewer bytes than asked, so reads repeat until the buffer is full
     * or the stream ends. Returns the number of bytes read.
     */
    private static int readFully(InputStream inputStream, byte[] buffer) throws IOException
    {
        int bytesRead = 0;
        int count;
        // With a 10240-byte buffer, a first read of 8192 bytes leaves room for 2048. The second
        // read then asks for only 2048, and bytesRead ends at 10240.
        while (bytesRead < buffer.length && (count = inputStream.read(buffer, bytesRead, buffer.length - bytesRead)) != -1)
        {
            bytesRead += count;
        }
        return bytesRead;
    }
}
