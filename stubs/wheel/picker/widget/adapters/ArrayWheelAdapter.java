// Stand-in for the wheel picker library's array adapter: the labels that a WheelView shows.
package wheel.picker.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter {
    private final String[] items;

    public ArrayWheelAdapter(Context context, String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return index >= 0 && index < items.length ? items[index] : "";
    }
}
