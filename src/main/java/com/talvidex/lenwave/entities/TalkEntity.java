/*
 * Holds one published content item: its text, counters, location and publish time, plus in-memory
 * lists of images, comments and likes and the posting user. The list and user fields carry
 * afinal's @Transient annotation, which is not Java's transient keyword. Java serialization still
 * writes them, but the ORM does not map them as columns. favorite(boolean, int) sets the liked
 * flag and the like count together under the object's lock. Other getters and setters assign
 * fields plainly.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TalkEntity extends EntityBase implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * 内容 ID
     */
    public int Talk_Id;
    /**
     * 内容类别
     */
    public int Talk_Type;
    /**
     * 内容标题
     */
    public String Talk_Title;
    /**
     * 内容摘要
     */
    public String Talk_Summary;
    /**
     * 内容详述
     */
    public String Talk_Content;
    /**
     * 分享链接
     */
    public String Talk_Url;
    /**
     * 标签
     */
    public String Talk_Tags;
    /**
     * 是否显示位置
     */
    public boolean Talk_ShowLocation;
    /**
     * 评论数
     */
    public int Talk_CommentCount;
    /**
     * 发表的经度
     */
    public Double Talk_Longitude;
    /**
     * 发表的纬度
     */
    public Double Talk_Latitude;
    /**
     * 发表的人
     */
    @Transient
    public UserEntity Talk_User;
    /**
     * 发布国家
     */
    public String Talk_Country;
    /**
     * 发布省/州
     */
    public String Talk_Province;
    /**
     * 发布城市
     */
    public String Talk_City;
    /**
     * 发布位置
     */
    public String Talk_Location;
    /**
     * 外部链接地址
     */
    public String Talk_External_Url;
    /**
     * 相关图片
     */
    @Transient
    public List<ImageEntity> Talk_Images;
    /**
     * 评论集合
     */
    @Transient
    public List<CommentEntity> Talk_Comments;
    /**
     * 用户赞集合
     */
    @Transient
    public List<FavoriteEntity> Talk_Favorites;
    /**
     * 赞数
     */
    public int Talk_FavoriteCount;
    /**
     * 阅读数
     */
    public int Talk_ViewCount;
    /**
     * 转发数
     */
    public int Talk_SharedCount;
    /**
     * 关注数
     */
    public int Talk_FollowedCount;
    /**
     * 最后赞时间
     */
    public String Talk_LastFavoriteTime;
    /**
     * 最后评论时间
     */
    public String Talk_LastCommentTime;
    /**
     * 最后阅读时间
     */
    public String Talk_LastViewTime;
    /**
     * 最后关注时间
     */
    public String Talk_LastFollowedTime;
    /**
     * 发布时间
     */
    public java.util.Date Talk_PublishedTime;
    /**
     * 是否赞过
     */
    public boolean Talk_Favorited;

    /**
     * Two concurrent calls to favorite cannot interleave their writes. The count comes from the
     * caller rather than being incremented or decremented here. For example, favorite(true, 12)
     * leaves Talk_Favorited true and Talk_FavoriteCount 12, and favorite(false, -1) leaves false
     * and 0.
     */
    public synchronized void favorite(boolean isfavorite, int favoriteCount) {
        if (isfavorite) {
            favorite(favoriteCount);
        } else {
            cancelFavorite(favoriteCount);
        }
    }

    private void favorite(int favoriteCount) {
        this.Talk_Favorited = true;
        // Negative counts are clamped to 0, so a bad count from the caller cannot drop below zero.
        this.Talk_FavoriteCount = (favoriteCount < 0 ? 0 : favoriteCount);
    }

    /**
     * Works like favorite(int) but clears the flag. The count is still the caller's value clamped
     * at 0, not the old count minus one.
     */
    private void cancelFavorite(int favoriteCount) {
        this.Talk_Favorited = false;
        this.Talk_FavoriteCount = (favoriteCount < 0 ? 0 : favoriteCount);
    }

    public int getTalk_Id() {
        return Talk_Id;
    }

    public void setTalk_Id(int talk_Id) {
        Talk_Id = talk_Id;
    }

    public int getTalk_Type() {
        return Talk_Type;
    }

    public void setTalk_Type(int talk_Type) {
        Talk_Type = talk_Type;
    }

    public String getTalk_Content() {
        return Talk_Content;
    }

    public void setTalk_Content(String talk_Content) {
        Talk_Content = talk_Content;
    }

    public String getTalk_Tags() {
        return Talk_Tags;
    }

    public void setTalk_Tags(String talk_Tags) {
        Talk_Tags = talk_Tags;
    }

    /**
     * The publish time is a Date, while the last like, comment, view and follow times are kept as
     * Strings.
     */
    public java.util.Date getTalk_PublishedTime() {
        return Talk_PublishedTime;
    }

    public void setTalk_PublishedTime(java.util.Date talk_PublishedTime) {
        Talk_PublishedTime = talk_PublishedTime;
    }

    public String getTalk_Location() {
        return Talk_Location;
    }

    public void setTalk_Location(String talk_Location) {
        Talk_Location = talk_Location;
    }

    /**
     * Boxed Double, so it is null when no position was set, unlike the primitive counters that
     * default to 0. Unboxing a null value into a double throws.
     */
    public Double getTalk_Longitude() {
        return Talk_Longitude;
    }

    public void setTalk_Longitude(Double talk_Longitude) {
        Talk_Longitude = talk_Longitude;
    }

    public Double getTalk_Latitude() {
        return Talk_Latitude;
    }

    public void setTalk_Latitude(Double talk_Latitude) {
        Talk_Latitude = talk_Latitude;
    }

    public int getTalk_FavoriteCount() {
        return Talk_FavoriteCount;
    }

    /**
     * Assigns directly, without the zero clamp or the flag change that favorite(boolean, int)
     * applies. Calling only this can leave the count and the liked flag out of step.
     */
    public void setTalk_FavoriteCount(int talk_FavoriteCount) {
        Talk_FavoriteCount = talk_FavoriteCount;
    }

    public String getTalk_LastFavoriteTime() {
        return Talk_LastFavoriteTime;
    }

    public void setTalk_LastFavoriteTime(String talk_LastFavoriteTime) {
        Talk_LastFavoriteTime = talk_LastFavoriteTime;
    }

    public int getTalk_CommentCount() {
        return Talk_CommentCount;
    }

    public void setTalk_CommentCount(int talk_CommentCount) {
        Talk_CommentCount = talk_CommentCount;
    }

    public int getTalk_SharedCount() {
        return Talk_SharedCount;
    }

    public void setTalk_SharedCount(int talk_SharedCount) {
        Talk_SharedCount = talk_SharedCount;
    }

    public String getTalk_LastCommentTime() {
        return Talk_LastCommentTime;
    }

    public void setTalk_LastCommentTime(String talk_LastCommentTime) {
        Talk_LastCommentTime = talk_LastCommentTime;
    }

    public int getTalk_ViewCount() {
        return Talk_ViewCount;
    }

    public void setTalk_ViewCount(int talk_ViewCount) {
        Talk_ViewCount = talk_ViewCount;
    }

    public String getTalk_LastViewTime() {
        return Talk_LastViewTime;
    }

    public void setTalk_LastViewTime(String talk_LastViewTime) {
        Talk_LastViewTime = talk_LastViewTime;
    }

    public int getTalk_FollowedCount() {
        return Talk_FollowedCount;
    }

    public void setTalk_FollowedCount(int talk_FollowedCount) {
        Talk_FollowedCount = talk_FollowedCount;
    }

    public String getTalk_LastFollowedTime() {
        return Talk_LastFollowedTime;
    }

    public void setTalk_LastFollowedTime(String talk_LastFollowedTime) {
        Talk_LastFollowedTime = talk_LastFollowedTime;
    }

    public boolean isTalk_Favorited() {
        return Talk_Favorited;
    }

    /**
     * Sets the flag alone; the count stays as it was.
     */
    public void setTalk_Favorited(boolean talk_Favorited) {
        Talk_Favorited = talk_Favorited;
    }

    public String getTalk_Country() {
        return Talk_Country;
    }

    public void setTalk_Country(String talk_Country) {
        Talk_Country = talk_Country;
    }

    public String getTalk_Province() {
        return Talk_Province;
    }

    public void setTalk_Province(String talk_Province) {
        Talk_Province = talk_Province;
    }

    public String getTalk_City() {
        return Talk_City;
    }

    public void setTalk_City(String talk_City) {
        Talk_City = talk_City;
    }

    public String getTalk_Url() {
        return Talk_Url;
    }

    public void setTalk_Url(String talk_Url) {
        Talk_Url = talk_Url;
    }

    /**
     * Only a flag; the country, province, city and location fields keep their values either way.
     */
    public boolean isTalk_ShowLocation() {
        return Talk_ShowLocation;
    }

    public void setTalk_ShowLocation(boolean talk_ShowLocation) {
        Talk_ShowLocation = talk_ShowLocation;
    }

    public String getTalk_Title() {
        return Talk_Title;
    }

    public void setTalk_Title(String talk_Title) {
        Talk_Title = talk_Title;
    }

    public String getTalk_Summary() {
        return Talk_Summary;
    }

    public void setTalk_Summary(String talk_Summary) {
        Talk_Summary = talk_Summary;
    }

    public String getTalk_External_Url() {
        return Talk_External_Url;
    }

    public void setTalk_External_Url(String talk_External_Url) {
        Talk_External_Url = talk_External_Url;
    }
}
