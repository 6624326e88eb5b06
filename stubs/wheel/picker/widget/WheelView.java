// Stand-in for the wheel picker library's WheelView: a small vertical picker. It shows
// visibleItems labels with the current one in the middle band, and a vertical drag moves the
// current item by one for each row height dragged.
package wheel.picker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import wheel.picker.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
    private ArrayWheelAdapter adapter = null;
    private int visibleItems = 5;
    private int currentItem = 0;
    private float downY = 0;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final int rowHeight;

    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = (int) (40 * density);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(Color.rgb(220, 236, 250));
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    /** Out-of-range indexes are clamped to the adapter's items. */
    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        canvas.drawRect(0, middle - rowHeight / 2, getWidth(), middle + rowHeight / 2, bandPaint);
        if (adapter == null) {
            return;
        }
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index), getWidth() / 2,
                    middle + i * rowHeight - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging up shows later items.
            int rows = (int) ((downY - event.getY()) / rowHeight);
            if (rows != 0) {
                setCurrentItem(currentItem + rows);
                downY -= rows * rowHeight;
            }
        }
        return true;
    }
}
