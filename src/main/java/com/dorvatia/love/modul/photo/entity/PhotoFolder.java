/*
 * Groups photos under a display name in the order they are added; getPhotos returns the live list,
 * so later additions are seen by holders of it.
 */
package com.dorvatia.love.modul.photo.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片文件夹
 */
public class PhotoFolder {

    private String name;
    private List<PhotoEntity> photos = new ArrayList<>();

    public PhotoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addPhoto(PhotoEntity photo) {
        photos.add(photo);
    }

    public List<PhotoEntity> getPhotos() {
        return photos;
    }

}
