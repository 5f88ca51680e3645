/*
 * Lets a Spinner list PointList objects by name. Both the closed view and each drop-down row are
 * inflated by ArrayAdapter's default code, and showName then replaces their text with the item's
 * getTrafficPoint().
 */
package pitb.gov.pk.traffic.status.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pitb.gov.pk.traffic.status.dto.PointList;

/**
 * Shows each traffic point by its name, in the spinner and in its drop-down.
 */
public class PointArrayAdapter extends ArrayAdapter<PointList> {

    public PointArrayAdapter(Context context, int resource, List<PointList> points) {
        super(context, resource, points);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Casts the inflated view straight to TextView, so resource must have a TextView as its root;
     * the text ArrayAdapter set from the item's toString is overwritten.
     */
    private View showName(int position, View view) {
        ((TextView) view).setText(getItem(position).getTrafficPoint());
        return view;
    }
}
