/*
 * Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel.widget.adapters): the items of an
 * array, each shown as a centred TextView (text size in sp, as in android-wheel).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    private int textSize = 24;
    private int textColor = Color.BLACK;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setPadding(0, 4, 0, 4);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        // An index outside the array throws here, where the library's text adapter gives null.
        view.setText(String.valueOf(items[index]));
        return view;
    }
}
