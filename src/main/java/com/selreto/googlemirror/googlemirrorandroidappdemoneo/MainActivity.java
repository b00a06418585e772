/*
 * Runs the mirroring receiver screen: a navigation drawer that lists sessions, a full-screen
 * container holding four prebuilt view slots, and a floating action button whose visibility is
 * timed. The static castSessions list is the shared state; onCreate seeds it with one placeholder
 * entry, addClient appends a MirrorStream that takes a free slot, and layoutTiles sizes the tiles
 * from the client count. Static helpers find a session by frameOffset and stop its decoders, while
 * removeClient frees its slot and list entry. onCreate must run first, because it creates the
 * list, the slots and the tiles. onPause closes the SDK and removes every client.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tatvik.googlemirror.googlemirrorandroidappdemo.TatvikGoogleMirrorSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**
 * DeviceSettingsCallback brings in the drawer actions handled below: eject, volume toggle, device
 * name, broadcast and settings.
 */
public class MainActivity extends AppCompatActivity implements DeviceSettingsCallback {


    /**
     * Index 0 holds the placeholder added in onCreate, so size minus one is the number of clients;
     * layoutTiles, onEject and the capture hand-off in removeClient all depend on this.
     */
    public static ArrayList castSessions;
    public TatvikGoogleMirrorSdk mirrorSdk;
    // fabのタイムアウト用
    private CountDownTimer hideTimer;
    // アプリの設定画面？
    Boolean settingsOpen = Boolean.FALSE;
    /**
     * Only updateFabVisibility reads this, and every caller sets it just before calling it.
     */
    boolean fabVisible = false;
    private NsdManager nsdManager;
    private boolean firstRun = true;
    private boolean initialized = false;

    /**
     * setBroadcast stores this before it starts SetKeepAliveTask on a new thread.
     */
    boolean keepAlive;
    DrawerLayout drawerLayout;
    NavDrawerAdapter drawerAdapter;
    private LinearLayoutManager layoutManager;
    RecyclerView navDrawerRecycler;
    /**
     * Holds every view of all four slots and is added to relative_layout_main at the end of
     * onCreate.
     */
    MirrorContainer mirrorContainer = null;

    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画像隠れてるおまじない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for the whole time the activity is shown, including while
        // mirroring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //nav drawerの設定
        setContentView(R.layout.activity_main);
        navDrawerRecycler = findViewById(R.id.nav_drawer_recyclerView);
        navDrawerRecycler.setHasFixedSize(true);
        // 接続しているクライアントの情報を全て保存しておく　これをnav_drawerに反映
        castSessions = new ArrayList();
        // ユーザ用の領域
        MirrorStream stream = new MirrorStream(this);
        // The placeholder is added first so that real clients begin at index 1.
        castSessions.add(stream);
        // The adapter gets this same list object, so the drawer shows adds and removes once the
        // adapter has been notified.
        drawerAdapter = new NavDrawerAdapter(castSessions, this, getApplicationContext());
        navDrawerRecycler.setAdapter(drawerAdapter);
        layoutManager = new LinearLayoutManager(this);
        navDrawerRecycler.setLayoutManager(layoutManager);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        drawerLayout = findViewById(R.id.drawer_layout);

        MainDrawerToggle mDrawerToggle = new MainDrawerToggle(this, this,
                drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(mDrawerToggle);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);

        mirrorSdk = new TatvikGoogleMirrorSdk(this);

