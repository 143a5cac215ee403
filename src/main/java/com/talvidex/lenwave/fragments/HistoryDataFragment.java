/*
 * Shows one day's stored training record in a history page: a radar of six stroke counts, three
 * goal rings, forehand/backhand and upper/lower hand splits, a summary block and a list of that
 * day's innings. onCreateView registers with EventBus, sets up the DAO, user and device, then
 * loads the day's bean and passes it to bindData, which fills every section or shows a no-data
 * tip. Tapping a chart section flips modeFlag between counts and percentages and redraws the
 * charts from the cached todayData field. Long-pressing an inning asks to delete it, and the
 * delete_inning_success event reloads and rebinds the whole view.
 */
package com.talvidex.lenwave.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.HistoryActivity;
import com.talvidex.lenwave.adapters.InningHistoryAdapter;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.ProgressView;
import com.talvidex.lenwave.views.RadarView;
import com.talvidex.lenwave.views.RoundProgressBarWidthNumberGeneration;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.innerListView;
import com.talvidex.lenwave.utils.InningStatsUtils;
import com.talvidex.lenwave.utils.SportUtils;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 用于显示历史记录的fragment。
 */
public class HistoryDataFragment extends Fragment {
	/**
	 * Calendar date of the page, set from the arguments. Month is 1-based: bindData subtracts 1
	 * for Calendar, and isToday adds 1 to Calendar.MONTH before comparing.
	 */
	private int year, month, day;
	private ProgressDialog progressDialog;
	/**
	 * Display mode for the charts, toggled between exactly two values. The starting value makes
	 * updateTypeStats show raw counts, and the other value makes updateProgress and
	 * updateTypeStats show percentages.
	 */
	private int modeFlag = 1605141633;
	private View rootView;
	/**
	 * Tips for an empty past day, loaded in onCreateView before the first bindData, which picks
	 * one at random.
	 */
	private String[] noDataTips;
	/**
	 * Set only once updateRadar has reached a day with a non-zero stroke count, so refreshCharts
	 * checks it for null.
	 */
	RadarView radarView;
	private DailyDataDao dbHelper;
	private DeviceInfo deviceInfo;
	private UserEntity user;
	/**
	 * Last bean loaded by loadTodayData. refreshCharts redraws from it without going back to the
	 * database.
	 */
	private TodayDataBean todayData;

