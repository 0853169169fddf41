/*
 * Vertical letter index. onDraw splits the height into one equal cell per letter and centres each
 * letter in its cell, and onTouchEvent maps the finger's y back to a cell index. On down it
 * reports onTouchStart and then the first index. On a move it reports a new index only when the
 * finger enters another cell. On up or cancel it reports onTouchEnd. Touches do nothing special
 * until a listener is set.
 */
package com.fenrevio.citylist.hccitylist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrevio.citylist.R;

/**
 * 右侧字母索引: 竖排画出分组字母, 按下或滑动时报告手指所在字母的序号.
 * The letters are the ones ChooseCityActivity keeps in sectionLetters, in the same order, so a
 * reported position indexes that array; positions above the first or below the last letter are
 * reported as they are and clamped by the caller.
 */
public class TouchView extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
            "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    private Paint paint;
    /**
     * -1 while no touch is in progress. Down replaces it with the touched cell, so moves compare
     * against that.
     */
    private int selectedPosition = -1;
    private OnSelectedPositionListener listener;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.citylist_index));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSelectedPositionListener(OnSelectedPositionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division spreads any leftover pixels across the cells, so the last letter still
        // sits at the bottom.
        float cellHeight = (float) getHeight() / LETTERS.length;
        // Baseline so that each letter is centred in its cell.
        float baseline = cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the touch gets View's default handling.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // With 23 letters and a height of 460 px, each cell is 20 px. A y of 45 gives 45 / 460 *
        // 23 = 2.25, floored to 2, which is B. A y above the view floors to a negative index.
        int position = (int) Math.floor(event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchStart();
                selectedPosition = position;
                listener.onPositionSelected(position);
                break;
            case MotionEvent.ACTION_MOVE:
                // 只在换了字母时报告
                if (position != selectedPosition) {
                    selectedPosition = position;
                    listener.onPositionSelected(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedPosition = -1;
                listener.onTouchEnd();
                break;
        }
        // Every touch is consumed while a listener is set, so the view keeps receiving the moves
        // and the up event of the gesture.
        return true;
    }

    public interface OnSelectedPositionListener {
        void onPositionSelected(int position);

        void onTouchEnd();

        void onTouchStart();
    }
}
