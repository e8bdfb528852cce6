/*
 * Runs a place-picker screen: a map with a fixed centre marker above a list of nearby places,
 * where panning the map, typing a keyword or scrolling to the list's end asks the presenter for
 * places, and confirming returns the selected place to the calling activity. Map, touch and search
 * callbacks arrive on the main thread and post message codes to MapHandler, which runs on its own
 * background thread, drops queued repeats of each code and calls the presenter. Results come back
 * through setPois, appendPois and hideLoading. Flags shared by these paths decide which refreshes
 * run: searching, loadingMore, skipCameraSync, cameraChanging and animationRunning. Calls must
 * come in order: the constructor finds the views, onViewCreated creates the AMap, centerMarker
 * exists only after onMapLoaded, and searchView exists only after onCreateMenu.
 */
package com.landaria.echatsdk.ui.map;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.ServiceSettings;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.base.mvp.BaseView;
import com.landaria.echatsdk.core.base.rv.RecycleViewDivider;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landaria.echatsdk.model.MapPoi;
import com.landaria.echatsdk.permissions.EPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapUIView extends BaseView<MapUIView>
        implements MapContract.MapViewContract, LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,
        AMap.OnMapTouchListener, MapSwipeRefreshLayout.PullCallback,
        MapListAdapter.OnItemClickListener {

    /**
     * Message codes handled by MapHandler; the marker hop is fixed at 1 and the rest are numbered
     * after it.
     */
    public static final int MSG_MARKER_ANIMATE = 1;

    /**
     * Static initialisers run in source order, so the five codes below take 2, 3, 4, 5 and 6 in
     * turn: CAMERA_REFRESH 2, SEARCH_REFRESH 3, STOP_REFRESH 4, CAMERA_CHANGE 5, PERIODIC_REFRESH
     * 6.
     */
    public static int nextMessageId = MSG_MARKER_ANIMATE + 1;

    public static final int MSG_CAMERA_REFRESH = nextMessageId++;
    public static final int MSG_SEARCH_REFRESH = nextMessageId++;
    public static final int MSG_STOP_REFRESH = nextMessageId++;
    public static final int MSG_CAMERA_CHANGE = nextMessageId++;
    public static final int MSG_PERIODIC_REFRESH = nextMessageId++;

    public CoordinatorLayout rootLayout;
    public Toolbar toolbar;
    public TextView titleView;
    public MapView mapView;
    public FrameLayout listLayout;
    public RecyclerView recyclerView;
    public MapListAdapter listAdapter;
    public MapSwipeRefreshLayout refreshLayout;
    public SearchView searchView;
    public SearchView.SearchAutoComplete searchInput;
    /**
     * Stays true until the first onCameraChangeFinish, which uses it to run the zoom to level 16
     * just once.
     */
    public boolean initialZoomPending = true;
    /**
     * True from a tap on the search icon until the search box closes or a result is picked; while
     * true the map is hidden and typed text triggers searches.
     */
    public boolean searching;
    /**
     * Latch set by loadMorePoi so a second bottom-of-list event cannot start another page load;
     * hideLoading clears it.
     */
    public boolean loadingMore;
    /**
     * Latch that lets the first onCameraChange of a movement post MSG_CAMERA_CHANGE; only
     * onCameraChangeFinish clears it, and only when camera sync is on.
     */
    public boolean cameraChanging;
    /**
     * Result of expandMap on touch down; when an expansion started, the animation end schedules
     * the marker hop instead of ACTION_UP.
     */
    public boolean mapExpanding;
    /**
     * Set by the resize animators' start and end callbacks; while true, expandMap, canRefresh and
     * canLoadMore return false.
     */
    public boolean animationRunning;
    /**
     * Stays null until onMapLoaded adds it, which is why animateMarkerDrop checks for null.
     */
    public Marker centerMarker;

    public AMap aMap;
    public UiSettings aUiSettings;
    public OnLocationChangedListener locationListener;
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;

    /**
     * While true, camera moves do not update the model or reload the list. It is set after a list
     * item moves the camera, so that move does not replace the list, and cleared once a drag goes
     * past touchSlop.
     */
    public boolean skipCameraSync = false;

    public MapHandler handler;

    public boolean touchTrack;
    public float downX;
    public float downY;

    public float mvX;
    public float mvY;

    /**
     * Distance in pixels a finger must travel before a touch counts as a drag.
     */
    public int touchSlop;

    /**
     * elapsedRealtime at which the latest refresh spinner was started; MSG_STOP_REFRESH keeps the
     * spinner until 700 ms after it.
     */
    public long lastRefreshTime;

    public MapUIView(FragmentActivity activity) {
        super(activity);
        // 允许SDK显示隐私声明
        ServiceSettings.updatePrivacyShow(this.getActivity(), true, true);
        ServiceSettings.updatePrivacyAgree(this.getActivity(), true);
        initViews();

        // Background-priority thread, so handleMessage runs off the main thread and must post UI
        // changes back; onDestroy quits its looper.
        HandlerThread thread = new HandlerThread("Map Opeartion", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new MapHandler(thread.getLooper());
    }

    /**
     * Message loop that turns bursts of camera, search and touch events into single presenter
     * calls or marker hops.
     */
    public class MapHandler extends Handler {

        public final MapUIView owner;

        public MapHandler(Looper looper) {
            super(looper);
            owner = MapUIView.this;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Most branches first remove queued copies of their own code, so several posts waiting
            // together lead to one run.
            int what = msg.what;
            if (what == MSG_MARKER_ANIMATE) {
                removeMessages(MSG_MARKER_ANIMATE);
                owner.animateMarkerDrop(owner.aMap, owner.centerMarker);
            } else if (what == MSG_CAMERA_REFRESH) {
                removeMessages(MSG_CAMERA_REFRESH);
                owner.getPresenter(MapUIPresenter.class).onMapCameraChangeRefresh();
            } else if (what == MSG_STOP_REFRESH) {
                removeMessages(MSG_STOP_REFRESH);
                // 如果距离上次滑动时间超过了700毫秒就停止刷新
                if (SystemClock.elapsedRealtime() - owner.lastRefreshTime > 700) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            owner.refreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    sendEmptyMessageDelayed(MSG_STOP_REFRESH, 100);
                }
            } else if (what == MSG_SEARCH_REFRESH) {
                // A search uses the same presenter refresh as a camera move; the presenter reads
                // the keyword stored in the model.
                removeMessages(MSG_SEARCH_REFRESH);
                owner.getPresenter(MapUIPresenter.class).onMapCameraChangeRefresh();

            } else if (what == MSG_CAMERA_CHANGE) {
                // A new camera movement cancels the hop, search and refresh still queued from the
                // last one, so none runs against a stale centre.
                removeMessages(MSG_MARKER_ANIMATE);
                removeMessages(MSG_SEARCH_REFRESH);
                removeMessages(MSG_CAMERA_REFRESH);
            } else if (what == MSG_PERIODIC_REFRESH) {
                // Once posted, this code re-posts itself every 1000 ms until onDestroy clears the
                // queue.
                MapView mapView = owner.mapView;
                sendEmptyMessageDelayed(MSG_PERIODIC_REFRESH, 1000);
            }
        }
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.echat_menu_map, menu);
        MenuItem mi = menu.findItem(R.id.menu_search);
        menu.findItem(R.id.action_ok);
        // searchView is only set here, so collapseSearchView and the search listeners depend on
        // this having run.
        searchView = (SearchView) mi.getActionView();
        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.echat_ic_close);

        searchInput = searchView.findViewById(R.id.search_src_text);
        searchView.setSubmitButtonEnabled(false);
        //关闭搜索框监听
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (searching) {
                    mapView.setVisibility(View.VISIBLE);
                    MapModel model = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
                    model.setKeyWord("");
                    searching = false;
                    handler.sendEmptyMessage(MSG_CAMERA_REFRESH);
                }
                ViewGroup.LayoutParams para = searchView.getLayoutParams();
                para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                searchView.setLayoutParams(para);
                return false;
            }
        });

        // 点击搜索按钮监听
        searchView.setOnSearchClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Divides before multiplying, so the width truncates
                                                    // to a tenth first: 1080 px gives 108 * 7 = 756 px,
                                                    // and 1085 px also gives 756.
                                                    int screenWidth = ScreenUtils.getScreenWidth();
                                                    int maxW = screenWidth / 10 * 7;
                                                    ViewGroup.LayoutParams para = searchView.getLayoutParams();
                                                    para.width = maxW;
                                                    searchView.setLayoutParams(para);

                                                    // Entering search stops any spinner, hides the map
                                                    // and empties the list so that map-based results do
                                                    // not stay on screen as search results.
                                                    if (refreshLayout.isRefreshing()) {
                                                        refreshLayout.setRefreshing(false);
                                                    }
                                                    mapView.setVisibility(View.GONE);
                                                    listAdapter.setSelectedIndex(0);
                                                    listAdapter.clearItems();
                                                    listAdapter.notifyDataSetChanged();
                                                    searching = true;
                                                }
                                            }
        );

        // 输入文字监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
                mapModel.setKeyWord(query);

                if (TextUtils.isEmpty(query)){
                    getListAdapter(MapUIView.this).clearItems();
                    listAdapter.setSelectedIndex(0);
                    listAdapter.notifyDataSetChanged();
                }else {
                    refreshLayout.setRefreshing(true);
                    handler.sendEmptyMessage(MSG_SEARCH_REFRESH);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searching) {
                    MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
                    mapModel.setKeyWord(newText);
                    if (TextUtils.isEmpty(newText)){
                        listAdapter.clearItems();
                        listAdapter.setSelectedIndex(0);
                        listAdapter.notifyDataSetChanged();
                    }else {
                        refreshLayout.setRefreshing(true);
                        handler.sendEmptyMessage(MSG_SEARCH_REFRESH);
                    }
                }
                return false;
            }
        });

        return false;
    }

    /**
     * Collapses the search action view and gives back its default width; searchView must already
     * come from onCreateMenu.
     */
    public final void collapseSearchView() {
        searchView.onActionViewCollapsed();
        ViewGroup.LayoutParams para = searchView.getLayoutParams();
        para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchView.setLayoutParams(para);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            if (listAdapter.getUnmodifiableItems().size() == 0) {
                return true;
            }
            MapPoi poi = listAdapter.getUnmodifiableItems().get(listAdapter.getSelectedIndex());
            MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
            poi.zoom = mapModel.getZoom();

            Intent intent = new Intent();
            intent.putExtra("extra_map_poi", poi);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void showTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onItemClick(int position, MapPoi poi) {
        if (searching) {
            searching = false;
            MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
            mapModel.setKeyWord("");
            mapView.setVisibility(View.VISIBLE);
            collapseSearchView();

            listAdapter.clearItems();
            listAdapter.replaceItems(Arrays.asList(poi));
            listAdapter.setSelectedIndex(0);
            listAdapter.notifyDataSetChanged();
            LatLng latLng = new LatLng(poi.latitude, poi.longitude);
            animateCamera(CameraUpdateFactory.changeLatLng(latLng), null);
            MapModel model = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
            model.setLatLng(latLng);
            model.setZoom(16f);
            model.setPage(0);
            loadMorePoi();
            skipCameraSync = true;

        } else {
            MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
            animateCamera(CameraUpdateFactory.changeLatLng(
                    new LatLng(poi.latitude, poi.longitude)), null);
            handler.sendEmptyMessageDelayed(MSG_MARKER_ANIMATE, 200);
            skipCameraSync = true;
        }
    }

    /**
     * Does nothing before onViewCreated has created aMap; every camera move from this class lasts
     * 600 ms.
     */
    public final void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        if (aMap == null) {
            return;
        }
        aMap.animateCamera(update, 600, callback);
    }

    @SuppressLint("ResourceAsColor")
    public final void initViews() {
        final MapActivity activity = (MapActivity) getActivity();
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        // Scaled for screen density by ViewConfiguration, so the drag threshold is the same
        // physical distance on every device.
        touchSlop = configuration.getScaledTouchSlop();

        rootLayout = activity.findViewById(R.id.baseTitleRootLayout);
        toolbar = activity.findViewById(R.id.baseTitleToolbar);
        titleView = activity.findViewById(R.id.baseTitle);

        mapView = activity.findViewById(R.id.map);
        listLayout = activity.findViewById(R.id.listLayout);
        refreshLayout = activity.findViewById(R.id.refreshLayout);
        recyclerView = activity.findViewById(R.id.list);

        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, R.drawable.echat_common_item_divider));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = getRecyclerView(MapUIView.this).getLayoutManager();
                    int lastItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    int deltaCount = 0;
                    if (listAdapter != null) {
                        deltaCount = listAdapter.getItemCount();
                    }
                    // 滑到列表底部时加载更多
                    if (lastItem + 1 == deltaCount && deltaCount != 0) {
                        loadMorePoi();
                    }
                }
            }
        });

        // The adapter starts with an empty list before any data arrives; the confirm handler
        // checks for this empty case.
        listAdapter = new MapListAdapter();
        listAdapter.setOnItemClickListener(this);
        listAdapter.setItems(new ArrayList<MapPoi>());
        recyclerView.setAdapter(listAdapter);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.echatColorAccent));

        // Places the spinner from 0 to 24 dp converted to pixels; at a density of 3 the end offset
        // is 72 px.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics()));
        // The pull gesture is turned off, so the spinner only changes through code; this object is
        // registered as the layout's pull callback.
        refreshLayout.setEnabled(false);
        refreshLayout.setCallback(this);
        // The spinner shows from the start until the first hideLoading.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onViewCreated(@Nullable Bundle bundle) {
        if (mapView != null) {
            mapView.onCreate(bundle);
            if (aMap == null) {
                aMap = mapView.getMap();
                aUiSettings = aMap.getUiSettings();

                // 显示定位小蓝点
                final MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.echat_ic_bottom_location)));
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);
                // Sets the blue-dot style to locate-once mode with a transparent accuracy circle
                // and a custom icon.
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
                myLocationStyle.strokeWidth(1f);
                aMap.setMyLocationStyle(myLocationStyle);
                // With this object as location source and my-location on, the map calls activate
                // and then gets every fix that onLocationChanged forwards.
                aMap.setLocationSource(this);
                aMap.setMyLocationEnabled(true);
                aMap.setOnMapTouchListener(this);
                aMap.setOnCameraChangeListener(this);
                aMap.setOnMapLoadedListener(this);
                aUiSettings.setMyLocationButtonEnabled(true);
                // Rotate and tilt gestures are off, so the camera stays north-up and flat, and
                // screen pixels map straight to the centre marker position.
                aUiSettings.setRotateGesturesEnabled(false);
                aUiSettings.setTiltGesturesEnabled(false);
                aUiSettings.setZoomControlsEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        deactivate();
    }

    @Override
    public void onSaveState(Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 按下地图时展开地图
            if (mapView.getVisibility() != View.GONE
                    && isPointInView(mapView, (int) event.getRawX(), (int) event.getRawY())) {
                downX = event.getX();
                downY = event.getY();
                touchTrack = true;
                mapExpanding = expandMap();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (touchTrack) {
                mvX = event.getX();
                mvY = event.getY();
                float dx = downX - mvX;
                float dy = downY - mvY;
                // 拖动超过阈值后恢复相机位置同步
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    skipCameraSync = false;
                }
            }
        } else if (action == MotionEvent.ACTION_UP && touchTrack) {
            if (!skipCameraSync) {
                listAdapter.setSelectedIndex(0);
            }
            if (!mapExpanding) {
                handler.sendEmptyMessageDelayed(MSG_MARKER_ANIMATE, 200);
            }
            touchTrack = false;
        }
        return false;
    }

    @Override
    public void hideLoading() {
        if (loadingMore) {
            handler.sendEmptyMessage(MSG_STOP_REFRESH);
            loadingMore = false;
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean isWideSearchEnabled() {
        return searching;
    }

    @Override
    public List<MapPoi> getPois() {
        return listAdapter.getUnmodifiableItems();
    }

    @Override
    public void setPois(@NonNull List<MapPoi> datas) {
        listAdapter.replaceItems(datas);
        listAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(listAdapter.getSelectedIndex());

        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mLinearLayoutManager.scrollToPositionWithOffset(listAdapter.getSelectedIndex(), 0);
    }

    @Override
    public void appendPois(@NonNull List<MapPoi> datas) {
        listAdapter.addItems(datas);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canLoadMore() {
        if (animationRunning) {
            return false;
        }

        ViewGroup container = (ViewGroup) ((View) mapView).getParent();
        int containerHeight = container.getMeasuredHeight();
        int maxHeight = containerHeight / 5;
        final int mapHeight = ((View) mapView).getMeasuredHeight();
        if (mapHeight > maxHeight) {

            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator heightAnim = ValueAnimator.ofInt(mapHeight, maxHeight);
            heightAnim.setDuration(400);
            heightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // Fresh LinearLayout params are built on each frame, so this assumes the map's
                    // parent is a LinearLayout; the height replaces WRAP_CONTENT.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = height;
                    mapView.setLayoutParams(params);
                    ((View) mapView).requestLayout();
                }
            });
            animatorSet.play(heightAnim);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationRunning = false;
                    LatLng latLng = aMap.getCameraPosition().target;
                    Point point = aMap.getProjection().toScreenLocation(latLng);
                    centerMarker.setPositionByPixels(point.x, point.y);
                    ((View) mapView).invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

            return true;
        }
        return false;
    }

    /**
     * Grows the map to half of its parent's height over 400 ms while the alpha goes 1 to 0 to 1
     * over 500 ms, and returns true only if it started. For example, a 300 px map in a 1500 px
     * container animates to 750 px. When the animation ends, the marker is placed back at the
     * centre and hops after 100 ms.
     */
    public final boolean expandMap() {
        if (animationRunning) {
            return false;
        }

        ViewGroup container = (ViewGroup) ((View) mapView).getParent();
        int containerHeight = container.getMeasuredHeight();
        int maxHeight = containerHeight / 2;
        final int mapHeight = ((View) mapView).getMeasuredHeight();
        if (mapHeight < maxHeight) {

            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator heightAnim = ValueAnimator.ofInt(mapHeight, maxHeight);
            heightAnim.setDuration(400);
            heightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = height;
                    mapView.setLayoutParams(params);
                    ((View) mapView).requestLayout();
                }
            });
            ObjectAnimator mapAlphaAnim = ObjectAnimator.ofFloat(
                    mapView, "alpha", 1f, 0f, 1f);
            mapAlphaAnim.setDuration(500);
            animatorSet.play(heightAnim).with(mapAlphaAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationRunning = false;
                    LatLng latLng = aMap.getCameraPosition().target;
                    Point point = aMap.getProjection().toScreenLocation(latLng);
                    centerMarker.setPositionByPixels(point.x, point.y);

                    handler.sendEmptyMessageDelayed(MSG_MARKER_ANIMATE, 100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

            return true;
        }
        return false;
    }

    @Override
    public boolean canRefresh() {
        if (animationRunning) {
            return false;
        }

        ViewGroup container = (ViewGroup) ((View) mapView).getParent();
        int containerHeight = container.getMeasuredHeight();
        int maxHeight = containerHeight / 2;
        final int mapHeight = ((View) mapView).getMeasuredHeight();
        int firstPosition = 0;
        RecyclerView.LayoutManager listLayoutManager = recyclerView.getLayoutManager();
        if (listLayoutManager instanceof LinearLayoutManager) {
            firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        if (mapHeight < maxHeight && firstPosition <= 0) {

            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator heightAnim = ValueAnimator.ofInt(mapHeight, maxHeight);
            heightAnim.setDuration(400);
            heightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = height;
                    mapView.setLayoutParams(params);
                    ((View) mapView).invalidate();
                }
            });
            ObjectAnimator mapAlphaAnim = ObjectAnimator.ofFloat(
                    mapView, "alpha", 1f, 0f, 1f);
            mapAlphaAnim.setDuration(500);
            animatorSet.play(heightAnim).with(mapAlphaAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationRunning = false;
                    LatLng latLng = aMap.getCameraPosition().target;
                    Point point = aMap.getProjection().toScreenLocation(latLng);
                    centerMarker.setPositionByPixels(point.x, point.y);
                    ((View) mapView).invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && locationListener != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                locationListener.onLocationChanged(aMapLocation);
                MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
                mapModel.setCurrentCity(aMapLocation.getCity());
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                LogUtils.eTag("EChat_MVP", errText);
                ToastUtils.showShort(aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!cameraChanging) {
            handler.sendEmptyMessage(MSG_CAMERA_CHANGE);
            cameraChanging = true;
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (initialZoomPending) {
            animateCamera(CameraUpdateFactory.zoomTo(16), null);
            handler.sendEmptyMessageDelayed(MSG_MARKER_ANIMATE, 200);
            initialZoomPending = false;
        }
        if (!skipCameraSync) {
            MapModel mapModel = getPresenter(MapUIPresenter.class).getModel(MapModel.class);
            mapModel.setLatLng(cameraPosition.target);
            mapModel.setZoom(cameraPosition.zoom);
            if (!refreshLayout.isRefreshing()) {
                lastRefreshTime = SystemClock.elapsedRealtime();
                refreshLayout.setRefreshing(true);
            }
            handler.sendEmptyMessageDelayed(MSG_CAMERA_REFRESH, 200);
            cameraChanging = false;
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
    }

    @Override
    public void onMapLoaded() {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.zIndex(2);
        markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                                getActivity().getResources(), R.drawable.echat_ic_red_location)));
        centerMarker = aMap.addMarker(markerOptions);
        centerMarker.showInfoWindow();

        LatLng latLng = aMap.getCameraPosition().target;
        Point point = aMap.getProjection().toScreenLocation(latLng);
        centerMarker.setPositionByPixels(point.x, point.y);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        this.locationListener = listener;
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(this.getActivity());
                locationOption = new AMapLocationClientOption();
                locationClient.setLocationListener(this);
                if (EPermissions.isGranted(getActivity(),
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION"})) {
                    //高精度
                    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    locationOption.setInterval(5000);
                } else if (EPermissions.isGranted(getActivity(),
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION"})) {
                    //低精度
                    locationOption.setOnceLocation(true);
                }
                locationOption.setLocationCacheEnable(true);
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();
            }
        } catch (Exception ex) {
            Log.e("EChat_MVP", "Map error", ex);
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Converts the point 100 dp above the marker on screen to a LatLng and animates the marker
     * toward it for 600 ms. The interpolator maps 0 to 0, 0.25 to 0.375, 0.5 to 0.5, 0.75 to about
     * 0.067 and 1 to 0, so the marker rises halfway, drops back faster, and ends where it started.
     */
    public final void animateMarkerDrop(AMap aMap, Marker marker) {
        if (marker != null) {
            LatLng latLng = marker.getPosition();
            Projection proj = aMap.getProjection();
            Point markerPoint = proj.toScreenLocation(latLng);
            markerPoint.y -= ConvertUtils.dp2px(100f);
            LatLng startedLatLng = proj.fromScreenLocation(markerPoint);
            Animation animation = new TranslateAnimation(startedLatLng);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    if (input <= 0.5) {
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            animation.setDuration(600);
            marker.setAnimation(animation);
            marker.startAnimation();
        }
    }

    /**
     * Static accessors that give other classes in the package direct access to this view's widgets
     * and state.
     */
    public static MapView getMapView(MapUIView view) {
        return view.mapView;
    }

    public static RecyclerView getRecyclerView(MapUIView view) {
        return view.recyclerView;
    }

    public static MapListAdapter getListAdapter(MapUIView view) {
        return view.listAdapter;
    }

    public static SearchView getSearchView(MapUIView view) {
        return view.searchView;
    }

    public static AMap getAMap(MapUIView view) {
        return view.aMap;
    }

    public static MapSwipeRefreshLayout getRefreshLayout(MapUIView view) {
        return view.refreshLayout;
    }

    public static Marker getCenterMarker(MapUIView view) {
        return view.centerMarker;
    }

    /**
     * Sets the animation flag on the given view and returns the value just set; setSearching below
     * works the same way.
     */
    public static boolean setAnimationRunning(MapUIView view, boolean animationRunning) {
        view.animationRunning = animationRunning;
        return animationRunning;
    }

    public static MapHandler getHandler(MapUIView view) {
        return view.handler;
    }

    public static boolean isSearching(MapUIView view) {
        return view.searching;
    }

    public static boolean setSearching(MapUIView view, boolean searching) {
        view.searching = searching;
        return searching;
    }

    public static long getLastRefreshTime(MapUIView view) {
        return view.lastRefreshTime;
    }

    /**
     * Static forms of the marker hop and the page load, for callers that hold only the view.
     */
    public static void runMarkerDrop(MapUIView view, AMap map, Marker marker) {
        view.animateMarkerDrop(map, marker);
    }

    public static void triggerLoadMore(MapUIView view) {
        view.loadMorePoi();
    }

    // 请求加载更多数据
    public final void loadMorePoi() {
        if (!loadingMore) {
            loadingMore = true;
            getPresenter(MapUIPresenter.class).loadMorePoi();
            refreshLayout.setRefreshing(true);
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Static getters for the message codes assigned when the class loads.
     */
    public static int MSG_CAMERA_REFRESH() {
        return MSG_CAMERA_REFRESH;
    }

    public static int MSG_SEARCH_REFRESH() {
        return MSG_SEARCH_REFRESH;
    }

    public static int MSG_STOP_REFRESH() {
        return MSG_STOP_REFRESH;
    }

    public static int MSG_CAMERA_CHANGE() {
        return MSG_CAMERA_CHANGE;
    }

    public static int MSG_PERIODIC_REFRESH() {
        return MSG_PERIODIC_REFRESH;
    }

    /**
     * Scrolls so that moveToPosition ends at the top of the list.
     */
    public static void scrollToItem(LinearLayoutManager mLinearLayoutManager, RecyclerView mRecyclerView, int moveToPosition) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (moveToPosition <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(moveToPosition);
        } else if (moveToPosition <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(moveToPosition - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.scrollToPosition(moveToPosition);
        }
    }

    /**
     * Checks a screen point against the view's on-screen rectangle, including its edges; a null
     * view gives false. For example, a view at (0, 200) measuring 1080 x 600 contains y = 800 but
     * not y = 801.
     */
    public final boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0], top = location[1];

        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }

        return false;
    }

}
