package cn.obvalia.picture.model;

import com.obvalia.account.image.InnerPhoto;

import java.util.ArrayList;

/**
 * What the remote picture picker offers: the photos to pick from, whether a blank whiteboard
 * cell leads the grid and whether the nav bar offers local pictures too.
 */
public class SelectRemotePictureOption {
    private final ArrayList<InnerPhoto> photos;
    private boolean needBlankPhoto;
    private boolean needLocalPhoto;

    public SelectRemotePictureOption(ArrayList<InnerPhoto> photos) {
        this.photos = photos;
    }

    public ArrayList<InnerPhoto> getPhotos() {
        return photos;
    }

    public boolean needBlankPhoto() {
        return needBlankPhoto;
    }

    public SelectRemotePictureOption setNeedBlankPhoto(boolean needBlankPhoto) {
        this.needBlankPhoto = needBlankPhoto;
        return this;
    }

    public boolean needLocalPhoto() {
        return needLocalPhoto;
    }

    public SelectRemotePictureOption setNeedLocalPhoto(boolean needLocalPhoto) {
        this.needLocalPhoto = needLocalPhoto;
        return this;
    }
}
