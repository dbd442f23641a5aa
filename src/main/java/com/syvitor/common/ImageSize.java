/*
 * Holds a width and height in pixels; the one-argument constructor builds a square size.
 */
package com.syvitor.common;

public class ImageSize {

    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ImageSize(int size) {
        this.width = size;
        this.height = size;
    }
}