        mirrorContainer = new MirrorContainer(this, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mirrorContainer.setLayoutParams(params);

        // Exactly four slots are built here, so at most four clients get views; a fifth addClient
        // finds no free slot and its session keeps no views.
        for (int i = 0; i < 4; i++) {

            slots[i] = new PlayerViews(this);
            slots[i].textureView = new TextureView(this);
            FrameMeta meta = new FrameMeta();
            // The tags are frameIndex offsets, so every view has a distinct index: texture i,
            // title i+10, status i+20, icon i+30, preview i+40, border i+50. For example, slot
            // 2's title is 12.
            meta.frameIndex = i;
            meta.timestamp = 0.0f;
            slots[i].textureView.setTag(meta);

            slots[i].timeView = new TextView(this);
            FrameMeta titleMeta = new FrameMeta();
            titleMeta.frameIndex = i + 10;
            titleMeta.timestamp = 0.0f;
            slots[i].timeView.setTag(titleMeta);

            slots[i].statusView = new TextView(this);
            FrameMeta statusMeta = new FrameMeta();
            statusMeta.frameIndex = i + 20;
            statusMeta.timestamp = 0.0f;
            slots[i].statusView.setTag(statusMeta);

            slots[i].playIcon = new ImageView(this);
            FrameMeta iconMeta = new FrameMeta();
            iconMeta.frameIndex = i + 30;
            iconMeta.timestamp = 0.0f;
            slots[i].playIcon.setTag(iconMeta);


            slots[i].renderTarget = new MirrorPreviewView(this);
            FrameMeta previewMeta = new FrameMeta();
            previewMeta.frameIndex = i + 40;
            previewMeta.timestamp = 0.0f;
            slots[i].renderTarget.setTag(previewMeta);
            slots[i].borderView = new BorderView(this);

            FrameMeta borderMeta = new FrameMeta();
            borderMeta.frameIndex = i + 50;
            borderMeta.timestamp = 0.0f;
            slots[i].borderView.setTag(borderMeta);

            // add this slot's views to the container
            PlayerViews views = slots[i];
            // This 10 by 10 size is only where the view starts; layoutTiles works out the tile
            // geometry later.
            FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(10, 10);
            views.textureView.setLayoutParams(textureParams);
            views.textureView.setSurfaceTextureListener(new TextureSurfaceListener(this));
            mirrorContainer.textureCallback = new TextureCallback(this, views.textureView);
            mirrorContainer.addView(views.textureView);
            mirrorContainer.registerView(views.textureView);

            TextView titleView = views.timeView;
            titleView.setText("Title View " + ((FrameMeta) titleView.getTag()).frameIndex);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(8, 4, 8, 4);
            titleView.setSingleLine();
            titleView.setTextSize(12.0f);
            titleView.setVisibility(View.INVISIBLE);
            titleView.setBackground(new ColorDrawable(Color.parseColor("#96303030")));
            titleView.setLayoutParams(new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
            mirrorContainer.addView(views.timeView);
            mirrorContainer.registerView(views.timeView);

            ImageView playIcon = views.playIcon;
            playIcon.setImageResource(android.R.drawable.ic_media_play);
            playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIcon.setVisibility(View.INVISIBLE);
            playIcon.setBackground(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(48, 48);
            offsetWidth = 44;
            playIcon.setLayoutParams(iconParams);
            mirrorContainer.addView(views.playIcon);
            mirrorContainer.registerView(views.playIcon);

            MirrorPreviewView preview = views.renderTarget;
            preview.setVisibility(View.INVISIBLE);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A software layer turns off hardware acceleration for this view only, and the
            // antialiased paint is used when the layer is drawn.
            preview.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            preview.setLayoutParams(previewParams);
            mirrorContainer.addView(views.renderTarget);
            mirrorContainer.registerView(views.renderTarget);

            mirrorContainer.addView(views.borderView);
            views.borderView.setVisibility(View.INVISIBLE);
            mirrorContainer.registerView(views.borderView);
        }


        ((FrameLayout) findViewById(R.id.relative_layout_main)).addView(mirrorContainer);
        FloatingActionButton fab = findViewById(R.id.fab);
        CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // Pins the button to the vertical middle of the left edge.
        params1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        fab.setLayoutParams(params1);
        fab.setOnClickListener(new DrawerToggleClickListener(this));
        // There are no clients yet, so the button is shown with no hide timer.
        showFab();
        // The tiles are created after the slot loop, and layoutTiles dereferences them, so it must
        // not run before this point.
        for (int i = 0; i < 4; i++) {
            tiles[i] = new PositionHolder(this);
        }
        AppRater.showRatePromptIfDue(this);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        //initialize nav drawer
        if (drawerLayout != null) {
            // The drawer is opened again on every resume, not only the first.
            drawerLayout.openDrawer(GravityCompat.START);
        }
        // Handler() binds to the main looper here, so PostResumeRunnable runs on the UI thread 2 s
        // after the resume.
        new Handler().postDelayed(new PostResumeRunnable(this), 2000L);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN with no clients the fab stays visible with no timeout. Otherwise it is
        // shown again and the 10 s hide timer restarts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (castSessions.size() == 1) {
                showFab();
            } else {
                showFabAndResetTimer();
            }
            View v = getCurrentFocus();
            // A touch that lands outside a focused text field removes its focus.
            if ((v instanceof EditText)) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    if (drawerAdapter.titleView != null) {
                        drawerAdapter.titleView.setOnClickListener(new ClearFocusListener(this));
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPause() {
        // This closes the SDK and removes every connected session when the activity leaves the
        // foreground. Exceptions are only logged so that super.onPause still runs. The walk goes
        // backwards because removeClient drops each session from the list.
        try {
            mirrorSdk.Close();
            for (int i = castSessions.size() - 1; i >= 0; i--) {
                MirrorStream stream = (MirrorStream) castSessions.get(i);
                if (stream.streamId != null) {
                    removeClient(stream.frameOffset);
                }
            }
        } catch (Exception ex) {
            Log.d("tag", "exception");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only losing focus matters here; gaining it returns at once.
        if (hasFocus) {
            return;
        }
        //hides nav drawer when app loses focus
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }



    int offsetWidth;
    private final int maxClients = 10;
    /**
     * A slot is free while its streamId is null; addClient claims the first free slot, and
     * removeClient frees it by matching frameOffset.
     */
    private PlayerViews[] slots = new PlayerViews[4];
    /**
     * Each entry holds the x, y, width and height of one on-screen tile, filled in by layoutTiles.
     */
    PositionHolder[] tiles = new PositionHolder[4];
    private int selectedIndex = 1;

    // arranges the tiles for up to four connected clients
    public final void layoutTiles() {
        // The display size is read again on every call, so the numbers swap after a rotation.
        int vWidth = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int vHeight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        // This is the client count. A value of 0 or more than 4 matches no case, and the tiles
        // keep their last geometry.
        int layoutMode = castSessions.size() - 1;

        int middleW;
        int middleH;
        switch (layoutMode) {
            // One client takes the full screen less 6 px of width. In landscape it also loses 6 px
            // of height; for example, 1920x1080 gives 1914x1074, and portrait 1080x1920 gives
            // 1074x1920.
            case 1:
                if (vWidth > vHeight) {
                    tiles[0].x = 0;
                    tiles[0].y = 0;
                    tiles[0].w = (vWidth - 6);
                    tiles[0].height = (vHeight - 6);
                } else {
                    tiles[0].x = 0;
                    tiles[0].y = 0;
                    tiles[0].w = (vWidth - 6);
                    tiles[0].height = vHeight;
                }
                break;
            // Two clients sit side by side in landscape and stacked in portrait. For 1920x1080,
            // middleW is 960, so both tiles are 912x1032, at x 2 and x 1004. For 1080x1920, both
            // tiles are 1074x912, at y 2 and y 962.
            case 2:
                if (vWidth > vHeight) {
                    tiles[0].x = 2;
                    tiles[0].y = 2;
                    middleW = (vWidth >> 1);
                    tiles[0].w = (middleW - 48);
                    tiles[0].height = (vHeight - 48);

                    tiles[1].x = (middleW + 44);
                    tiles[1].y = 2;
                    tiles[1].w = tiles[0].w;
                    tiles[1].height = tiles[0].height;
                } else {
                    tiles[0].x = 2;
                    tiles[0].y = 2;
                    tiles[0].w = (vWidth - 6);
                    middleH = (vHeight >> 1);
                    tiles[0].height = (middleH - 48);
                    tiles[1].x = 2;
                    tiles[1].y = (middleH + 2);
                    tiles[1].w = tiles[0].w;
                    tiles[1].height = tiles[0].height;
                }
                break;
            // Both orientations give the same grid: two tiles in the top half and a third tile
            // across the full width below. For 1920x1080, the top tiles are 912x492 at x 2 and x
            // 1004, and the third is 1912x492 at y 542.
            case 3:
                if (vWidth > vHeight) {
                    tiles[0].x = 2;
                    tiles[0].y = 2;
                    middleW = (vWidth >> 1);
                    tiles[0].w = (middleW - 48);
                    middleH = (vHeight >> 1);
                    tiles[0].height = (middleH - 48);

                    tiles[1].x = (middleW + 44);
                    tiles[1].y = 2;
                    tiles[1].w = tiles[0].w;
                    tiles[1].height = tiles[0].height;

                    tiles[2].x = 2;
                    tiles[2].y = (middleH + 2);
                    tiles[2].w = (vWidth - 8);
                    tiles[2].height = tiles[0].height;
                } else {
                    tiles[0].x = 2;
                    tiles[0].y = 2;
                    middleW = (vWidth >> 1);
                    tiles[0].w = (middleW - 48);
                    middleH = (vHeight >> 1);
                    tiles[0].height = (middleH - 48);

                    tiles[1].x = (middleW + 44);
                    tiles[1].y = 2;
                    tiles[1].w = tiles[0].w;
                    tiles[1].height = tiles[0].height;

                    tiles[2].x = 2;
                    tiles[2].y = (middleH + 2);
                    tiles[2].w = (vWidth - 8);
                    tiles[2].height = tiles[0].height;
                }
                break;
            // Four clients form a 2x2 grid in any orientation. For 1920x1080, the top tiles are
            // 912x492, and the bottom tiles start at y 556 with height 476.
            case 4:
                tiles[0].x = 2;
                tiles[0].y = 2;

                middleW = (vWidth >> 1);
                tiles[0].w = (middleW - 48);
                middleH = (vHeight >> 1);
                tiles[0].height = (middleH - 48);

                tiles[1].x = (middleW + 44);
                tiles[1].y = 2;
                tiles[1].w = tiles[0].w;
                tiles[1].height = tiles[0].height;

                tiles[2].x = 2;
                tiles[2].y = (middleH + 16);
                tiles[2].w = tiles[0].w;
                tiles[2].height = (middleH - 64);

                tiles[3].x = (middleW + 44);
                tiles[3].y = (middleH + 16);
                tiles[3].w = tiles[0].w;
                tiles[3].height = (middleH - 64);
        }

        // The new geometry is applied on the UI thread, one runnable per real client; each gets
        // that client's index in castSessions.
        int i = 0;
        while (i < castSessions.size()) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if (stream.streamId != null) {
                runOnUiThread(new UpdateTileRunnable(this, stream, i));
            }
            i++;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes the display size, so the tiles are laid out again, and the button is
        // shown with a fresh hide timer.
        showFabAndResetTimer();

        layoutTiles();
    }

    private void restartHideTimer() {
        // The earlier countdown is cancelled first so that only one is alive; an older one could
        // otherwise hide the button early.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        // The countdown runs 10 000 ms in total and ticks every 1000 ms.
        hideTimer = new HideFabTimer(this, 10000L, 1000L).start();
    }

    public final void showFabAndResetTimer() {
        fabVisible = true;
        updateFabVisibility();
        restartHideTimer();
    }

    /**
     * Unlike showFabAndResetTimer, this cancels any countdown, so the button stays visible until
     * something hides it.
     */
    final void showFab() {
        fabVisible = true;
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        updateFabVisibility();
    }


    final void updateFabVisibility() {
        FloatingActionButton fab = findViewById(R.id.fab);
        if (fabVisible) {
            fab.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the button's layout space, unlike INVISIBLE.
            fab.setVisibility(View.GONE);
        }
    }

    public final void changeServerName(String deviceName) {
        mirrorSdk.ChangeServerName(deviceName);
    }

    /**
     * A repeated streamId first removes the earlier session of that stream, then a fresh session is
     * built.
     */
    public final void addClient(long frameOffset, String streamId, String deviceName) {
        // The loop stops after the first match, since removeClient changes the list while it is
        // being walked.
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if ((stream.streamId != null) && (stream.streamId.compareTo(streamId) == 0)) {
                removeClient(stream.frameOffset);
                break;
            }
        }
        MirrorStream stream_new = new MirrorStream(this);

        stream_new.streamId = streamId;
        stream_new.label = deviceName;
        stream_new.frameOffset = frameOffset;
        stream_new.sdk = mirrorSdk;

        // The session takes the first free slot's views in slot order. If all four slots are
        // taken, its view fields stay unset.
        for (int i = 0; i < 4; i++) {
            if (slots[i].streamId == null) {
                slots[i].streamId = streamId;
                slots[i].frameOffset = frameOffset;

                stream_new.textureView = slots[i].textureView;
                stream_new.statusText = slots[i].timeView;
                stream_new.borderView = slots[i].borderView;
                stream_new.renderTarget = slots[i].renderTarget;
                stream_new.playIcon = slots[i].playIcon;

                MirrorPreviewView preview = stream_new.renderTarget;
                TextureView target = stream_new.textureView;
                // textureView is written under the preview's own monitor, so any code reading it
                // under the same lock sees a complete assignment.
                synchronized (preview) {
                    preview.textureView = target;
                }
                break;
            }
        }
        // A new session captures output only when no existing client does.
        boolean foundCapturedOutput = false;
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream entry = (MirrorStream) castSessions.get(i);
            if ((entry.streamId != null) && (entry.captureOutput)) {
                foundCapturedOutput = true;
                break;
            }
        }
        if (!foundCapturedOutput) {
            stream_new.captureOutput = true;
        } else {
            stream_new.captureOutput = false;
        }
        // It is appended only after the duplicate scan, so that scan never finds the new session
        // itself.
        castSessions.add(stream_new);


        // The drawer refresh is posted to the UI thread; layoutTiles then runs with the client
        // count that now includes this session.
        runOnUiThread(new RefreshPlaylistRunnable(this, stream_new));
        layoutTiles();


        // Each session gets its own Timer, first firing after 1000 ms and then every 1000 ms, with
        // the Calendar taken at add time; removeClient cancels it.
        stream_new.timer = new Timer();
        Calendar calendar = Calendar.getInstance();
        stream_new.timer.scheduleAtFixedRate(new ClockTimerTask(this, calendar, stream_new), 1000, 1000);
    }

    /**
     * Static, so it works on the shared list without an activity reference. Only the first session
     * whose frameOffset matches is reset, and a frameOffset of 0 matches nothing. It stops the
     * video pump and clears both the sync time and the playback clock.
     */
    public static void clearClientState(long frameOffset) {
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if ((stream.frameOffset != 0L) && (stream.frameOffset == frameOffset)) {

                if (stream.videoPump != null) {
                    stream.videoPump.stopDecoding();
                    stream.videoPump = null;
                }
                stream.syncTimeSec = 0.0D;
                stream.playbackClock = null;
                return;
            }
        }
    }

    /**
     * Like clearClientState, but it keeps the playback clock and marks the session as not running.
     */
    public static void pauseClient(long frameOffset) {
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if ((stream.frameOffset != 0L) && (stream.frameOffset == frameOffset)) {

                if (stream.videoPump != null) {
                    stream.videoPump.stopDecoding();
                    stream.videoPump = null;
                }
                stream.syncTimeSec = 0.0D;
                stream.running = false;
                return;
            }
        }
    }

