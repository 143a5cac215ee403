/*
 * Adds integer width and height to a FileInfo's URL, extension and length.
 */
package com.talvidex.lenwave.entities;

public class ImageInfo extends FileInfo {

    public int width;

    public int height;
}
