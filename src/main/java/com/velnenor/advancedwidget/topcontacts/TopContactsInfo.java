/*
 * A mutable record for one top contact: its number, display name, score, thumbnail, photo and
 * contact URIs, plus a flag saying whether a default picture stands in for its photo. Only the
 * name, number and flag can change after construction.
 */
package com.velnenor.advancedwidget.topcontacts;

/**
 * Holds all the contact data.
 */
public class TopContactsInfo {

    private String mContactUri;

    private String mThumbUri;

    private String mPhotoUri;

    private String mCallNumber;

    private String mContactName;

    /**
     * Starts false. When it is true, TopContactsButton draws a theme-tinted glow behind the
     * picture.
     */
    private boolean mUsingDefaultPicture;

    /**
     * The score is fixed at construction and has no setter.
     */
    private int mScore;

    public TopContactsInfo(String callNumber, String contactName, int score, String thumbUri,
            String photoUri,
            String contactUri) {
        mCallNumber = callNumber;
        mContactName = contactName;
        mScore = score;
        mThumbUri = thumbUri;
        mPhotoUri = photoUri;
        mContactUri = contactUri;
        mUsingDefaultPicture = false;
    }

    public String getCallNumber() {
        return mCallNumber;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getThumbUri() {
        return mThumbUri;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    public String getContactUri() {
        return mContactUri;
    }

    public void setCallNumber(String callNumber) {
        mCallNumber = callNumber;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public boolean usingDefaultPicture() {
        return mUsingDefaultPicture;
    }

    public void setUsingDefaultPicture(boolean state) {
        mUsingDefaultPicture = state;
    }

    public int getScore() {
        return mScore;
    }
}