	/**
	 * The date goes into the arguments Bundle so onCreate can read it back when the system
	 * recreates the fragment.
	 */
	public static Fragment newInstance(int year, int month, int day) {
		HistoryDataFragment fragment = new HistoryDataFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("year", year);
		bundle.putInt("month", month);
		bundle.putInt("day", day);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		year = getArguments().getInt("year");
		month = getArguments().getInt("month");
		day = getArguments().getInt("day");
		if (year == 0) {
			return;
		}
		if (month == 0) {
			return;
		}
		if (day == 0) {
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order below matters: initServices must set dbHelper, user and deviceInfo, and
		// noDataTips must be loaded, before bindData reads them.
		rootView = inflater.inflate(R.layout.item_history_viewpager, null);
		// Registration is paired with unregister in onDestroyView, so deleteInningSuccess only
		// runs while this view exists.
		EventBus.getDefault().register(this);
		initServices();
		noDataTips = this.getResources().getStringArray(
				R.array.history_no_data_tip);
		bindData(loadTodayData(year, month, day), rootView);
		return rootView;
	}

	/**
	 * Queries the day's rows for the current user and device type and keeps the first row. If
	 * there are none, it returns a fresh empty bean. In both cases the result is also stored in
	 * the todayData field for refreshCharts.
	 */
	private TodayDataBean loadTodayData(int year, int month, int day) {
		todayData = new TodayDataBean();
		List<TodayDataBean> todayDataBeans = dbHelper.getDailyData(year, month,
				day, user.User_UserName, deviceInfo.getDeviceType());
		if (todayDataBeans != null && todayDataBeans.size() > 0) {
			todayData = todayDataBeans.get(0);
		}
		return todayData;
	}

	private void initServices() {
		deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
		user = AuthSession.getUser();
		dbHelper = new DailyDataDao(getContext());
	}

	/**
	 * Hides the radar block when all six counts are zero. Otherwise it fills the radar in the
	 * fixed title order and updates the play-style label. updateBallStyle runs only after this
	 * zero check, so its sum is not zero because every count is zero.
	 */
	private void updateRadar(int smash, int small, int smooth, int lift,
			int hang, int clear, View rootView) {

		RelativeLayout radar_rl = (RelativeLayout) rootView
				.findViewById(R.id.radar_rl);

		if (smash == 0 && small == 0 && smooth == 0 && lift == 0 && hang == 0
				&& clear == 0) {
			radar_rl.setVisibility(View.GONE);
			return;
		}
		radar_rl.setVisibility(View.VISIBLE);
		radarView = (RadarView) rootView.findViewById(R.id.radarView);
		radarView.setValuePaintColor(0xff54bcf9);

		String[] titles = { getString(R.string.action_smash),
				getString(R.string.action_small),
				getString(R.string.action_smooth),
				getString(R.string.action_lift),
				getString(R.string.action_hang),
				getString(R.string.action_clear) };
		radarView.setTitles(titles);
		double[] values = { smash, small, smooth, lift, hang, clear };

		radarView.setData(values);
		updateBallStyle(values, rootView);

		// The listener is set again on every redraw. A tap flips the mode and redraws all three
		// chart sections.
		radar_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMode();
				refreshCharts();
			}
		});
	}

	/**
	 * Compares the first value's share with the fourth value's share of all six, with a band of
	 * one percentage point. For example, 30 and 20 out of a total of 100 give 10 > 1, so the
	 * attack text is shown. 20 and 20.5 fall inside the band, so the "both" text is shown.
	 */
	private void updateBallStyle(double[] values, View rootView) {
		TextView ballStyle = (TextView) rootView.findViewById(R.id.ballStyle);
		double sum = sumValues(values);
		DecimalFormat decFmt = new DecimalFormat("#.0");
		double attackShare = values[0] / sum * 100;
		double defenceShare = values[3] / sum * 100;
		if (attackShare - defenceShare < -1.0) {
			ballStyle.setText(getString(R.string.sportType_defance));
		} else if (attackShare - defenceShare > 1.0) {
			ballStyle.setText(getString(R.string.sportType_attack));
		} else {
			ballStyle.setText(getString(R.string.sportType_both));
		}
	}

	private double sumValues(double[] values) {
		double sum = 0.0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return sum;
	}

	/**
	 * Each ring uses its goal as max and today's value as progress. Calories are cast to int for
	 * the ring but shown rounded to one decimal. Duration and its goal are shown with integer
	 * division by 60, so 150 becomes 2.
	 */
	private void updateProgress(int beat, int goalBeat, int duration,
			int goalDuration, double kaluli, double goalKaluli, View rootView) {
		RoundProgressBarWidthNumberGeneration roundProgressBarWidthNumberSmall = (RoundProgressBarWidthNumberGeneration) rootView
				.findViewById(R.id.times_precent);
		RoundProgressBarWidthNumberGeneration roundProgressBarWidthNumberMiddle = (RoundProgressBarWidthNumberGeneration) rootView
				.findViewById(R.id.time_precent);
		RoundProgressBarWidthNumberGeneration roundProgressBarWidthNumberLarge = (RoundProgressBarWidthNumberGeneration) rootView
				.findViewById(R.id.kaluli_precent);
		TextView cur_times = (TextView) rootView.findViewById(R.id.cur_times);
		TextView all_times = (TextView) rootView.findViewById(R.id.all_times);
		TextView cur_kaluli = (TextView) rootView.findViewById(R.id.cur_kaluli);
		TextView all_kaluli = (TextView) rootView.findViewById(R.id.all_kaluli);
		TextView cur_time = (TextView) rootView.findViewById(R.id.cur_time);
		TextView all_time = (TextView) rootView.findViewById(R.id.all_time);

		LinearLayout type1_ll = (LinearLayout) rootView
				.findViewById(R.id.type1_ll);
		roundProgressBarWidthNumberSmall.setMax(goalBeat);
		roundProgressBarWidthNumberSmall.setProgress(beat);
		cur_times.setText(beat + "");

		all_times.setText(String.format(
				getString(R.string.string_define_times), goalBeat));

		roundProgressBarWidthNumberMiddle.setMax(goalDuration);
		roundProgressBarWidthNumberMiddle.setProgress(duration);
		cur_time.setText(duration / 60 + "");

		all_time.setText(String.format(getString(R.string.string_define_times),
				goalDuration / 60));
		int maxKaluli = (int) goalKaluli;
		roundProgressBarWidthNumberLarge.setMax(maxKaluli);
		roundProgressBarWidthNumberLarge.setProgress((int) kaluli);
		cur_kaluli.setText("" + SportUtils.roundDouble(kaluli, 1));
		all_kaluli.setText(String.format(getString(R.string.string_define_times), maxKaluli));
		// In percentage mode the numbers are replaced with integer percentages, for example a
		// count of 45 against a goal of 60 gives 45*100/60 = 75%. If any goal is zero the method
		// returns, so the raw numbers stay in place and no division by zero happens.
		if (modeFlag == 1605141632) {
			if (goalBeat == 0 || goalDuration == 0 || goalKaluli == 0) {
				return;
			}
			cur_times.setText(beat * 100 / goalBeat + "%");
			cur_time.setText(duration * 100 / goalDuration + "%");
			cur_kaluli.setText((int) (100 * kaluli / goalKaluli) + "%");
		}

		type1_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMode();
				refreshCharts();
			}
		});
	}

	/**
	 * Splits strokes into two pairs, forehand/backhand and upper/lower. Both bars use the pair's
	 * total as max and the forehand or upper count as progress.
	 */
	private void updateTypeStats(int zheng, int fan, int shang, int xia,
			View rootView) {
		LinearLayout type3_ll = (LinearLayout) rootView
				.findViewById(R.id.type3_ll);
		TextView shangVaule = (TextView) rootView
				.findViewById(R.id.shangVaule);
		TextView xiaVaule = (TextView) rootView.findViewById(R.id.xiaVaule);
		TextView zhengVaule = (TextView) rootView.findViewById(R.id.zhengVaule);
		TextView fanVaule = (TextView) rootView.findViewById(R.id.fanVaule);
		ProgressView zhengfanProgressBar = (ProgressView) rootView
				.findViewById(R.id.zhengfanProgressBar);
		ProgressView shangxiaProgressBar = (ProgressView) rootView
				.findViewById(R.id.shangxiaProgressBar);
		RelativeLayout zhengfan_rl = (RelativeLayout) rootView
				.findViewById(R.id.zhengfan_rl);
		RelativeLayout shangxia_rl = (RelativeLayout) rootView
				.findViewById(R.id.shangxia_rl);

		if (modeFlag == 1605141633) {
			shangVaule.setText(String.format(getString(R.string.format_up_hand), shang));
			xiaVaule.setText(String.format(getString(R.string.format_down_hand), xia));
			zhengVaule.setText(String.format(getString(R.string.format_forehand), zheng));
			fanVaule.setText(String.format(getString(R.string.format_backhand), fan));
		} else {

			// In percentage mode each side is shown as its share of the pair, for example 3 upper
			// and 1 lower give 75.0% and 25.0%. A pair with a total of zero shows 0 for both sides
			// and avoids dividing by zero.
			double shangMathchCount = shang + xia;
			double shangPrecent;
			double xiaPrecent;
			if (shangMathchCount != 0) {
				shangPrecent = shang * 1.0 / shangMathchCount * 100;
				xiaPrecent = xia * 1.0 / shangMathchCount * 100;
			} else {
				shangPrecent = 0;
				xiaPrecent = 0;
			}
			shangVaule
					.setText(String.format(getString(R.string.format_up_hand), (SportUtils
							.roundDouble(shangPrecent, 2) + "%")));
			xiaVaule.setText(String.format(getString(R.string.format_down_hand),
					(SportUtils.roundDouble(xiaPrecent, 2) + "%")));

			double zhengfanMathchCount = zheng + fan;
			double zhengPrecent;
			double fanPrecent;
			if (zhengfanMathchCount != 0) {
				zhengPrecent = zheng * 1.0 / zhengfanMathchCount * 100;
				fanPrecent = fan * 1.0 / zhengfanMathchCount * 100;
			} else {
				zhengPrecent = 0;
				fanPrecent = 0;
			}
			zhengVaule.setText(String.format(getString(R.string.format_forehand),
					(SportUtils.roundDouble(zhengPrecent, 2) + "%")));
			fanVaule.setText(String.format(getString(R.string.format_backhand),
					(SportUtils.roundDouble(fanPrecent, 2) + "%")));

		}
		zhengfanProgressBar.setMax(fan + zheng);
		zhengfanProgressBar.setProgress(zheng);

		shangxiaProgressBar.setMax(xia + shang);
		shangxiaProgressBar.setProgress(shang);

		type3_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMode();
				refreshCharts();
			}
		});

	}

	/**
	 * Fills the summary block straight from the bean. Round count, beats and max values are
	 * printed as they are, calories are rounded to one decimal and duration is divided by 60.
	 */
	private void updateSummary(TodayDataBean todayData, View rootView) {
		TextView sumRoundVaule = (TextView) rootView
				.findViewById(R.id.sumRoundVaule);
		TextView sumKaLiTimesVaule = (TextView) rootView
				.findViewById(R.id.sumKaLiTimesVaule);
		TextView sumTimeVaule = (TextView) rootView
				.findViewById(R.id.sumTimeVaule);
		TextView sumTimesVaule = (TextView) rootView
				.findViewById(R.id.sumTimesVaule);
		TextView maxSpeedVaule = (TextView) rootView
				.findViewById(R.id.maxSpeedVaule);
		TextView avaSpeedVaule = (TextView) rootView
				.findViewById(R.id.aveSpeedVaule);
		TextView maxPowerVaule = (TextView) rootView
				.findViewById(R.id.maxPowerVaule);
		TextView avePowerVaule = (TextView) rootView
				.findViewById(R.id.avePowerVaule);

		sumRoundVaule.setText(todayData.getRound() + "");
		sumKaLiTimesVaule.setText(SportUtils.roundDouble(
				todayData.getTodayKaluli(), 1) + "");
		sumTimeVaule.setText(todayData.getTodayDuration() / 60 + "");
		sumTimesVaule.setText(todayData.getTodayBeatTimes() + "");
		maxSpeedVaule.setText(todayData.getMaxSpeed() + "");
		// The averages are sums divided by the beat count. When the count is zero they are
		// skipped, so those fields keep their layout or earlier text.
		if (todayData.getTodayBeatTimes() != 0) {
			avaSpeedVaule.setText(todayData.getSumSpeed()
					/ todayData.getTodayBeatTimes() + "");
		}
		maxPowerVaule.setText(todayData.getMaxPower() + "");
		if (todayData.getTodayBeatTimes() != 0) {
			avePowerVaule.setText(todayData.getSumPower()
					/ todayData.getTodayBeatTimes() + "");
		}

	}

	/**
	 * Entry point for filling the whole page, called on first display, on pull-to-refresh from the
	 * top and after a delete.
	 */
	private void bindData(TodayDataBean todayData, final View rootView) {
		final SwipyRefreshLayout loadMoreLayout = (SwipyRefreshLayout) rootView
				.findViewById(R.id.refresh);
		// A top pull reloads from the database and calls bindData again in the same call.
		// setRefreshing(false) below then stops the spinner that was just started.
		loadMoreLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					loadMoreLayout.setRefreshing(true);
					bindData(loadTodayData(year, month, day), rootView);
				}
			}
		});
		loadMoreLayout.setRefreshing(false);

		LinearLayout detailLayout = (LinearLayout) rootView
				.findViewById(R.id.detailView);
		TextView dataMsg = (TextView) rootView.findViewById(R.id.dataMsg);
		RelativeLayout dataMsg_rl = (RelativeLayout) rootView
				.findViewById(R.id.dataMsg_rl);
		// show nodata if no todaydata
		if (todayData == null || todayData.getRound() <= 0) {
			detailLayout.setVisibility(View.GONE);
			dataMsg_rl.setVisibility(View.VISIBLE);
			Random r = new Random();
			int idx = r.nextInt(noDataTips.length);
			dataMsg.setText(noDataTips[idx]);
			// The Calendar keeps the current time of day and only its date is changed, so today's
			// date is never later than the new Date() made just after. Only future dates get the
			// tomorrow tip. Today gets the no-data message, and past days keep the random tip.
			Calendar _today = Calendar.getInstance();
			_today.set(year, month - 1, day);
			if (_today.getTime().getTime() > (new Date()).getTime()) {
				dataMsg.setText(R.string.tomorrow_tip);
			} else if (isToday(year, month, day)) {
				dataMsg.setText(R.string.no_data_msg);
			}
			return;
		} else {
			dataMsg_rl.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
		}
		// init RoundProgress
		updateRadar(todayData.getKoushaCount(), todayData.getXiaoqiuCount(),
				todayData.getPingchouCount(), todayData.getTiaoqiuCount(),
				todayData.getDiaoqiuCount(), todayData.getGaoyuanCount(), rootView);
		updateProgress(todayData.getTodayBeatTimes(), todayData.getGoalBeatTimes(),
				todayData.getTodayDuration(), todayData.getGoalDuration(),
				todayData.getTodayKaluli(), todayData.getGoalKaluli(), rootView);
		updateTypeStats(todayData.getZhengCount(), todayData.getFanCount(),
				todayData.getShangCount(), todayData.getXiaCount(), rootView);
		updateSummary(todayData, rootView);
		// The innings list is queried with the bean's own date fields, not the fragment's date
		// fields.
		updateDetailList(todayData.getYear(), todayData.getMonth(), todayData.getDay(), rootView);
	}

	/**
	 * Queries the day's innings for the same user and device type. The list is hooked to the outer
	 * ScrollView so the two can share touch scrolling. With no innings the list is removed, and
	 * its header is made invisible but still takes up space.
	 */
	private void updateDetailList(int year, int month, int day, View rootView) {
		innerListView listView = (innerListView) rootView
				.findViewById(R.id.detaillist);
		final TextView detailText = (TextView) rootView
				.findViewById(R.id.detailText);

		ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scrollview);
		listView.setParentScrollView(scroll);

		List<InningEntity> innings = dbHelper.getInningsByDate(year,
				month, day, user.User_UserName,
				deviceInfo.getDeviceType());

		if (innings != null && innings.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			detailText.setVisibility(View.VISIBLE);
			setupList(innings, listView);

		} else {
			listView.setVisibility(View.GONE);
			detailText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a new adapter on every bind. Taps do nothing, and long-presses start the delete flow.
	 */
	private void setupList(List<InningEntity> innings, final innerListView listView) {
		InningHistoryAdapter adapter = new InningHistoryAdapter(getContext());
		adapter.getDataList().addAll(innings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every path returns true, so the long-press is always consumed and no tap
				// follows.
				if(position < 0){
					return true;
				}
				InningEntity inning = (InningEntity) (parent.getAdapter().getItem(position));
				DeviceSession session = DeviceSession.getCurrentSession();
				// An inning the live device session is still recording (same GUID, not stopped)
				// cannot be deleted. The user gets a warning instead.
				if(session != null 
						&& session.getCurrentInning() != null
						&& !session.getCurrentInning().isStopped()
						&& session.getCurrentInning().getInning_Guid().equals(inning.getInning_Guid())){
					ToastUtil.showToast(R.string.history_delete_cur_warring);
					return true;
				}
				confirmDelete(inning);
				return true;
			}			
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到顶部
					if (listView.getFirstVisiblePosition() == 0
							&& listView.getChildAt(0).getTop() == 0) {
						listView.setParentTouch(true);
					} else {
						listView.setParentTouch(false);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Flips between the two mode values. Any value other than the starting one flips back to the
	 * starting one.
	 */
	private void toggleMode() {
		modeFlag = modeFlag == 1605141633 ? 1605141632 : 1605141633;

	}

	/**
	 * Redraws the three mode-sensitive sections from the cached todayData. The summary and innings
	 * list do not depend on the mode, so they are not redrawn.
	 */
	private void refreshCharts() {
		if (radarView != null)
			radarView.setDisplayMode(modeFlag);
		updateRadar(todayData.getKoushaCount(), todayData.getXiaoqiuCount(),
				todayData.getPingchouCount(), todayData.getTiaoqiuCount(),
				todayData.getDiaoqiuCount(), todayData.getGaoyuanCount(),
				rootView);
		updateProgress(todayData.getTodayBeatTimes(),
				todayData.getGoalBeatTimes(), todayData.getTodayDuration(),
				todayData.getGoalDuration(), todayData.getTodayKaluli(),
				todayData.getGoalKaluli(), rootView);
		updateTypeStats(todayData.getZhengCount(), todayData.getFanCount(),
				todayData.getShangCount(), todayData.getXiaCount(), rootView);
	}

	/**
	 * Compares a 1-based month with Calendar's 0-based month plus one.
	 */
	private boolean isToday(int year, int month, int day) {
		Calendar _today = Calendar.getInstance();
		int _todayYear = _today.get(Calendar.YEAR);
		int _todayMonth = _today.get(Calendar.MONTH) + 1;
		int _todayDay = _today.get(Calendar.DAY_OF_MONTH);
		return year == _todayYear && month == _todayMonth && day == _todayDay;
	}
	
	/**
	 * Asks the activity's sport session whether this inning may be deleted. This needs the host
	 * activity to be a HistoryActivity, or the cast fails.
	 */
	private void confirmDelete(final InningEntity inning){
		boolean deleteable = true;
		HistoryActivity activity = (HistoryActivity)getActivity();
		if(!activity.getSportService().getSession().canDelete(inning)){
			deleteable = false;
		}
		if(!deleteable){
			ToastUtil.showToast(R.string.delete_history_warring);
			return;
		}
		// The callback shows the progress dialog and asks for the delete. The view is rebuilt when
		// the delete_inning_success event arrives.
		final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
		.content(R.string.history_delete_warring)
		.callback(new MaterialDialog.ButtonCallback(){
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				showProgress();
				InningStatsUtils.deleteInning(inning, DeviceDataStorage.loadDeviceData(inning.Inning_Guid, inning.getInning_DeviceType()));
			}
		})
		.build();
		// The button labels are set on the built dialog before it is shown. Only the positive
		// button has a handler, and cancel just closes the dialog.
		dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
		dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
		dialog.show();
	}
	
	/**
	 * Runs for the delete_inning_success EventBus tag. It hides the progress dialog and rebuilds
	 * the page from a fresh database read, so the deleted inning and the totals disappear.
	 */
	@Subscriber(tag = "delete_inning_success")
	public void deleteInningSuccess(InningEntity inning){
		// dismiss dialog, refresh list
		dismissProgress();
		bindData(loadTodayData(year, month, day), rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The dialog is created on first use and reused for later deletes.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.delete_history_loading));
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
