/*
 * Shows one saved run. It loads the record by sno from local storage or, if there is none and a
 * network is up, through a presenter, then fills the stats views and a one-row list and draws the
 * route on an AMap. The route is cut into polylines wherever the suspended flag changes: moving
 * stretches get per-point colours from segment paces, and paused stretches are dotted. Two ground
 * overlays are kept spread around the visible area by touch and camera listeners, and the hide-map
 * button toggles one of them. Sharing first takes a map screenshot, then hands it to the share
 * helper together with text and a link built from the record and a url fetched by the share
 * presenter.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.RunningRoundsAdapter;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.GeographyEntity;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.entities.SegmentEntity;
import com.talvidex.lenwave.presenter.RunningFilePresenter;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.running.PaceColorMapper;
import com.talvidex.lenwave.running.RunningInningFileHelper;
import com.talvidex.lenwave.utils.UrlCodec;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningCallback;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RunningHistoryDetailActivity extends BaseActivity implements AMap.OnMapScreenShotListener {

    /**
     * The "#0.##" pattern drops trailing zeros, so 5.0 prints as "5" and 5.234 prints as "5.23".
     */
    private DecimalFormat numberFormat = new DecimalFormat("#0.##");

    private TextView tvPaceSpeed, tvAveSpeed, tvCalorie, tvMile, tvDuration;
    private ListView listView;

    private RunningInningFileDao fileDao;
    private RunningRoundsAdapter adapter;

    private MapView mapView;

    private AMap aMap;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private MarkerOptions startMarkerOptions;
    private MarkerOptions endMarkerOptions;

    private Marker startMarker, endMarker;

    /**
     * drawTrack rebuilds this list on each call, and addPolylines turns each entry into a map
     * object kept in polylines.
     */
    private List<PolylineOptions> polylineOptionsList = new ArrayList<>();
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Set in onCreate from screen density before any track is drawn; createPolylineOptions reads
     * it for every piece.
     */
    private int lineWidth;
    private int thinLineWidth;
    /**
     * Null until drawTrack runs; zoomToTrack reads it, so list clicks are guarded by trackDrawn.
     */
    private LatLngBounds.Builder boundsBuilder;
    private RelativeLayout infoView;
    private ImageView hideMapButton, paceButton;
    private MaterialDialog dialog = null;
    /**
     * Set only once moveToBounds has placed the markers and lines.
     */
    private boolean trackDrawn;

    private String sno;
    /**
     * currentEntity is the record on screen, read by the pace button and the share text;
     * cachedEntity holds the DAO lookup made in onFileLoaded.
     */
    private RunningInningFileEntity currentEntity, cachedEntity;
    private RunningFilePresenter filePresenter;
    private SharePresenter sharePresenter;
    private PaceColorMapper paceColorMapper;
    /**
     * currentSegment and segmentIndex form the cursor getSegmentColor moves along the segment
     * list; drawTrack resets them before each walk.
     */
    private SegmentEntity currentSegment;
    /**
     * These start values let the first segment pace replace both bounds.
     */
    private float minPace = Float.MAX_VALUE;
    private float maxPace = Float.MIN_VALUE;
    private float avgPace = 0.0f;
    private int segmentIndex;
    private GroundOverlay greyOverlay;
    private GroundOverlay groundOverlay;
    /**
     * Stays empty until onSuccess delivers a non-empty value, so a share before then embeds an
     * empty url parameter.
     */
    private String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_history);
        sno = getIntent().getStringExtra("sno");
        // A matching link's query parameter overrides the sno taken from the extra.
        readSnoFromLink();
        // Without an sno there is nothing to load, so views, map and presenters are not set up, and
        // the lifecycle methods below skip the null mapView.
        if (Validator.isEmpty(sno)) {
            return;
        }

        initToolbar();
        initViews();
        // The MapView gets the saved state before initMap configures the map, as its lifecycle
        // requires.
        mapView.onCreate(savedInstanceState);
        // Width scales with density: a density of 3 gives 18 px for lineWidth.
        lineWidth = DensityUtils.getDensity(mapView.getContext()) * 6;
        thinLineWidth = DensityUtils.getDensity(mapView.getContext()) * 3;
        fileDao = new RunningInningFileDao(this);
        // Order matters here: the adapter, dialog and both presenters must exist before loadData,
        // because loading shows the dialog, may call filePresenter, and displayEntity fills the
        // adapter and calls sharePresenter.
        initListView();
        initMap();
        initButtons();
        createDialog();
        initPresenters();
        loadData();
    }

    /**
     * Only links whose scheme starts with "iptapp" are read, which is the form getShareUrl builds.
     * Any other data leaves the sno from the extra in place.
     */
    private void readSnoFromLink() {
        Uri mUri = getIntent().getData();
        if (mUri != null && mUri.getScheme().startsWith("iptapp")) {
            sno = mUri.getQueryParameter("sno");
        }
    }

    /**
     * The local file is tried first. The presenter is asked only when nothing is stored and a
     * network is available, and its answer arrives in onFileLoaded. With neither, displayEntity
     * gets null and only closes the dialog.
     */
    @Override
    protected void loadData() {
        showLoadingDialog();

        RunningInningFileEntity entity = RunningInningFileHelper.loadFileEntity(sno);
        if (entity == null && DensityUtils.isNetworkAvailable((Context) this)) {
            filePresenter.requestFile(sno);
        } else {
            displayEntity(entity);
            updateTitle(entity);
        }
    }

    @Override
    protected void initViews() {
        tvPaceSpeed = (TextView) findViewById(R.id.tv_pace_speed);
        tvAveSpeed = (TextView) findViewById(R.id.tv_ave_speed);
        tvCalorie = (TextView) findViewById(R.id.tv_calorie);
        tvMile = (TextView) findViewById(R.id.tv_mile);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        listView = (ListView) findViewById(R.id.list_view);
        mapView = (MapView) findViewById(R.id.mapView);
        infoView = (RelativeLayout) findViewById(R.id.info_view);
        hideMapButton = (ImageView) findViewById(R.id.hide_map);
        paceButton = (ImageView) findViewById(R.id.pace_btn);
        aMap = mapView.getMap();
    }

    private void initToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setRightIcon(R.mipmap.ab_share);
    }

    /**
     * The distance is divided by 1000 and suffixed "KM": 5234 becomes "5.23KM". Every row is
     * unselected and then data is marked selected; data is the adapter's own row, so the refresh
     * shows it.
     */
    private void showStats(RunningInningFileEntity data) {
        if (data != null) {
            tvPaceSpeed.setText(DateUtils.formatDegrees(data.ave_pace));
            tvAveSpeed.setText(numberFormat.format(data.ave_speed));
            tvCalorie.setText(numberFormat.format(data.getCalories()));
            tvMile.setText(numberFormat.format(data.getDistance() / 1000.0F) + "KM");
            tvDuration.setText(DateUtils.formatClockSeconds(data.getDuration()));

            for (int i = 0; i < adapter.getData().size(); i++)
                adapter.getData().get(i).isSelected = false;

            data.isSelected = true;
            adapter.notifyDataSetChanged();
        }
    }

    private void initListView() {
        adapter = new RunningRoundsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // boundsBuilder is only set inside drawTrack, so re-zooming waits until a track
                // has been drawn.
                if (trackDrawn) {
                    zoomToTrack();
                }
            }
        });
    }

    private void initButtons() {
        hideMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groundOverlay is created hidden in setupMapListeners, so the first click shows
                // it and swaps the icon to the close variant.
                if (groundOverlay.isVisible()) {
                    groundOverlay.setVisible(false);
                    hideMapButton.setImageResource(R.mipmap.icon_open_map);
                } else {
                    groundOverlay.setVisible(true);
                    hideMapButton.setImageResource(R.mipmap.icon_close_map);
                }
            }
        });

        paceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEntity != null) {
                    // The pace screen opens only when the track has at least one segment;
                    // otherwise a toast explains why.
                    if (currentEntity.getTrack() == null || currentEntity.getTrack().segment == null || currentEntity.getTrack().segment.size() == 0) {
                        ToastUtil.showToast(R.string.check_pace_msg);
                        return;
                    }

                    startActivity(new Intent(RunningHistoryDetailActivity.this, RunningPaceActivity.class).putExtra("InningEntity", currentEntity));
                }
            }
        });
    }

    /**
     * currentEntity is set first so the pace button and share text see the new record. The track
     * is drawn before the stats are filled.
     */
    private void showEntity(RunningInningFileEntity data) {
        currentEntity = data;
        drawTrack(data);
        showStats(data);
    }

    /**
     * The lifecycle forwards reach the MapView only when onCreate got past the empty-sno return,
     * since mapView stays null otherwise.
     */
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    private void initMap() {
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        setupMapListeners();
    }

    /**
     * Only options are built here; moveToBounds places them through addMarkers. The anchor puts
     * the coordinate at the icon's horizontal centre, 90% of the way down, and zIndex 9 lifts the
     * markers above the overlays (2 and 3) and the lines (3).
     */
    private void prepareMarkers(LatLng start, LatLng end) {
        startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start1);
        startMarkerOptions = new MarkerOptions().position(start).icon(startIcon).zIndex(9).draggable(true).anchor(0.5f, 0.9f);

        endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end1);
        endMarkerOptions = new MarkerOptions().position(end).icon(endIcon).zIndex(9).draggable(true).anchor(0.5f, 0.9f);
    }

    private void addMarkers() {
        startMarker = aMap.addMarker(startMarkerOptions);
        endMarker = aMap.addMarker(endMarkerOptions);
    }

    private void addPolylines() {
        for (int i = 0; i < polylineOptionsList.size(); i++) {
            polylines.add(aMap.addPolyline(polylineOptionsList.get(i)));
        }
    }

    /**
     * Animates to the bounds of all track points with 80 dp padding, whereas moveToBounds jumps
     * there at once.
     */
    private void zoomToTrack() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, DensityUtils.dp2px(this, 80f)));
    }

    /**
     * Nothing is drawn, and trackDrawn is left unchanged, unless the record has a track with a
     * non-empty geography list.
     */
    private void drawTrack(RunningInningFileEntity data) {
        if (data.track == null) {
            return;
        }

        if (data.track.geography == null) {
            return;
        }

        List<GeographyEntity> geography = data.track.geography;
        if (geography == null || geography.size() <= 0) {
            return;
        }

        prepareMarkers(
                new LatLng(geography.get(0).latitude, geography.get(0).longitude),
                new LatLng(geography.get(geography.size() - 1).latitude, geography.get(geography.size() - 1).longitude));

        polylineOptionsList.clear();

        PolylineOptions currentOptions = null;
        List<Integer> colorValues = new ArrayList<>();
        GeographyEntity last = null;
        // Resetting the colour cursor makes each redraw start its pace walk at the first segment.
        segmentIndex = 0;
        currentSegment = null;
        minPace = Float.MAX_VALUE;
        maxPace = Float.MIN_VALUE;
        avgPace = 0.0f;

        computePaceStats(data);
        boundsBuilder = LatLngBounds.builder();
        boolean lastSuspended = false;

        for (int i = 0; i < geography.size(); i++) {
            GeographyEntity cur = geography.get(i);
            if (i == 0) {
                lastSuspended = cur.suspended;
                currentOptions = createPolylineOptions(lastSuspended);
            }

            // A change in the suspended flag closes the current piece. For flags F F T T F, the
            // pieces are [p0,p1] with gradient, [p1,p2,p3] dotted, and [p3,p4] with gradient.
            if (lastSuspended != cur.suspended) {
                // new segment polyline options
                if (!lastSuspended) {
                    currentOptions.colorValues(colorValues);
                }
                polylineOptionsList.add(currentOptions);

                // now update lastSuspended
                lastSuspended = cur.suspended;
                currentOptions = createPolylineOptions(lastSuspended);
                // Each new piece starts at the previous point, so the pieces join without a gap.
                if (last != null) {
                    currentOptions.add(new LatLng(last.latitude, last.longitude));
                }
                // new colorValues
                colorValues = new ArrayList<>();
                if (!lastSuspended) {
                    // This adds the colour for the shared start point of a new moving piece, so
                    // its colour count matches its points: [p3,p4] gets two colours.
                    colorValues.add(getSegmentColor(i, data));
                }
            }

            currentOptions.add(new LatLng(cur.latitude, cur.longitude));
            boundsBuilder.include(new LatLng(cur.latitude, cur.longitude));

            lastSuspended = cur.suspended;
            // Suspended points get no colour entry; their piece uses the fixed colour set in
            // createPolylineOptions.
            if (!lastSuspended) {
                colorValues.add(getSegmentColor(i, data));
            }

            last = cur;
        }

        // The loop itself never adds the last open piece, so it is closed here.
        if (currentOptions != null) {
            if (!lastSuspended) {
                currentOptions.colorValues(colorValues);
            }
            polylineOptionsList.add(currentOptions);
        }

        // moveToBounds moves the camera, then adds the prepared markers and polylines.
        moveToBounds(boundsBuilder.build());
    }

    /**
     * Summarises segment paces. Paces 5, 6 and 7 give min 5, max 7 and avg 6. A track without a
     * segment list leaves them as they are.
     */
    private void computePaceStats(RunningInningFileEntity entity) {
        if (entity.track == null || entity.track.segment == null) {
            return;
        }
        List<SegmentEntity> segmentEntities = entity.track.segment;
        for (int i = 0; i < segmentEntities.size(); i++) {
            minPace = Math.min(segmentEntities.get(i).pace, minPace);
            maxPace = Math.max(segmentEntities.get(i).pace, maxPace);
            avgPace += segmentEntities.get(i).pace;
        }

        // An empty segment list divides 0 by 0 here, which leaves avgPace as NaN.
        avgPace /= segmentEntities.size();
    }

    /**
     * Walks the segments in step with the point index, which only grows. Segments must be ordered
     * by position. A run with no segment (shorter than one split) takes its average pace's colour.
     */
    private int getSegmentColor(int location, RunningInningFileEntity entity) {
        if (entity.track.segment == null || entity.track.segment.isEmpty()) {
            return paceColorMapper.colorFor(entity.ave_pace * 60f);
        }
        // With segment positions 10 and 20, point indexes 0 to 10 take segment 0 and index 11
        // moves to segment 1. Index 21 would step past the end, so the index is stepped back and
        // stays on the last segment. Each call advances by at most one segment.
        currentSegment = entity.track.segment.get(segmentIndex);
        if (location > currentSegment.position) {
            segmentIndex++;
            if (segmentIndex < entity.track.segment.size()) {
                currentSegment = entity.track.segment.get(segmentIndex);
            } else {
                segmentIndex--;
            }
        }
        return paceColorMapper.colorFor(currentSegment.pace * 60f);
    }

    /**
     * Screen points far outside the view are projected to map coordinates. With w = 1080 and h =
     * 1920, the corners are (5400, -9600) and (-5400, 9600), five screens beyond each edge, so an
     * overlay set to these bounds covers the view with a wide margin.
     */
    private LatLngBounds getVisibleBounds() {
        int w = DensityUtils.getScreenWidth(this);
        int h = DensityUtils.getScreenHeight(this);
        LatLng l1 = aMap.getProjection().fromScreenLocation(new Point(w * 5, h * -5));
        LatLng l2 = aMap.getProjection().fromScreenLocation(new Point(w * -5, h * 5));
        return new LatLngBounds.Builder().include(l1).include(l2).build();
    }

    /**
     * Existing overlays are removed before new ones are added, so repeated calls do not stack
     * them. The listeners re-fit both overlays to the current view on every touch and camera move.
     */
    private void setupMapListeners() {
        if (greyOverlay != null)
            greyOverlay.remove();

        if (groundOverlay != null)
            groundOverlay.remove();

        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (greyOverlay != null) {
                    greyOverlay.setPositionFromBounds(getVisibleBounds());
                }
                if (groundOverlay != null) {
                    groundOverlay.setPositionFromBounds(getVisibleBounds());
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (greyOverlay != null) {
                    greyOverlay.setPositionFromBounds(getVisibleBounds());
                }
                if (groundOverlay != null) {
                    groundOverlay.setPositionFromBounds(getVisibleBounds());
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (greyOverlay != null) {
                    greyOverlay.setPositionFromBounds(getVisibleBounds());
                }
                if (groundOverlay != null) {
                    groundOverlay.setPositionFromBounds(getVisibleBounds());
                }
            }
        });

        // The grey layer sits at zIndex 2 with 0.4 transparency, under the polylines at 3. The
        // ground layer shares zIndex 3 and starts hidden until the hide-map button shows it.
        greyOverlay = aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f).transparency(0.4f).zIndex(2)
                .image(BitmapDescriptorFactory.fromResource(R.mipmap.icon_grey_bg))
                .positionFromBounds(getVisibleBounds()));

        groundOverlay = aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f).zIndex(3)
                .image(BitmapDescriptorFactory.fromResource(R.mipmap.icon_ground_bg))
                .visible(false)
                .positionFromBounds(getVisibleBounds()));
    }

    /**
     * Besides moving the camera, this puts the markers and polylines on the map and marks the
     * track drawn, so prepareMarkers and polylineOptionsList must be filled first.
     */
    private void moveToBounds(LatLngBounds bounds) {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, DensityUtils.dp2px(this, 80f)));
        addMarkers();
        addPolylines();
        trackDrawn = true;
    }

    @Override
    public void onRightClick() {
        // Sharing needs a network. The dialog opened here stays up until the screenshot callback
        // dismisses it.
        if (DensityUtils.isNetworkAvailable((Context) this)) {
            showScreenshotDialog();
            captureMap();
        } else {
            ToastUtil.showToast(R.string.network_error);
        }
    }

    protected void captureMap() {
        aMap.getMapScreenShot(this);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
        // The bitmap is saved to a file before it is recycled, since a recycled bitmap cannot be
        // read. shareUrl is passed both raw and inside the encoded link from getShareUrl.
        String imagePathNative = ImageUtils.saveBitmapToShare(bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }

        dismissDialog();

        ShareHelper.shareFull(this, getString(R.string.share_dynamic_title),
                getShareTitle() + "\n" + getShareContent(),
                getShareTitle(), getShareContent(), shareUrl, getShareUrl(), imagePathNative, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // A completed share is reported to the share presenter, whose onRewards
                        // may then show a toast.
                        sharePresenter.shareNow("share_running_history", "", "", "");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        // Falls back to the throwable's toString when it has no localized message.
                        ToastUtil.showToast(throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtil.showToast(getString(R.string.ssdk_oks_share_canceled));
                    }
                });
    }

    private void showScreenshotDialog() {
        if (dialog != null) {
            dialog.setContent(getString(R.string.screenshot_wait));
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (dialog != null) {
            dialog.setContent(getString(R.string.loading_text));
            dialog.show();
        }
    }

    /**
     * Builds one dialog, created only once, that the loading and screenshot messages both reuse.
     * It is not cancelable, so it stays until code dismisses it.
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(this).build();
            dialog.setCancelable(false);
        }
    }

    /**
     * Moving pieces draw a gradient from the colours set on them. Suspended pieces are dotted in
     * one fixed colour.
     */
    private PolylineOptions createPolylineOptions(boolean isSuspended) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(lineWidth);
        polylineOptions.useGradient(!isSuspended);
        polylineOptions.zIndex(3).setDottedLine(isSuspended);
        if (isSuspended) {
            polylineOptions.color(Color.parseColor("#00FFFF"));
        }
        return polylineOptions;
    }

    /**
     * A null result only closes the dialog. paceColorMapper must be set before showEntity, because
     * drawTrack's getSegmentColor reads it. The shareArticle request's onSuccess is what fills
     * shareUrl.
     */
    private void displayEntity(RunningInningFileEntity result) {
        if (result == null) {
            dismissDialog();
            return;
        }

        sharePresenter.shareArticle(result.sno, null, null, 1);
        List<RunningInningFileEntity> data = new ArrayList<>();
        data.add(result);
        if (adapter != null) {
            dismissDialog();
            adapter.getData().clear();
            adapter.getData().addAll(data);

            paceColorMapper = PaceColorMapper.forMode(result.mode);

            showEntity(adapter.getData().get(0));
        }
    }

    private void initPresenters() {
        filePresenter = new RunningFilePresenter(this, new RunningInningCallback() {
            @Override
            public void onFileLoaded(RunningInningFileEntity data) {
                if (data == null) {
                    dismissDialog();
                    return;
                }
                // The record is saved only when the DAO has none for this sno, so loading again
                // does not store it twice.
                cachedEntity = fileDao.getInning(sno);
                if (cachedEntity == null) {
                    fileDao.saveInning(data);
                }

                updateTitle(data);
                displayEntity(data);
            }

            @Override
            public void onError(String msg) {
                dismissDialog();
                if (!Validator.isEmpty(msg)) {
                    ToastUtil.showToast(msg);
                }
            }
        });

        sharePresenter = new SharePresenter(this, new RunningInningErrorCallback() {
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onSuccess(String result) {
                // An empty result keeps the previous url.
                if (!Validator.isEmpty(result)) {
                    shareUrl = result;
                }
            }

            @Override
            public void onRewards(int count) {
                // Rewards are shown only for a positive count.
                if (count > 0) {
                    FrozenToast.makeText(RunningHistoryDetailActivity.this, String.format(getString(R.string.rewards), count)).show();
                }
            }
        });
    }

    private void updateTitle(RunningInningFileEntity data) {
        if (data == null) {
            return;
        }

        String modeName = getModeName(data.getMode());
        getTitleBar().setTitle(getString(R.string.app_name) + "•" + modeName);
    }

    /**
     * Mode 5 maps to running, 6 to cycling and 7 to walking; any other value falls back to
     * running.
     */
    private String getModeName(int mode) {
        switch (mode) {
            case 5:
                return getString(R.string.running);
            case 6:
                return getString(R.string.cycling);
            case 7:
                return getString(R.string.walking);
            default:
                return getString(R.string.running);
        }
    }

    /**
     * For mode 6 and distance 12500, this gives the cycling name followed by "12.5 km". It is
     * empty before a record is shown.
     */
    private String getShareTitle() {
        if (currentEntity != null)
            return getModeName(currentEntity.getMode()) + numberFormat.format(currentEntity.getDistance() / 1000.0F) + " km";
        return "";
    }

    /**
     * Calories and the duration, cast to long, fill the format string; it is empty before a record
     * is shown.
     */
    private String getShareContent() {
        if (currentEntity != null)
            return String.format(getString(R.string.notification_play_content), numberFormat.format(currentEntity.getCalories()),
                    DateUtils.formatDurationUnits((long) currentEntity.getDuration()));
        return "";
    }

    private String getShareUrl() {
        // The link's shape is the one readSnoFromLink reads. shareUrl is encoded so its own ? and & do
        // not split the outer query.
        if (currentEntity != null)
            return "iptapp://sport/running/detail" + "?sno=" + currentEntity.sno + "&url=" + UrlCodec.encode(shareUrl);
        return "";
    }
}
