/*
 * Shows the splash screen, or sends the user to WelcomeGuideActivity on the first launch, when
 * "first_open" is unset or true. Otherwise it shows an image and hands a callback to the call
 * chain in showSplash. When that callback fires, the image scales up by 15% over two seconds, and
 * MainActivity opens once the animation ends. The back key is swallowed throughout, so the splash
 * cannot be skipped.
 */
package com.evnotro.socketassistant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evnotro.socketassistant.util.PreferenceHelper;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WelcomeActivity extends Activity {
    @Bind(R.id.iv_entry)
    ImageView mIVEntry;

    /**
     * Holds only one drawable, so the random pick below is always index 0; adding entries spreads
     * the choice across them.
     */
    private static final int[] images = new int[]{R.drawable.welcomimg1};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish keeps the splash layout from being inflated and bound for a
        // screen that is already closing.
        if (PreferenceHelper.getBoolean(this,"first_open",true)) {
            startActivity(new Intent(this, WelcomeGuideActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        showSplash();
    }

    private void showSplash() {
        // Seeded with the time since boot, so the pick varies between launches.
        Random r = new Random(SystemClock.elapsedRealtime());
        mIVEntry.setImageResource(images[r.nextInt(images.length)]);
        // 延时1000ms后开始缩放动画
        Observable
                .timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Runs in the callback passed to the chain above; the scale animation and
                        // the move to MainActivity start only from here.
                        startScaleAnimation();
                    }
                });
    }

    private void startScaleAnimation() {
        ObjectAnimator animX = ObjectAnimator.ofFloat(mIVEntry, "scaleX", 1f, 1.15f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(mIVEntry, "scaleY", 1f, 1.15f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(2000).play(animX).with(animY);
        set.start();
        // The listener is added after start, but onAnimationEnd still arrives, because the end
        // comes on a later frame.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;//取消返回事件
        }

        return super.onKeyDown(keyCode, event);
    }
}
