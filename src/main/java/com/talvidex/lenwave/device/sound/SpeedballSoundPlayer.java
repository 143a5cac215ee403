/*
 * Turns the voice entries of the loaded sound bean into play lists for one device type.
 * buildStartList and buildFinishList each give a fresh NumberAudioBuilder to addVoicePaths, which
 * passes every voice that has a condition to applyVoice. applyVoice filters on the condition's
 * where value ("crit" or "count"), tests the count through checkCondition, and appends files or
 * numbers through addVoiceFiles and loadFromAssets. Voices not marked repeat fire at most once per
 * day, tracked in the "voice" preferences. wasTriggeredToday runs before markTriggered, so an
 * earlier day's keys are cleared first.
 */
package com.talvidex.lenwave.device.sound;

import android.content.Context;

import com.talvidex.lenwave.core.db.VoiceDao;
import com.talvidex.lenwave.device.bean.SoundBean;
import com.talvidex.lenwave.device.bean.VoiceBean;
import com.talvidex.lenwave.entities.VoiceEntity;
import com.talvidex.lenwave.utils.PrefsHelper;
import com.talvidex.lenwave.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SpeedballSoundPlayer extends SoundPlayer {
	/**
	 * Returned by resolvePath whenever the given path is empty.
	 */
	public static String MEDIA_PATH = "media/speedball";
	
	/**
	 * Copied here to prefix the preference keys for the daily flags.
	 */
	private int deviceType;
	
	public SpeedballSoundPlayer(Context context, int deviceType) {
		super(context, MEDIA_PATH, deviceType);
		this.deviceType = deviceType;
	}

	@Override
	protected String resolvePath(String path) {
		if (!Validator.isEmpty(path)) {
			return path;
		}

		return MEDIA_PATH;
	}
	
	@Override
	protected void onBeanLoaded(SoundBean bean, int deviceType) {
		// A built-in voice entry is saved only when a bean loaded and the database has no default
		// voice for this device type; it is marked downloaded and in use and titled from the bean.
		if (bean != null && VoiceDao.findDefaultVoice(deviceType) == null) {
			VoiceEntity voiceEntity = new VoiceEntity();
			voiceEntity.Voice_ID = -1;
			voiceEntity.setDownloaded(true);
			voiceEntity.setVoice_isUsed(true);
			voiceEntity.Voice_DeviceType = deviceType;
			voiceEntity.Voice_Title = bean.getTitle();
			VoiceDao.saveVoice(voiceEntity);
			voiceEntity.isDownloaded = true;
			voiceEntity.setVoice_isUsed(true);
			VoiceDao.saveVoice(voiceEntity);
		}
	}

	@Override
	protected PlayList buildStartList() {
		NumberAudioBuilder builder = new NumberAudioBuilder().setPrefix(getBasePath());
		
		boolean shouldPlay = addVoicePaths(builder, "crit");
		// Null, so nothing plays, when no "crit" voice added a path.
		return shouldPlay ? new PlayList(builder.getPaths(), true) : null;
	}

	@Override
	protected PlayList buildFinishList() {
		NumberAudioBuilder builder = new NumberAudioBuilder().setPrefix(getBasePath());
		boolean shouldPlay = addVoicePaths(builder, "count");
		return shouldPlay ? new PlayList(builder.getPaths(), true) : null;
	}
	
	private boolean addVoicePaths(NumberAudioBuilder builder, String where) {
		// Uses |= rather than ||, so applyVoice runs for every voice even after one matches, and
		// each once-per-day match still records its flag.
		boolean shouldPlay = false;
		List<VoiceBean> voiceList = getBean().getVoices();
		if (voiceList != null) {
			for (int i = 0; i < voiceList.size(); i++) {
				VoiceBean iBean = voiceList.get(i);
				if (iBean.getCondition() != null) {
					shouldPlay |= applyVoice(builder, iBean, where);
				}
			}
		}

		return shouldPlay;
	}
	
	private boolean applyVoice(NumberAudioBuilder builder, VoiceBean voiceBean, String where) {
		if (!voiceBean.getCondition().getWhere().equalsIgnoreCase(where)) {
			return false;
		}
		
		String playOrder = voiceBean.getPlayOrder();
		String compare = voiceBean.getCondition().getCompare();
		if (voiceBean.getVoice() == null || voiceBean.getVoice().length() <= 0) {
			return false;
		}
		String[] voices = voiceBean.getVoice().split(";");
		String value = voiceBean.getCondition().getValue();
		if (where.equals("crit")) {
			// "crit" voices skip any comparison and are added only while the inherited looping
			// flag is set.
			if (looping) {
				return addVoiceFiles(builder, playOrder, voices);
			}
		} else if (where.equals("count")) {
			if (Validator.isEmpty(value)){
				return false;
			}
			// The value must parse as an integer, or Integer.valueOf throws NumberFormatException;
			// the inherited level is the count it is tested against.
			if(checkCondition(compare, Integer.valueOf(value), level, voiceBean)){
				return addVoiceFiles(builder, playOrder, voices);
			}
		}
		return false;
	}
	
	private boolean checkCondition(String compare, int value, int current, VoiceBean voiceBean){
		
		boolean shouldPlay = false;
		// Without repeat, a where and compare pair fires once per day per device type, since the
		// flag key leaves out the voice itself.
		boolean repeat = voiceBean.getCondition().getRepeat();
		if (compare.equals("==")) {
			if (repeat) {
				// With repeat, "==" works as a multiple test: value 10 fires at level 10, 20 and
				// 30; a zero on either side returns false instead of dividing by zero.
				if (value == 0 || current == 0)
					return false;
				
				shouldPlay = (current % value == 0);
			} else { // 当天的某个语音，只播放一次
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current == value);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		} else if (compare.equals(">=")) {
			if (repeat) {
				shouldPlay = (current >= value);
			} else {
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current >= value);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		} else if (compare.equals("<=")) {
			if (repeat) {
				shouldPlay = (current <= value);
			} else {
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current <= value);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		} else if (compare.equals(">")) {
			if (repeat) {
				shouldPlay = (current > value);
			} else {
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current > value);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		} else if (compare.equals("<")) {
			if (repeat) {
				shouldPlay = (current < value);
			} else {
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current < value);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		} else if (compare.equals("%")) {
			if (value == 0 || current == 0)
				return false;
			
			if (repeat) {
				shouldPlay = (current % value == 0);
			} else { // 当天的某个语音，只播放一次
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current % value == 0);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		} else if (compare.equals("!=")) {
			if (repeat) {
				shouldPlay = (current != value);
			} else { // 当天的某个语音，只播放一次
				if (wasTriggeredToday(voiceBean, compare))
					return false;

				shouldPlay = (current != value);
				if (shouldPlay)
					markTriggered(voiceBean, compare, true);
			}
		}

		// Any other operator leaves shouldPlay false.
		return shouldPlay;
	}
	
	private boolean addVoiceFiles(NumberAudioBuilder builder, String playOrder, String[] voices) {
		
		// With no play order only the first entry plays; an unknown order returns false, so the
		// voice counts as not added.
		if (playOrder != null) {
			if (playOrder.equalsIgnoreCase("shuffle")) {
				int index = new Random().nextInt(voices.length);
				builder.addPath(getBasePath() + voices[index]);
			} else if (playOrder.equalsIgnoreCase("order")) {
				for (int i = 0; i < voices.length; i++) {
					// Entries starting with "[" are resolved to numbers; in "order" mode with
					// level 0, "a.mp3;[count];b.mp3" adds only a.mp3.
					if (voices[i].startsWith("[")) {
						int value = loadFromAssets(voices[i]);
						if (value <= 0) {
							// a zero value also skips the voice that follows it
							i++;
							continue;
						}

						builder.addNumber(value);
					} else {
						builder.addPath(getBasePath() + voices[i]);
					}
				}
			} else
				return false;
		} else {
			builder.addPath(getBasePath() + voices[0]);
		}
		return true;
	}
	
	private int loadFromAssets(String voiceType) {
		// Tokens are matched by substring in the order count, hour, minute, second, and the first
		// match wins; other tokens give 0. Time parts split the inherited repeat value: 3725 gives
		// hour 1, minute 2, second 5.
		if (voiceType.contains("count")) {
			return level;
		} else if (voiceType.contains("hour")) {
			return (int)(repeat / 3600L);
		} else if (voiceType.contains("minute")) {
			return (int)((repeat - ((int)(repeat / 3600L) * 3600L)) / 60L);
		} else if (voiceType.contains("second")) {
			return (int)((repeat - ((int)(repeat / 3600L)) * 3600L - ((int)((repeat - ((int)(repeat / 3600L) * 3600L)) / 60L)) * 60L));
		} 
		
		return 0;
	}
	
	private boolean wasTriggeredToday(VoiceBean bean, String compare) {
		// Uses the default time zone, so the day turns over at local midnight.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		PrefsHelper ph = new PrefsHelper(context, "voice");
		String date = ph.getString(deviceType + "_date");
		if (date == null)
			return false;
		if (today.equals(date)) {
			String key = deviceType + "_" + bean.getCondition().getWhere() + "_" + compare;
			return ph.getBoolean(key);
		} else {
			// A date from an earlier day removes every key containing this device prefix, the date
			// included, so markTriggered writes today's date next.
			ph.removeKeysContaining(deviceType + "_");
			return false;
		}
	}
	
	private void markTriggered(VoiceBean bean, String compare, boolean isTriggered) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		PrefsHelper ph = new PrefsHelper(context, "voice");
		String date = ph.getString(deviceType + "_date");
		if (date == null)
			ph.putString(deviceType + "_date", today);
		ph.putBoolean(deviceType + "_" + bean.getCondition().getWhere() + "_" + compare, isTriggered);
	}
}
