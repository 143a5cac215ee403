/*
 * Shows one concours passed in the launching intent, lists the user's registered items, and starts
 * a play flow when an item is tapped. loadData reads the serialized entity, then asks
 * ConcoursPresenter for a fresh copy. When that copy arrives it replaces the field, fills the item
 * list, and builds one rank page per item in a pager with dot indicators. Each RankPage loads its
 * own leaderboard on its own. Scores posted on the EventBus under the tag "onNewScore" update the
 * matching item's rank, score and usage count, and reload that item's rank pages.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.ConcoursDoAdapter;
import com.talvidex.lenwave.adapters.ConcoursRankAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.LoginPrefs;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.device.PlayParams;
import com.talvidex.lenwave.device.callback.ConcoursScoreUploader;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursGroupEntity;
import com.talvidex.lenwave.entities.ConcoursItemEntity;
import com.talvidex.lenwave.entities.ConcoursMyRank;
import com.talvidex.lenwave.entities.ConcoursRankResponse;
import com.talvidex.lenwave.entities.ConcoursScoreRank;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.NoScrollViewPager;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;
import com.talvidex.lenwave.views.listviews.NoScrollListView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class ConcoursDoActivity extends BaseActivity{
    //views
    private ImageView posterView;
    /**
     * Hidden in loadData when the concours from the intent is not registered.
     */
    private View myItemsView;
    private NoScrollListView itemListView;
    private NoScrollViewPager pager;
    private TextView itemSubtitleView;
    private LinearLayout dotsLayout;
    private TextView seeMoreView;//查看更多
    private ImageView shareIconView;

    //data
    private ConcoursEntity concours;
    /**
     * After refreshItems this holds only registered items, and both the click listener and
     * onNewScore read from it.
     */
    private ConcoursDoAdapter itemAdapter;
    private ConcoursPresenter concoursPresenter;
    /**
     * One page per item, and a page's index here is also its pager position and the index of its
     * dot in dotsLayout.
     */
    private List<RankPage> rankPages = new ArrayList<>();
    private RankPagerAdapter rankAdapter;
    private SharePresenter sharePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_do);
        initViews();
        loadData();
    }

    @Override
    protected void loadData(){
        super.loadData();
        initToolbar(R.id.bar);
        EventBus.getDefault().register(this);
        // Precondition: the intent must carry a Serializable "concours" extra, because the next
        // lines read it without a null check.
        concours = (ConcoursEntity) getIntent().getSerializableExtra("concours");
        setTitle(concours.getTitle());
        // Visibility is decided from the intent copy only; the refreshed entity loaded below does
        // not change it.
        if(!concours.isReg() ) {
            myItemsView.setVisibility(View.GONE);
        }
        // Built from the intent copy but empty until refreshItems fills it from the server copy.
        itemAdapter = new ConcoursDoAdapter(this, concours);
        PicassoLoader.loadPlain(concours.getPoster_url(), posterView);
        concoursPresenter = new ConcoursPresenter(this);
        // onSuccess casts the result to ConcoursEntity, and swapping the field means later clicks,
        // share links and intro screens use the server copy.
        concoursPresenter.getConcours(concours.getId(), new ResultCallback(){
            protected void onConcoursLoaded(ConcoursEntity concoursEntity){
                ConcoursDoActivity.this.concours = concoursEntity;
                refreshItems();
                setupRankPager();
            }

            @Override
            protected void onSuccess(Object data){
                onConcoursLoaded((ConcoursEntity) data);
            }
        });
        sharePresenter = new SharePresenter(this, new RunningInningErrorCallback() {
            @Override
            public void onRewards(int count) {
                // A zero or negative count shows nothing; otherwise the count is formatted into
                // R.string.rewards.
                if (count > 0)
                    FrozenToast.makeText(ConcoursDoActivity.this, String.format(ConcoursDoActivity.this.getString(R.string.rewards), count)).show();
            }

            @Override
            public void onSuccess(String msg) {
                Validator.isEmpty(msg);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void initViews(){
        posterView = (ImageView)findView(R.id.iv_img);
        myItemsView = findView(R.id.my_items);
        itemListView = (NoScrollListView)findView(R.id.lv_items);
        itemSubtitleView = (TextView)findView(R.id.tv_item_subtitle);
        pager = (NoScrollViewPager)findView(R.id.viewpager);
        shareIconView = (ImageView)findView(R.id.bar_share_icon);
        // Hidden from the start, and nothing in this activity shows it again.
        shareIconView.setVisibility(View.GONE);
        seeMoreView = (TextView)findView(R.id.mSee_more);

        seeMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more-rank page is a web URL built from the concours code and the stored
                // username, opened with "web_URL" and "subTitle" extras.
                String uid = LoginPrefs.getUsername();
                Intent intent = new Intent(ConcoursDoActivity.this, Event_See_more_UI.class);

                String url = ServerUrls.getAppUrl() + "concours/morerank?code=" + concours.getCode() + "&uid=" +uid;
                intent.putExtra("web_URL", url);
                intent.putExtra("subTitle", concours.getTitle());
                startActivity(intent);
            }
        });

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's filtered list, not concours.getItems().
                ConcoursItemEntity item = itemAdapter.getItems().get(position);
                if(item.getDevice_type() <= 0)//没有设备
                    return;

                // Checks run in this order: ended, not started, out of chances. A play is allowed
                // chance_count + 1 times, so with chance_count 2 and usage_count 3, the sum 3 <= 3
                // blocks the play, while usage_count 2 lets it go ahead.
                if(concours.isEnded()){
                    showToast("比赛已结束");
                    return;
                }else if(!concours.isInProgress()){
                    showToastRes(R.string.concours_not_started);
                    return;
                }
                else if(item.getChance_count() + 1 <=
                        item.getUsage_count()){
                    showToastRes(R.string.concours_chance_notexits);
                    return;
                }

                // If the params JSON is malformed, or parses to null and startPlay dereferences
                // it, the exception becomes a params_error toast instead of a crash.
                try{
                    startPlay(item);
                }
                catch (Exception e){
                    showToastRes(R.string.params_error);
                }
            }
        });

        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current field, which is the refreshed entity once loading has
                // finished.
                Intent intent = new Intent(ConcoursDoActivity.this, ConcoursIntroActivity.class);
                intent.putExtra("concours", concours);
                startActivity(intent);
            }
        });

    }

    private void startPlay(ConcoursItemEntity item){
        Gson gson = GsonProvider.getGson();
        // The TypeToken resolves to PlayParams itself, so this is a plain parse of the item's JSON
        // params string.
        PlayParams playParams = gson.fromJson(item.getParams(), new TypeToken<PlayParams>(){}.getType());
        Intent intent = new Intent(this, DetectPlayConditionActivity.class);

        intent.putExtra("game", playParams.getGame());
        intent.putExtra("mode", playParams.getMode());
        intent.putExtra("modeArgs", playParams.getModeArgs());
        intent.putExtra("deviceType", item.getDevice_type());
        intent.putExtra("force", playParams.isForce());
        // The uploader is passed as a class name string, not as an instance.
        intent.putExtra("uploader", ConcoursScoreUploader.class.getName());

        intent.putExtra("allowCount", item.getChance_count() + 1);//attention plusOne here
        intent.putExtra("title", concours.getTitle());
        intent.putExtra("backgroundUrl", "");
        // For example, chance_count 2 and usage_count 1 give allowCount 3 and remanentCount 2.
        intent.putExtra("remanentCount", item.getChance_count() + 1 - item.getUsage_count());

        intent.putExtra("eventId", concours.getId());
        intent.putExtra("itemId", item.getId());
        // Always 0 here, unlike the rank pages, which use the user's group id when one exists.
        intent.putExtra("groupId", 0);
        intent.putExtra("subTitle", item.getTitle());
        // The URL ends at "dataid=" with no value appended here.
        intent.putExtra("shareUrl", ServerUrls.getAppUrl() + "concours/result?dataid=");
        intent.putExtra("shareIcon", concours.getPoster_url());//分享图标

        this.startActivity(intent);
    }


    /**
     * For a registered concours only registered items get a page; otherwise every item does.
     * getMyGroup may return null, and RankPage handles that. Each page also gets one 5dp square
     * dot with 2dp side margins, converted to pixels by dip2px.
     */
    private void addRankPages(){
        ConcoursGroupEntity group = concours.getMyGroup();
        if(concours.isReg()) {
            for (ConcoursItemEntity item : concours.getItems()) {
                if (item.isReg())
                    rankPages.add(new RankPage(group, item));
            }
        }else{
            for (ConcoursItemEntity item : concours.getItems()) {
                rankPages.add(new RankPage(group, item));
            }
        }

        dotsLayout = (LinearLayout) findView(R.id.ll_dots);
        // Old dots are removed before the loop adds one per entry in rankPages.
        dotsLayout.removeAllViews();
        for (int i = 0; i < rankPages.size(); i++) {
            ImageView dot = new ImageView(this);
            dot.setBackgroundResource(R.mipmap.type_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(this,
                    5.0F), DensityUtils.dip2px(this, 5.0F));
            params.setMargins(DensityUtils.dip2px(this, 2.0F), 0, DensityUtils.dip2px(this, 2.0F), 0);
            dotsLayout.addView(dot, params);
        }
    }

    /**
     * Pages and dots must exist before the adapter is set. ViewPager does not call onPageSelected
     * for the initial page, so page 0 is shown by hand, guarded because showPageInfo indexes
     * rankPages.
     */
    private void setupRankPager() {
        addRankPages();
        rankAdapter = new RankPagerAdapter();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(rankAdapter);
        if (rankAdapter.getCount() > 0)
            showPageInfo(0);
    }


    /**
     * Serves the prebuilt RankPage views instead of inflating per position. destroyItem does
     * nothing, so views stay in the container. instantiateItem detaches a view that already has a
     * parent before adding it, because a View can have only one parent.
     */
    class RankPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return rankPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            RankPage rankPage = rankPages.get(position);
            View v = rankPage.rootView;
            if (v.getParent() != null)
                container.removeView(v);
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * A leaderboard for one item within the user's group, or with no group. The constructor
     * inflates the layout, binds the views and starts the rank request at once.
     */
    class RankPage{
        View rootView;
        ConcoursGroupEntity group;
        ConcoursItemEntity item;
        TextView countsView;
        TextView rankView;
        TextView nameView;
        RoundedImageView avatarView;
        NoScrollListView ranksList;
        ConcoursRankAdapter rankListAdapter;



        public RankPage(ConcoursGroupEntity _group, ConcoursItemEntity _item){
            group = _group;
            item = _item;
            // Inflated with no parent; RankPagerAdapter attaches it to the pager.
            rootView = getLayoutInflater().inflate(R.layout.concours_rank_view_pager, null);
            initViews();
            loadRank();
        }

        private void initViews(){
            // The personal row is hidden for unregistered items, and onRankLoaded skips filling it
            // for them.
            if(!item.isReg()){
                rootView.findViewById(R.id.ll_my).setVisibility(View.GONE);
            }
            countsView = (TextView)rootView.findViewById(R.id.tv_counts);
            rankView = (TextView)rootView.findViewById(R.id.tv_rank);
            nameView = (TextView)rootView.findViewById(R.id.tv_name);
            avatarView = (RoundedImageView)rootView.findViewById(R.id.iv_avatar);
            ranksList = (NoScrollListView)rootView.findViewById(R.id.lv_ranks);
            // Every page shows the signed-in user's nickname and avatar, so AuthSession.getUser
            // must be non-null here.
            UserEntity user = AuthSession.getUser();
            nameView.setText(user.getUser_NickName());
            PicassoLoader.loadRoundedAlt(user.getUser_Head(), avatarView);
        }

        private void loadRank(){
            // 0 is sent as the group id when the user has no group.
            int groupId = 0;
            if(group != null){
                groupId = group.getId();
            }
            concoursPresenter.getConcoursRank(concours.getId(), item.getId(), groupId, new ResultCallback(){

                protected void onRankLoaded(ConcoursRankResponse response){
                    if(item.isReg()) {
                        // When no personal rank is returned, score and rank both show "0".
                        if (response.getMy_rank() != null) {
                            ConcoursMyRank myRank = response.getMy_rank();
                            countsView.setText(myRank.getScore() + "");
                            rankView.setText(myRank.getRank() + "");
                        } else {
                            countsView.setText("0");
                            rankView.setText("0");
                        }
                    }

                    // A fresh adapter on each load means a refresh replaces the rows instead of
                    // appending to them.
                    rankListAdapter = new ConcoursRankAdapter(ConcoursDoActivity.this);
                    List<ConcoursScoreRank> rankItems = response.getItems();
                    if(rankItems == null)
                        rankItems = new ArrayList<>();

                    // always fill ten rows, padding with empty entries
                    for (int i = 0; i < 10; ++i) {
                        // With 3 entries, rows 0 to 2 are real and rows 3 to 9 are blank
                        // ConcoursScoreRank objects; with more than ten entries, only the first
                        // ten are shown.
                        ConcoursScoreRank rank = null;
                        if(i < rankItems.size() && rankItems.size() > 0)
                            rank = rankItems.get(i);
                        else
                            rank = new ConcoursScoreRank();

                        rankListAdapter.getItems().add(rank);
                    }
                    ranksList.setAdapter(rankListAdapter);
                    // Asks the page to measure again now that the list content has changed.
                    rootView.requestLayout();
                }

                @Override
                protected void onSuccess(Object data){
                    onRankLoaded((ConcoursRankResponse) data);
                }
            });
        }

        /**
         * Repeats the same rank request, and the new adapter replaces the old one.
         */
        public void refresh(){
            loadRank();
        }

    }



    /**
     * The adapter is attached first, then its list is cleared and refilled with registered items
     * only, then notified. Unregistered items never appear in the list.
     */
    private void refreshItems(){
        itemListView.setAdapter(itemAdapter);
        itemAdapter.getItems().clear();
        for (ConcoursItemEntity item : concours.getItems()) {
            if(item.isReg()) {
                itemAdapter.getItems().add(item);
            }
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Reads itemId, score and rank, each defaulting to 0. Each event raises usage_count by one, so
     * the chance check in the click listener sees the new play without a reload. Rank pages for
     * that item then fetch fresh data.
     */
    @Subscriber(tag = "onNewScore")
    public void onNewScore(Intent intent){
        int itemId = intent.getIntExtra("itemId", 0);
        int score = intent.getIntExtra("score", 0);
        int rank = intent.getIntExtra("rank", 0);

        for (ConcoursItemEntity item : itemAdapter.getItems()) {
            if(item.getId() == itemId){
                item.setRank(rank);
                item.setScore(score);
                item.setUsage_count(item.getUsage_count() + 1);
            }
        }
        itemAdapter.notifyDataSetChanged();

        for (RankPage rankPage : rankPages) {
            if(rankPage.item.getId() == itemId){
                rankPage.refresh();
            }
        }
    }

    /**
     * Sets the subtitle to the item title, plus the group name in parentheses when there is a
     * group, for example "Sprint (Group A)". It highlights only the dot at the given position,
     * which relies on there being one dot per page.
     */
    private void showPageInfo(int position){
        RankPage rankPage = rankPages.get(position);
        String info = rankPage.item.getTitle();
        if(rankPage.group != null){
            info += " (" + rankPage.group.getName() + ")";
        }

        itemSubtitleView.setText(info);

        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            int resId = R.mipmap.type_normal;
            if(i == position)
                resId = R.mipmap.type_selected_primary;
            ImageView dot = (ImageView) dotsLayout.getChildAt(i);
            dot.setBackgroundResource(resId);
        }

        dotsLayout.invalidate();
    }
}
