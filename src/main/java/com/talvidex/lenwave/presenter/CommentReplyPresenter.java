/*
 * Adds comments to a talk and pages through its comment timeline, reporting to a CommentCallback.
 * addComment posts the new comment and tells the view about rewards and about the created comment.
 * The two loaders post to the same timeline endpoint with an anchor comment id read from the view
 * and a Direction of 2 or 1, and deliver results to onMoreCommentsLoaded or onCommentsLoaded.
 * Every request failure calls onCommentEmpty. Responses are parsed with Gson through TypeToken,
 * and parsing exceptions are not caught here.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.CommentEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.CommentCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class CommentReplyPresenter extends BasePresenter {

    /**
     * Receives all results and also supplies the first and last comment ids used as paging
     * anchors.
     */
    private CommentCallback view;

    public CommentReplyPresenter(Context context, CommentCallback view) {
        super(context);
        this.view = view;
    }

    /**
     * 发表评论
     *
     * @param talkId   话题序号
     * @param content  评论内容
     * @param replyTo  回复对象
     * @param parentId  上级评论序号
     */
    public void addComment(final int talkId, String content, String replyTo, int parentId) {
        ApiRequest request = createRequest("Comment/Add");
        request.setCallback(new ApiRequest.ApiCallback<AddCommentResult>() {
            @Override
            public void onSuccess(ResultEntity<AddCommentResult> resultEntity) {
                // Only a positive reward total reaches the view; zero is skipped. Rewards are
                // checked before the comment id, so one response can trigger both calls: a total
                // of 5 with Comment_Id 812 calls onRewards(5) and then onCommentAdded().
                int rs = resultEntity.getTotalRewards();
                if(rs > 0){
                    view.onRewards(rs);
                }
                // A Comment_Id of zero or less means no comment was created, and onCommentAdded is
                // not called.
                if(resultEntity.Data.Comment_Id > 0){
                    view.onCommentAdded();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                // The add path and both load paths share onCommentEmpty on failure.
                view.onCommentEmpty();
            }

            @Override
            public ResultEntity parseResult(String content) {
                return parseAddCommentResult(content);
            }
        });

        // replyTo and parentId are passed through unchanged.
        PostParams param = new PostParams();
        param.Talk_Id = talkId;
        param.Content = content;
        param.ReplyTo = replyTo;
        param.parentId = parentId;

        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载评论（Direction = 2）
     *
     * @param talkId    话题序号
     */
    public void loadNewerComments(int talkId) {
        final ApiRequest request = createRequest("Comment/Timeline");
        request.setCallback(new ApiRequest.ApiCallback<CommentsResult>() {
            @Override
            public void onSuccess(ResultEntity<CommentsResult> resultEntity) {
                // A null Comments list produces no view call, while an empty list is still passed
                // to the view.
                List<CommentEntity> items = resultEntity.Data.Comments;
                if(items!=null){
                    view.onMoreCommentsLoaded(items);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                view.onCommentEmpty();
            }

            @Override
            public ResultEntity parseResult(String content) {
                return parseCommentsResult(content);
            }
        });

        PostTimeLineParams param = new PostTimeLineParams();
        param.Talk_Id = talkId;
        // Comment_Id is filled from view.getLastCommentId() here and from view.getFirstCommentId()
        // in loadOlderComments.
        param.Comment_Id = view.getLastCommentId();
        // Direction 2 goes with the last comment id as anchor, and its results go to
        // onMoreCommentsLoaded.
        param.Direction = 2;
        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载评论（Direction = 1）
     *
     * @param talkId 话题序号
     */
    public void loadOlderComments(int talkId) {

        final ApiRequest request = createRequest("Comment/Timeline");
        request.setCallback(new ApiRequest.ApiCallback<CommentsResult>() {
            @Override
            public void onSuccess(ResultEntity<CommentsResult> resultEntity) {

                List<CommentEntity> items = resultEntity.Data.Comments;
                if(items !=null){
                    view.onCommentsLoaded(items);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                view.onCommentEmpty();
            }

            @Override
            public ResultEntity parseResult(String content) {
                return parseCommentsResult(content);
            }
        });

        PostTimeLineParams param = new PostTimeLineParams();
        param.Talk_Id = talkId;
        // Direction 1 goes with the first comment id as anchor, and its results go to
        // onCommentsLoaded instead.
        param.Comment_Id = view.getFirstCommentId();
        param.Direction = 1;

        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * The TypeToken keeps AddCommentResult as the Data type; a malformed body throws out of
     * parseResult.
     */
    private ResultEntity<AddCommentResult> parseAddCommentResult(String content){
        Gson gson = GsonProvider.getGson();
        ResultEntity<AddCommentResult> rs = gson.fromJson(content, new TypeToken<ResultEntity<AddCommentResult>>(){}.getType());
        return rs;
    }

    /**
     * Same as parseAddCommentResult, with CommentsResult as the Data type.
     */
    private ResultEntity<CommentsResult> parseCommentsResult(String content){
        Gson gson = GsonProvider.getGson();
        ResultEntity<CommentsResult> rs = gson.fromJson(content, new TypeToken<ResultEntity<CommentsResult>>(){}.getType());
        return rs;
    }


    class PostParams implements Serializable {
        public int Talk_Id;
        public String Content;
        public String ReplyTo;
        public int parentId;
    }

    /**
     * A response without Comment_Id leaves it at 0, which addComment treats as no comment created.
     */
    class AddCommentResult implements Serializable{
        public int Comment_Id;
    }

    /**
     * Comments is null when the response omits it, and both loaders check for that.
     */
    class CommentsResult implements Serializable{
        public List<CommentEntity> Comments;
    }

    /**
     * Talk_Id names the talk, Comment_Id is the anchor from the view, and Direction is 1 or 2
     * depending on the loader.
     */
    class PostTimeLineParams implements Serializable{
        public int Talk_Id;
        public int Comment_Id;
        public int Direction;
    }

}
