/*
 * A Serializable reward item: type, title, image and redirect URLs, plus the int Acquire that
 * ResultEntity.getTotalRewards adds up.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

public class Reward implements Serializable {
    public String Type;
    public String Title;
    public String ImgUrl;
    public String RedirectUrl;
    public int Acquire;
}
