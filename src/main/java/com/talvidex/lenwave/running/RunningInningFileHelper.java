/*
 * Converts a run into a RunningInningFileEntity and moves it to and from JSON files under the
 * app's sportsData directory. fillFileEntity builds the entity from a live RunTracker and
 * RouteSmoother, and toFileEntity builds it from a stored RunningInningEntity. Both use locationOf
 * for the start and end points and produce the same track shape: geography points plus per-split
 * segments. saveFileEntity writes the entity to a file named after its sno, and loadFileEntity
 * reads a file back and accepts it only when the stored sno matches the file name.
 */
package com.talvidex.lenwave.running;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.core.util.TimeZoneUtils;
import com.talvidex.lenwave.entities.GeographyEntity;
import com.talvidex.lenwave.entities.LatLngEntity;
import com.talvidex.lenwave.entities.LocationEntity;
import com.talvidex.lenwave.entities.LocationPointEntity;
import com.talvidex.lenwave.entities.PaceEntity;
import com.talvidex.lenwave.entities.RunningInningEntity;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.entities.SegmentEntity;
import com.talvidex.lenwave.entities.TrackEntity;
import com.talvidex.lenwave.utils.SportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RunningInningFileHelper {
	/**
	 * Computed once at class load; save, load, getSportsDataFile and getSportsDataPath all use
	 * this same directory.
	 */
	private static final String sportsDataPath = StoragePaths.getAppDir() + "/sportsData";
	
	/**
	 * Copies summary figures from the tracker onto the given entity and builds its track, then
	 * returns that same object. It reads sno and mode from the entity, so the caller sets those
	 * first: sno stamps each point and mode 7 triggers the step figures.
	 */
	public static RunningInningFileEntity fillFileEntity(RunTracker tracker, RouteSmoother smoother,RunningInningFileEntity fileEntity)
	{
		fileEntity.max_pace = tracker.getMaxPace();
		fileEntity.ave_pace = tracker.getAveragePace();
		fileEntity.ave_speed = tracker.getAverageSpeed();
		fileEntity.calories = tracker.getCalories();
		// Elapsed seconds are truncated to a whole number, so 125.9 seconds is stored as 125.
		fileEntity.duration = (int)tracker.getElapsedSeconds();
		fileEntity.max_speed = tracker.getMaxSpeed();
		fileEntity.min_pace = tracker.getMinPace();
		fileEntity.distance = tracker.getTotalDistance();
		fileEntity.min_speed = tracker.getMinSpeed();
		List<LatLngEntity> latLngList = smoother.getPoints();
		List<GeographyEntity> geographyList = new ArrayList<GeographyEntity>();
		// Each smoothed point becomes one geography entry in the same order, so a segment
		// position, which is an index into latLngList, also indexes the geography list. Points of
		// type 1 are flagged suspended.
		for(LatLngEntity latLng: latLngList)
		{
			latLng.uuid = fileEntity.sno;
			GeographyEntity geographyEntity = new GeographyEntity();
			geographyEntity.latitude = latLng.getLatitude();
			geographyEntity.longitude = latLng.getLongitude();
			geographyEntity.suspended = latLng.getType() == 1;
			geographyList.add(geographyEntity);
		}
		fileEntity.location = locationOf(latLngList);
		
		Map<String,RunStatistics> splits = tracker.getSplits();
		List<SegmentEntity> segmentList = new ArrayList<SegmentEntity>();
		// Split keys are looked up as the strings "1" to "n", where n is the map size. For a map
		// holding "1", "2" and "4", the lookup of "3" yields null and is skipped, and "4" is never
		// read.
		for(int i = 0;i < splits.size();i++)
		{
			int keyInt = i + 1;
			RunStatistics runStatistics = splits.get(keyInt+"");
			if(runStatistics != null)
			{
				SegmentEntity segmentEntity = new SegmentEntity();
				segmentEntity.distance = runStatistics.getDistance();
				segmentEntity.times = (int)runStatistics.getDuration();
				segmentEntity.pace = runStatistics.getPace();
				// List.indexOf matches by equals, so a split whose location is not among the
				// smoothed points gets position -1.
				segmentEntity.position = latLngList.indexOf(runStatistics.getLocation());
				segmentList.add(segmentEntity);
			}
		}
		TrackEntity trackEntity = new TrackEntity();
		trackEntity.geography = geographyList;
		trackEntity.segment = segmentList;
		fileEntity.track = trackEntity;

		// Mode 7 derives steps from distance and stride length. With distance 1000 and step_length
		// 80, step is 1000*100/80 = 1250; with duration 600, step_rate is 1250*60/600 = 125.
		if (fileEntity.mode == 7) {
			fileEntity.step_length = SportUtils.getStrideLength();
			fileEntity.step=(int)(fileEntity.distance*100/fileEntity.step_length);
			
			// Guards the step-rate division against a zero duration, leaving step_rate as it was.
			if (fileEntity.duration != 0) {
				fileEntity.step_rate=fileEntity.step*60/fileEntity.duration;
			}
		}		
		
		return fileEntity;
	}
	
	/**
	 * Creates the sportsData directory when it is missing, then writes the entity as JSON to a
	 * file named by its sno. loadFileEntity later expects to find that same sno inside the file.
	 */
	public static void saveFileEntity(RunningInningFileEntity fileEntity)
	{
		File sportsDataFolder = new File(sportsDataPath);
		if (!sportsDataFolder.exists())
		{
			sportsDataFolder.mkdirs();
		}
		String sportsDataFullPath = sportsDataPath + "/" + fileEntity.sno;
		// loadFileEntity uses the same date pattern; changing only one of them breaks parsing of
		// start_time and end_time in saved files.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();  
		FileUtils.appendToFile(sportsDataFullPath, gson.toJson(fileEntity), false);
	}
	
	/**
	 * Returns null when the file is absent, its text cannot be read, the JSON yields no entity, or
	 * the stored sno differs from fileName. The sno check rejects a file whose content belongs to
	 * another run.
	 */
	public static RunningInningFileEntity loadFileEntity(String fileName)
	{
		String sportsDataFullpath = sportsDataPath + "/" + fileName;
		RunningInningFileEntity fileEntity = null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		File file = new File(sportsDataFullpath);
		if(file.exists())
		{
			String json = FileUtils.readFileText(sportsDataFullpath);
			if(json != null)
			{
				fileEntity = gson.fromJson(json, new TypeToken<RunningInningFileEntity>(){}.getType());
				if(fileEntity == null || !fileEntity.sno.equals(fileName))
				{
					fileEntity = null;
				}
			}
		}
		return fileEntity;
	}
	
	/**
	 * Returns the file for this uuid in the sports data directory, or null when it does not exist
	 * or the lookup throws.
	 */
	public static File getSportsDataFile(String uuid) {
		File ret = null;
		try {
			 ret = new File(sportsDataPath, uuid);
			 if (!ret.exists()) {
				 ret = null;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return ret;
	}
	
	/**
	 * The first and last points of the track, or two empty points when it has none.
	 */
	private static LocationEntity locationOf(List<LatLngEntity> latLngList)
	{
		LocationEntity location = new LocationEntity();
		LocationPointEntity startPoint = new LocationPointEntity();
		LocationPointEntity endPoint = new LocationPointEntity();
		// With an empty track, both points keep the defaults of a new LocationPointEntity.
		if (!latLngList.isEmpty())
		{
			startPoint.latitude = latLngList.get(0).getLatitude();
			startPoint.longitude = latLngList.get(0).getLongitude();
			startPoint.setCountry(latLngList.get(0).getCountry());
			startPoint.setCity(latLngList.get(0).getCity());
			startPoint.setProvince(latLngList.get(0).getProvince());
			startPoint.setAddressLine(latLngList.get(0).getAddressLine());
			endPoint.latitude = latLngList.get(latLngList.size() -1).getLatitude();
			endPoint.longitude = latLngList.get(latLngList.size() -1).getLongitude();
			endPoint.setCountry(latLngList.get(latLngList.size() -1).getCountry());
			endPoint.setCity(latLngList.get(latLngList.size() -1).getCity());
			endPoint.setProvince(latLngList.get(latLngList.size() -1).getProvince());
			endPoint.setAddressLine(latLngList.get(latLngList.size() -1).getAddressLine());
		}
		location.start = startPoint;
		location.end = endPoint;
		return location;
	}

	/**
	 * Builds a file entity from a stored run record, the counterpart of fillFileEntity. Here
	 * segments come straight from the record's pace list with their stored indexes instead of
	 * being looked up. sno is the record's uuid, so saving the result names the file by that uuid.
	 */
	public static RunningInningFileEntity toFileEntity(RunningInningEntity entity)
	{
		RunningInningFileEntity fileEntity = new RunningInningFileEntity();
		
		fileEntity.distance = entity.getMile();
		// Entities built here always carry version "1.0"; fillFileEntity leaves version as the
		// caller set it.
		fileEntity.version = "1.0";
		fileEntity.mode = entity.actionType;
		
		List<LatLngEntity> latLngList = entity.getLatLng();
		fileEntity.location = locationOf(latLngList);
		
		
		List<PaceEntity> paceList = entity.getPaces();
		List<SegmentEntity> segmentList = new ArrayList<SegmentEntity>();
		for(int i = 0;i < paceList.size();i++)
		{
			SegmentEntity segmentEntity = new SegmentEntity();
			segmentEntity.pace = paceList.get(i).getValue();
			segmentEntity.position = paceList.get(i).getLatLngIndex();
			segmentEntity.distance = paceList.get(i).getDistance();
			segmentEntity.times = paceList.get(i).getDuration();
			segmentList.add(segmentEntity);
		}
		List<GeographyEntity> geographyList = new ArrayList<GeographyEntity>();
		for(int i = 0;i < latLngList.size();i++)
		{
			GeographyEntity geographyEntity = new GeographyEntity();
			geographyEntity.suspended =  latLngList.get(i).getType() == 1;
			geographyEntity.longitude  = latLngList.get(i).getLongitude();
			geographyEntity.latitude = latLngList.get(i).getLatitude();
			geographyList.add(geographyEntity);
		}
		TrackEntity trackEntity = new TrackEntity();
		trackEntity.segment = segmentList;
		trackEntity.geography = geographyList;
		fileEntity.track = trackEntity;
		
		fileEntity.ave_pace = entity.avePace;
		fileEntity.ave_speed = entity.aveSpeed;
		fileEntity.calories = entity.calories;
		fileEntity.duration = entity.duration;
		// endTime and startTime are taken as epoch milliseconds by the Date(long) constructor.
		fileEntity.end_time = new Date(entity.endTime);
		fileEntity.start_time = new Date(entity.startTime);
		fileEntity.max_speed = entity.maxSpeed;
		// On this path min_speed is always 0 rather than copied from the record.
		fileEntity.min_speed = 0;
		fileEntity.max_pace = entity.maxPace;
		fileEntity.min_pace = entity.minPace;
		// The time zone is the device's at conversion time, not one stored with the run.
		fileEntity.time_zone = TimeZoneUtils.getTimeZoneId();
		fileEntity.owner = entity.userName;
		
		fileEntity.step = entity.stepCount;
		fileEntity.step_length = entity.stepLength;
		fileEntity.step_rate = entity.getStepFrequency();
		
		fileEntity.sno = entity.getUuid();
		fileEntity.isUploaded = entity.isUploaded();
		
		return fileEntity;
	}

	public static String getSportsDataPath() {
		return sportsDataPath;
	}
}
