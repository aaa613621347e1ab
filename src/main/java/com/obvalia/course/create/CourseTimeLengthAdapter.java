/*
 * Shows a list of time lengths as radio-button rows and hands the tapped value back to whoever
 * started the hosting activity. The constructor picks either the caller's array or the built-in
 * one and checks the first row whose value equals the current length. Tapping a row puts that
 * length and the caller's index into a result Intent, sets RESULT_OK and finishes the activity.
 */
package com.obvalia.course.create;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvalia.course.R;

public class CourseTimeLengthAdapter extends BaseAdapter {
  private final Activity activity;
  private final int index;
  /**
   * Stays 3 when the current length matches no entry; with the built-in list that checks the 60
   * row.
   */
  private int selectedIndex = 3;
  private int[] timeLengths = {
          15,
          25,
          45,
          60,
          90,
          120,
          180,
          240,
          300,
          600,
          900,
          1200,
          1800,
          3600
  };

  /**
   * A null lengths array keeps the built-in list; only the first match is used, so current 45 with
   * the built-in list gives selectedIndex 2.
   */
  public CourseTimeLengthAdapter(Activity activity, int[] lengths, int index, int current) {
    this.activity = activity;
    this.index = index;
    if (lengths != null) {
      timeLengths = lengths;
    }
    for (int i = 0; i < timeLengths.length; i++) {
      if (timeLengths[i] == current) {
        selectedIndex = i;
        break;
      }
    }
  }

  @Override
  public int getCount() {
    return timeLengths.length;
  }

  @Override
  public Object getItem(int position) {
    // The label is the number followed by the H1 string resource, so position 4 of the built-in
    // list yields "90" plus that text.
    return timeLengths[position] + activity.getString(R.string.H1);
  }

  @Override
  public long getItemId(int position) {
    // Ids are one-based: position 0 has id 1.
    return position + 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(activity).inflate(R.layout.x0, null);
      viewHolder.radioButton = convertView.findViewById(R.id.M0);
      viewHolder.titleView = convertView.findViewById(R.id.W0);
      viewHolder.container = convertView.findViewById(R.id.Q0);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    String title = (String) getItem(position);
    viewHolder.radioButton.setChecked(position == selectedIndex);
    viewHolder.titleView.setText(title);
    // The listener is set on every bind so a recycled row reports its current position rather than
    // the one it was first built for.
    viewHolder.container.setOnClickListener(view -> {
      Intent intent = new Intent();
      intent.putExtra("time_length", timeLengths[position]);
      // The index given to the constructor is passed back unchanged, so the caller can tell which
      // of its fields asked for a length.
      intent.putExtra("index", index);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    });
    return convertView;
  }

  static class ViewHolder {
    RadioButton radioButton;
    TextView titleView;
    View container;
  }
}
