/*
 * Fills a profile page with a user's activity summary: favourite time and device, total count,
 * duration, calories, last activity and a styled line built from an HTML format string.
 * onCreateView binds the TextViews and calls loadData. The UserDetailPresenter callback in
 * loadData stores the user and activity info it receives, and bindData runs only when the activity
 * info is non-null. The styled line is built in three steps: the HTML is parsed to find link
 * positions, the anchor tags are stripped from the raw string, and size, colour and bold spans are
 * set at those positions.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.ActivityInfoEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.UserDetailPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.UserActivityCallback;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 个人信息页面
 */
public class PersonalInfoFragment extends AbstractFragment {

    private TextView favoriteTimeView;
    private TextView signatureView;
    private TextView countsView;
    private TextView durationView;
    private TextView calorieView;
    private TextView lastActivityView;
    private TextView companyView;

    private UserEntity user;
    private ActivityInfoEntity activityInfo;

    public static PersonalInfoFragment newInstance(UserEntity user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getName() {
        return "tag.PersonalInfoFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This user comes from the "user" argument set by newInstance, and loadData asks the
        // presenter for its details.
        user = (UserEntity) getArguments().getSerializable("user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        bindViews(view);
        loadData();
        return view;
    }

    private void bindViews(View view) {
        favoriteTimeView = (TextView) view.findViewById(R.id.tv_favorite_time);
        lastActivityView = (TextView) view.findViewById(R.id.tv_last_activity_time);
        signatureView = (TextView) view.findViewById(R.id.tv_signature);
        countsView = (TextView) view.findViewById(R.id.tv_counts);
        durationView = (TextView) view.findViewById(R.id.tv_duration);
        calorieView = (TextView) view.findViewById(R.id.tv_calorie);
        companyView = (TextView) view.findViewById(R.id.mTvlenwaveCompany);
    }

    private void bindData() {
        // With no activity info, every view keeps its layout text.
        if (activityInfo == null) {
            return;
        }

        // favoriteTime
        String desc = DateUtils.weekdayLabel(getActivity(), activityInfo.Active_DayOfWeek, activityInfo.Active_AMOrPM);
        // The favourite-time line is the weekday and AM/PM label, then "·" and the name
        // getDeviceTypeName finds for the device type.
        desc += "·" + getDeviceTypeName(activityInfo.Activity_DeviceType);
        favoriteTimeView.setText(desc);

        // signature
        signatureView.setText(user.User_Signature);

        // counts
        countsView.setText("" + activityInfo.Total_Count);

        // duration
        durationView.setText(DateUtils.formatDuration(getActivity(), activityInfo.Total_Time));

        // calorie
        String calorie = new DecimalFormat("#.#").format(activityInfo.Total_Calorie);
        // The "#.#" pattern keeps at most one decimal and drops a zero decimal, so 12.34 shows
        // "12.3 kCAL" and 12.0 shows "12 kCAL".
        calorieView.setText(calorie + " kCAL");

        // company

        // 格式化富文本
        String richText = String.format(getString(R.string.format_lenwave_company), activityInfo.Activity_Days);
        // Activity_Days is formatted into the template. The raw length, tags included, is at least
        // the length of the parsed text, so using it as the end of the search finds every link.
        int length = richText.length();
        Spanned htmlSpan = Html.fromHtml(richText);
        // Each URLSpan covers one <a> element; its start and end are positions in the parsed text.
        URLSpan[] urlSpans = htmlSpan.getSpans(0, length, URLSpan.class);

        // 去除简单html标记, 保留&nbsp;
        String encodeHtml = Pattern.compile("<a(\\s*?href='\\w+?')?>|</a>", Pattern.CASE_INSENSITIVE).matcher(richText).replaceAll("");
        // The pattern removes "<a>", "<a href='word'>" and "</a>" in any letter case, so "<a
        // href='none'>5</a> days" becomes "5 days". Span positions from the parsed text are
        // applied to this string, so the template must put the same characters before each link in
        // both forms.
        SpannableString formatSpan = new SpannableString(encodeHtml);

        // 复原 span 效果
        int[] SPAN_COLORS = {0xff47abe2, 0xfff7a5cb, 0xff6eb955, 0xff47abe2, 0xfffcb251, 0xff6eb955}; // 配色
        // The i-th link takes the i-th size and style; each size is converted by
        // DensityUtils.sizeInPx before use.
        int[] SPAN_SOLID_SIZE_X7 = {24, 24, 24, 24, 35, 24};
        int[] STYLE_BOLD_X7 = {Typeface.BOLD, Typeface.BOLD, Typeface.BOLD, Typeface.BOLD, Typeface.BOLD, Typeface.BOLD, Typeface.BOLD}; // 字重切成 7 份

        // The loop stops when it runs out of either links or the six colours, so any link after
        // the sixth stays unstyled.
        for (int i = 0; i < urlSpans.length && i < SPAN_COLORS.length; i++) {
            URLSpan span = urlSpans[i];
            int startIndex = htmlSpan.getSpanStart(span);
            int endIndex = htmlSpan.getSpanEnd(span);
            int spanSize = SPAN_SOLID_SIZE_X7[i];

            // A link whose href is "none" keeps its colour and bold style but gets size 0 instead
            // of its table size.
            if ("none".equals(span.getURL())) {
                spanSize = 0;
            }

            formatSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.sizeInPx(getContext(), spanSize)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            formatSpan.setSpan(new ForegroundColorSpan(SPAN_COLORS[i]), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            formatSpan.setSpan(new StyleSpan(STYLE_BOLD_X7[i]), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        companyView.setText(formatSpan);


        // The styled line uses the font at assets/fonts/klt.ttf, which is loaded again on every
        // bindData call.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/klt.ttf");
        companyView.setTypeface(typeface);

        // lastActivity
        if (activityInfo.Activity_Time != null) {
            // describePastTime turns the last activity time into text, followed by "·" and the
            // name of the last device type.
            desc = DateUtils.describePastTime(getActivity(), activityInfo.Activity_Time);
            desc += "·" + getDeviceTypeName(activityInfo.Activity_LastDeviceType);
            lastActivityView.setText(desc);
        } else {
            // With no last activity time, the view shows the default text in gray.
            lastActivityView.setText(R.string.default_activity_time);
            lastActivityView.setTextColor(getResources().getColor(R.color.colorGray));
        }

        // signature
        if (Validator.isEmpty(user.User_Signature)) {
            // An empty signature replaces the text set earlier in this method with the default,
            // shown in gray.
            signatureView.setText(R.string.default_signature);
            signatureView.setTextColor(getResources().getColor(R.color.colorGray));
        }
    }

    public void loadData() {
        // onUserLoaded only replaces user, so bindData uses whichever user is stored at the moment
        // the activity info arrives.
        UserDetailPresenter presenter = new UserDetailPresenter(getContext(), new UserActivityCallback() {
            @Override
            public void onUserLoaded(UserEntity u) {
                user = u;
            }

            @Override
            public void onActivityLoaded(ActivityInfoEntity info) {
                activityInfo = info;
                if(activityInfo != null)
                    bindData();
            }
        });
        // The request uses the user from the fragment arguments.
        presenter.loadUserDetail(user);
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.home);
    }

    private String getDeviceTypeName(int type) {
        // Each device_type entry is read as a type followed by a comma and a label. The first
        // entry whose text starts with the type's digits wins, and the text after its first comma
        // is returned, so an entry "3,label" gives "label" for type 3. With no match the result is
        // "".
        String[] deviceTypeLabels = getActivity().getResources().getStringArray(R.array.device_type);
        for (String deviceTypeLabel : deviceTypeLabels) {
            if (deviceTypeLabel.startsWith("" + type)) {
                String[] values = deviceTypeLabel.split(",");
                return values[1];
            }
        }
        return "";
    }

    @Override
    public void refreshData() {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        // This page never reports scrollable content, and onFlingOver ignores flings.
        return false;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }
}
