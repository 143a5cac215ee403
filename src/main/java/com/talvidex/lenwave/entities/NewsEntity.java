/*
 * A Serializable holder for one news item, with public fields only: id, status, a pinned flag,
 * time, view and comment counts, title, summary, image and redirect URLs, body content and a
 * layout style string. It has no behavior.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

public class NewsEntity implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    public int News_Id;
    public int News_Status;
    public boolean News_TopSticky;

    public Date News_Time;
    public int News_ViewCount;
    public int News_commentCount;

    public String News_Title;
    public String News_Summary;
    public String News_ImageUrl;

    public String News_Content;
    public String News_RedirectUrl;
    public String News_LayoutStyle;
}
