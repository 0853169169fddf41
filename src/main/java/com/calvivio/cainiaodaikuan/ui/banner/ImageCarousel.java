/*
 * Cycles product icons through an ImageSwitcher, one item every three seconds, and shows an empty
 * placeholder when an icon is not ready. setup wires the switcher and starts a Timer whose task
 * only posts a message to scrollHandler, which advances currentIndex and swaps the image.
 * loadProducts stores the list and has Glide fetch each icon with rounded corners into
 * drawableCache, keyed by product name. Ticks before a list arrives change nothing, so setup and
 * loadProducts work in either order.
 */
package com.calvivio.cainiaodaikuan.ui.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.ScrollProductBean;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ImageCarousel {
    private Context context;
    private ImageSwitcher imageSwitcher;
    /**
     * Maps a product name to its rounded icon. A key with a null value means the request was made
     * but no bitmap has arrived yet, and products with the same name share one entry and one
     * request.
     */
    public HashMap<String, Drawable> drawableCache = new HashMap<>();
    private ArrayList<ScrollProductBean> products;
    /**
     * Advanced before each display, so the first tick shows index 1; with three products the order
     * runs 1, 2, 0, 1.
     */
    private int currentIndex;
    private ImageClickListener listener;
    private boolean pendingSetup = true;
    private Timer timer;
    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * this object, normally the UI thread, and the timer thread changes views only through it.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (products != null && products.size() > 0) {
                currentIndex++;
                if (currentIndex >= products.size()) {
                    currentIndex = 0;
                }
                try {
                    String productName = products.get(currentIndex).getProductName();
                    Drawable drawable = drawableCache.get(productName);
                    // For a name whose icon is still loading, the cached value is null, so
                    // getBitmap throws and the catch below shows the empty image instead.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (drawable == null || bitmap == null || bitmap.isRecycled()) {
                        imageSwitcher.setImageResource(R.mipmap.img_empty);
                    } else {
                        imageSwitcher.setImageDrawable(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imageSwitcher.setImageResource(R.mipmap.img_empty);
                }
            }
        }
    };

    public interface ImageClickListener {
        void onItemClick(int index);
    }

    public ImageCarousel(Context context) {
        this.context = context;
    }

    /**
     * Runs once per instance: a second call is ignored, which keeps the first switcher and
     * listener and avoids a second timer.
     */
    public void setup(ImageSwitcher imageSwitcher, final ImageClickListener listener) {
        if (this.imageSwitcher != null) {
            return;
        }
        this.listener = listener;
        this.imageSwitcher = imageSwitcher;
        this.imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.dp2px(17), ScreenUtils.dp2px(17)));
                imageView.setPadding(0, ScreenUtils.dp2px(1), 0, ScreenUtils.dp2px(1));
                return imageView;
            }
        });
        this.imageSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageCarousel.this.listener != null)
                    ImageCarousel.this.listener.onItemClick(currentIndex);
            }
        });
        pendingSetup = false;
        this.imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.slide_in_bottom));
        this.imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.slide_out_top));
        // A delay of 0 and a period of 3000 ms give one tick at once and then one every three
        // seconds.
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
     * Keeps the caller's list and leaves currentIndex as it is; the next tick wraps the index to 0
     * if it is past the new end. Names already in the cache are not fetched again.
     */
    public void loadProducts(final ArrayList<ScrollProductBean> products) {
        this.products = products;
        System.gc();
        for (int i = 0; i < products.size(); i++) {
            final int index = i;
            final String productName = products.get(i).getProductName();
            if (!drawableCache.containsKey(productName)) {
                // placeholder so each icon is requested only once
                drawableCache.put(productName, null);
                Glide.with(context).load(products.get(index).getIcon()).asBitmap()
                        .transform(new RoundedCornersTransformation(context, ScreenUtils.dp2px(3)))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                try {
                                    BitmapDrawable bd = new BitmapDrawable(resource);
                                    // put returns the prior value, which is non-null only if an
                                    // earlier bitmap for this name had already arrived; that old
                                    // bitmap is recycled once it is replaced.
                                    Drawable replaced = drawableCache.put(productName, bd);
                                    if (replaced != null) {
                                        BitmapDrawable replacedDrawable = (BitmapDrawable) replaced;
                                        replacedDrawable.getBitmap().recycle();
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

        }
    }

}