    /**
     * Returns the session's syncTimeSec, or -1.0 when no session has this frameOffset (including
     * 0).
     */
    public static double getClientLevel(long frameOffset) {
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if ((stream.frameOffset != 0L) && (stream.frameOffset == frameOffset)) {

                return stream.syncTimeSec;
            }
        }

        return -1.0D;
    }

    /**
     * Only events 9 and 10 have an effect: they stop the audio and video decoders, and an
     * eventParam of 1 also drops the playback clock. Any other event leaves the matched session
     * unchanged.
     */
    public static void handleClientEvent(long frameOffset, int eventParam, int event) {
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if ((stream.frameOffset != 0L) && (stream.frameOffset == frameOffset)) {

                if ((event == 9) || (event == 10)) {
                    if (stream.audioDecoder != null) {
                        stream.audioDecoder.stopPlayback();
                        stream.audioDecoder = null;
                    }
                    stream.stopVideoDecoder();
                    if (eventParam == 1) {
                        stream.playbackClock = null;
                    }
                }
                return;
            }
        }
    }

    /**
     * Commands 9 and 10 stop only the audio decoder. Any other command stops the video decoder,
     * and commands 16 and 17 also release the Opus decoder. Every matched command marks the
     * session as not running.
     */
    public static void handleClientCommand(long frameOffset, int command) {
        for (int i = 0; i < castSessions.size(); i++) {
            MirrorStream stream = (MirrorStream) castSessions.get(i);
            if ((stream.frameOffset != 0L) && (stream.frameOffset == frameOffset)) {

                if ((command != 9) && (command != 10)) {
                    if (((command == 16) || (command == 17)) && (stream.opusDecoderHandle != 0L)) {
                        stream.mainActivity.mirrorSdk.OpusDecoderDestroy(stream.opusDecoderHandle);
                        // The handle is set to 0 so that a later 16 or 17 does not release it a
                        // second time.
                        stream.opusDecoderHandle = 0L;
                    }
                    stream.stopVideoDecoder();
                } else if (stream.audioDecoder != null) {
                    stream.audioDecoder.stopPlayback();
                    stream.audioDecoder = null;
                }

                stream.running = false;
                return;
            }
        }
    }

    public final void removeClient(long frameOffset) {
        // Locking on the activity makes removals run one at a time; the static helpers above take
        // no lock.
        synchronized (this) {
            for (int i = 0; i < castSessions.size(); i++) {
                MirrorStream stream = (MirrorStream) castSessions.get(i);
                if ((stream.frameOffset != 0L) && (stream.frameOffset == frameOffset)) {

                    // The entry is removed first, so that index i is the removed drawer row and
                    // the size check below counts only the clients that remain.
                    castSessions.remove(i);

                    // The first remaining client takes over capture. For example, with the list
                    // placeholder, A (capturing), B, removing A leaves placeholder and B; the size
                    // is 2, so B now captures.
                    if ((stream.captureOutput) && (castSessions.size() > 1)) {
                        MirrorStream nextHolder = (MirrorStream) castSessions.get(1);
                        nextHolder.captureOutput = true;
                    }

                    runOnUiThread(new ReorderItemRunnable(this, i));

                    if (stream.timer != null)
                        stream.timer.cancel();

                    // Frees the view slot that addClient gave this session, so a later client can
                    // reuse it.
                    for (int k = 0; k < 4; k++) {
                        if ((slots[k].streamId != null) && (slots[k].frameOffset == frameOffset)) {

                            slots[k].streamId = null;
                            break;
                        }
                    }

                    runOnUiThread(new ClearPreviewRunnable(this, stream));


                    // Runs after both UI runnables are posted, and ends the session's own
                    // playback.
                    stream.stopAll();
                    return;
                }
            }
        }
    }

    @Override
    public final void onEject(int index) {
        try {
            // Index 0 is the placeholder, and a size of at least 2 means a client exists. Any
            // exception from the SDK is dropped without further action.
            if ((index > 0) && (castSessions.size() >= 2)) {
                MirrorStream stream = (MirrorStream) castSessions.get(index);
                mirrorSdk.RemoveClient(stream.frameOffset);
            }
        } catch (Exception ex) {
        }
    }

    public static ArrayList getClients() {
        // Returns the live shared list itself, so callers see, and can change, the same state
        // these methods use.
        return castSessions;
    }

    @Override
    public final void onVolumeToggle(int index) {
        if (index < castSessions.size()) {
            MirrorStream toggled = (MirrorStream) castSessions.get(index);
            // Nothing changes unless at least one client is connected.
            if (castSessions.size() > 1) {
                if (toggled.captureOutput) {
                    toggled.captureOutput = false;
                } else {
                    toggled.captureOutput = true;
                }


                // When the tapped session turns capture on, every other session with a tagged
                // texture view loses it; turning capture off leaves no session capturing.
                for (int i = 0; i < castSessions.size(); i++) {
                    MirrorStream stream = (MirrorStream) castSessions.get(i);
                    if ((stream.textureView != null) && (stream.textureView.getTag() != null))
                        if ((stream != toggled) && (toggled.captureOutput)) {
                            stream.captureOutput = false;
                        }
                }


                runOnUiThread(new NotifyDataRunnable(this));
            }
        }
    }

    @Override
    public final void setDeviceName(String deviceName) {
        if (drawerAdapter.titleView != null) {
            // The message runnable runs on its own thread, while the title text is set on the
            // calling thread.
            new Thread(new ShowMessageRunnable(this, deviceName)).start();

            drawerAdapter.titleView.setText(deviceName);
        }
    }

    @Override
    public final void setBroadcast(Boolean isBroadcast) {
        // The flag is stored before the thread starts.
        keepAlive = isBroadcast;
        new Thread(new SetKeepAliveTask(this)).start();
    }


    @Override
    public final void onSettingClick() {
        // The theme is set before the fragment is created. Replacing android.R.id.content hides
        // the main views until the back stack is popped.
        setTheme(R.style.PreferenceTheme);
        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, settingsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // The callback is assigned right after commit, and commit does not attach the fragment at
        // once.
        settingsFragment.callback = new CloseSettingsListener(this);
        // onBackPressed and closeSettings check this flag to know that there is a settings entry
        // to pop.
        settingsOpen = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the drawer, and the event is still handed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // Back first closes settings, then an open drawer, and only then leaves the activity.
        if (settingsOpen) {
            getFragmentManager().popBackStack();
            settingsOpen = false;
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The adapter's preference listener is unregistered before the activity is left.
            if (drawerAdapter.prefs != null) {
                drawerAdapter.prefs.unregisterOnSharedPreferenceChangeListener(drawerAdapter);
            }
            super.onBackPressed();
        }
    }

    // shows a dialog with the cast password
    public static void showPasswordDialog(MainActivity activity, String title, String subtitle, String password) {
        // The content is a vertical layout: an 18 px spacer, then a centred row with a label and
        // the password in bold, coloured text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout passwordRow = new LinearLayout(activity);
        Space spacer = new Space(activity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 18));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER;
        passwordRow.setGravity(Gravity.CENTER);
        passwordRow.setLayoutParams(rowParams);
        TextView labelView = new TextView(activity);
        labelView.setGravity(Gravity.CENTER);
        labelView.setText("ChromeCast Password: ");
        labelView.setTextSize(18.0f);
        TextView passwordView = new TextView(activity);
        passwordView.setGravity(Gravity.CENTER);
        passwordView.setText(password);
        passwordView.setTextColor(activity.getResources().getColor(R.color.passwordColor));
        passwordView.setTypeface(Typeface.DEFAULT_BOLD);
        passwordView.setTextSize(18.0f);
        passwordRow.addView(labelView);
        passwordRow.addView(passwordView);
        // The dialog title reads as title followed by the subtitle in brackets.
        builder.setTitle(title + " (" + subtitle + ")");
        builder.setIcon(R.mipmap.ic_launcher);
        content.addView(spacer);
        content.addView(passwordRow);
        builder.setView(content);
        builder.setPositiveButton("DONE", new PasswordDoneListener(activity));
        AlertDialog dialog = builder.create();
        // A touch outside the dialog does not dismiss it, so the DONE button is the way to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A static helper for code that holds only an activity reference. It hides the button without
     * touching the countdown.
     */
    static void hideFab(MainActivity activity) {
        activity.fabVisible = false;
        activity.updateFabVisibility();
    }

    /**
     * Does nothing unless settings are open, so calling it twice is harmless.
     */
    static void closeSettings(MainActivity activity) {
        if (activity.settingsOpen) {
            activity.getFragmentManager().popBackStack();
            activity.settingsOpen = false;
        }
    }
}
