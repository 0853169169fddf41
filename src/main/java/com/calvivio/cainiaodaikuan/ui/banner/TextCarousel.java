/*
 * Cycles a list of styled text lines through a TextSwitcher, moving to the next line every three
 * seconds with slide animations, and reports taps with the index shown. setup configures the
 * switcher once and starts a Timer that posts to scrollHandler. setTexts supplies the lines, which
 * the handler reads on each tick, wrapping to the start after the last.
 */
package com.calvivio.cainiaodaikuan.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvivio.cainiaodaikuan.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TextCarousel {
    private Context context;
    private TextSwitcher textSwitcher;
    private ArrayList<SpannableString> texts;
    /**
     * Incremented before each display, so with four lines the first tick shows index 1 and the
     * order is 1, 2, 3, 0.
     */
    private int currentIndex;
    private TextClickListener listener;
    private boolean pendingSetup = true;
    private Timer timer;
    /**
     * Built without a Looper argument, so setText runs on the thread that created this object
     * rather than on the timer thread.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (texts != null && texts.size() > 0) {
                currentIndex++;
                if (currentIndex >= texts.size()) {
                    currentIndex = 0;
                }
                textSwitcher.setText(texts.get(currentIndex));
            }
        }
    };

    public interface TextClickListener {
        void onItemClick(int index);
    }

    public TextCarousel(Context context) {
        this.context = context;
    }

    /**
     * Ignored after the first call, so only one timer ever runs per instance.
     */
    public void setup(TextSwitcher textSwitcher, final TextClickListener listener) {
        if (this.textSwitcher != null)
            return;
        this.listener = listener;
        this.textSwitcher = textSwitcher;
        this.textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                // The size is 12 in scaled pixels, the unit setTextSize uses by default.
                textView.setTextSize(12);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(context.getResources().getColor(R.color.text_color));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;
                textView.setLayoutParams(params);
                return textView;
            }
        });
        this.textSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextCarousel.this.listener != null)
                    TextCarousel.this.listener.onItemClick(currentIndex);
            }
        });
        pendingSetup = false;
        this.textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.slide_in_bottom));
        this.textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.slide_out_top));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scrollHandler.sendEmptyMessage(0);

            }
        }, 0, 3000);
    }

    /** Ends the timer for good, when the screen that owns the carousel is destroyed. */
    public void stop() {
        if (timer != null) timer.cancel();
    }

    /**
     * Stores the caller's list itself, so later edits to it show on the next tick. currentIndex is
     * not reset and wraps at the next tick if it is out of range.
     */
    public void setTexts(ArrayList<SpannableString> texts) {
        this.texts = texts;
    }
}
