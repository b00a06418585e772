/*
 * Shows a full-screen splash layout with a loading text, then schedules two main-thread runnables
 * each time it resumes: one after 2 s and one after 250 ms. onPause removes both, so neither fires
 * while the screen is in the background, and a later resume schedules them again from the start. A
 * tap on the content area has its own listener. openMainActivity starts MainActivity and finishes
 * the splash so that back does not return to it.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class TatvikSplashScreen extends Activity {
    Handler delayHandler;
    Runnable delayRunnable;
    TextView loadText;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Equal to the delay onResume uses for the loading-text runnable, though onResume passes the
     * literal.
     */
    private final long delayMillis = 250L;

    // アプリ起動時に出す画像処理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //画像隠れてるおまじない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Activity_splash_screenを読み出し
        setContentView(R.layout.activity_splash_screen);
        loadText = findViewById(R.id.splash_load_text);
        timeoutHandler = new Handler();
        timeoutRunnable = new SplashDelayRunnable(this);

        delayHandler = new Handler();
        delayRunnable = new LoadingDotsRunnable(this);

        View mainView = findViewById(android.R.id.content);
        mainView.setOnClickListener(new SplashClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeoutHandler.postDelayed(this.timeoutRunnable, 2000L);
        delayHandler.postDelayed(this.delayRunnable, 250L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeoutHandler.removeCallbacks(timeoutRunnable);
        delayHandler.removeCallbacks(delayRunnable);
    }

    static void openMainActivity(TatvikSplashScreen screen) {
        // finish() runs right after startActivity, so the splash leaves the back stack.
        screen.startActivity(new Intent(screen, MainActivity.class));
        screen.finish();
    }
}
