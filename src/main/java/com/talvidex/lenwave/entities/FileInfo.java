/*
 * Describes a file by URL, extension string and a long length.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

public class FileInfo implements Serializable {

    public String url;

    public String ext;

    public long length;
}
