package com.talvano.hcm.bean;

/**
 * Options of a page's openGallery/openCamera call, read with fastjson. video 1 picks videos,
 * count is the most files to pick, crop 1 turns cropping on, compressSize is the size (KB) below
 * which no compression happens, width/height the crop size.
 */
public class SelectImageConfig {

    private int video;
    private int count;
    private int crop;
    private int compressSize;
    private int width;
    private int height;

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCrop() {
        return crop;
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }

    public int getCompressSize() {
        return compressSize;
    }

    public void setCompressSize(int compressSize) {
        this.compressSize = compressSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
