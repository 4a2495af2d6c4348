package ch.obrolin.phonetinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Shows the rows of a tab, title above content. listItems is the very list the adapter shows, so
 * the tabs change the rows through it and then call notifyDataSetChanged.
 */
public class CustomArrayAdapter extends ArrayAdapter<CustomDataStructure> {

    final ArrayList<CustomDataStructure> listItems;

    public CustomArrayAdapter(Context context, ArrayList<CustomDataStructure> items) {
        super(context, R.layout.list_item, items);
        listItems = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses the recycled row ListView offers and inflates only when there is none.
        // attachToRoot is false because ListView adds the row to itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        // getItem reads listItems, the same list given to super, so rows changed through it show
        // after notifyDataSetChanged.
        CustomDataStructure item = getItem(position);
        ((TextView) row.findViewById(R.id.listItemTitle)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.listItemContent)).setText(item.getContent());
        return row;
    }
}
