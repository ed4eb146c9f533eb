package com.velnenor.advancedwidget.topcontacts;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This is the Async task used in the fetching of information concerning the Top Contacts.
 */
public class TopContactsAsyncTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

    /**
     * This interface notifies of the contacts information.
     */
    public interface InfoPreparedListener {
        /**
         * This is called when the pictures has been fetched.
         *
         * @param result
         *            The fetched pictures, or null if the task was cancelled.
         */
        void onPicturesFetched(ArrayList<Bitmap> result);
    }


    private ArrayList<String> mUris;

    private final InfoPreparedListener mListener;

    private final ContentResolver mResolver;

    private final int mImageWidth;

    private final int mImageHeight;

    /**
     * @param resolver
     *            Used to find the image associated to the contact.
     * @param listener
     *            Notified when the pictures have been fetched.
     * @param uris
     *            Uris of the contact images.
     * @param imageWidth
     *            Width of the image of the contact.
     * @param imageHeight
     *            Height of the image of the contact.
     */
    public TopContactsAsyncTask(ContentResolver resolver, InfoPreparedListener listener,
            ArrayList<String> uris, final int imageWidth, final int imageHeight) {
        super();
        // The uris list is kept as given and read later on the background thread.
        if (resolver == null || listener == null || uris == null) {

            throw new IllegalArgumentException("The input parameter must not be null");
        }

        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mResolver = resolver;
        mListener = listener;
        mUris = uris;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(Void... params) {
        // Fetch pictures from Uri. Uris is already prepared, but there is no image data so far.
        ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
        String uri;
        Bitmap picture;
        // Cancellation stops the loop early, so the result may be shorter than mUris.
        for (int i = 0; i < mUris.size() && !isCancelled(); ++i) {
            uri = mUris.get(i);
            picture = null;
            if (uri != null) {
                picture = fetchContactImage(uri);
            }
            // An entry is added even when it is null, so that each index matches the same index in
            // mUris. A null entry means a null uri or a failed load.
            pictures.add(picture);
        }
        return pictures;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> result) {
        mListener.onPicturesFetched(result);
    }

    /**
     * The listener also hears of cancellation, with null in place of a list.
     */
    @Override
    protected void onCancelled() {
        mListener.onPicturesFetched(null);
    }

    /**
     * Load the image for a contact. The image is decoded with a sample size chosen from the
     * requested width and height, so the returned size is not guaranteed to be equal to them.
     *
     * @param stringUri
     *            Uri to contact.
     * @return Bitmap containing the image, or null if it could not be loaded.
     */
    private Bitmap fetchContactImage(String stringUri) {
        InputStream photoStream = null;
        final Uri uri = Uri.parse(stringUri);
        Bitmap picture = null;
        // Only a missing file and OutOfMemoryError are caught here. Both give a null bitmap, and
        // any other exception propagates.
        try {
            // The bounds pass consumes its own stream, so a fresh stream is opened below for the
            // real decode. When the options are null, decodeStream decodes at full size.
            BitmapFactory.Options options = TopContactsUtils.getDecodeImageStreamOptions(mResolver,
                    uri,
                    mImageWidth,
                    mImageHeight);
            photoStream = mResolver.openInputStream(uri);
            picture = BitmapFactory.decodeStream(photoStream, null, options);
        } catch (FileNotFoundException e) {
            Log.w(TopContactsAsyncTask.class.getPackage().getName(), "File not found");
        } catch (OutOfMemoryError e) {
            Log.w(TopContactsAsyncTask.class.getPackage().getName(), "Out of memory");
        } finally {
            if (photoStream != null) {
                try {
                    photoStream.close();
                } catch (Exception e) {
                    Log.w(TopContactsAsyncTask.class.getPackage().getName(),
                            "Error when closing stream.");
                }
            }
        }
        return picture;
    }
}
