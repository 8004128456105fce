/*
 * Builds the right sliding menu of options, with blank rows as spacers. Taps on the action rows go
 * to MainActivity: text size up, text size down, share by email and open the store listing. Row
 * positions are hard-coded in three places: the adapter order, onListItemClick and isEnabled.
 * Adding or moving a row means changing all three together.
 */
package com.garbenix.android.proastro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MenuRight extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListAdapter adapter = new ListAdapter(getActivity());
        // Resulting positions: 0 and 1 blank, 2 size up, 3 size down, 4 blank, 5 share, 6 blank, 7
        // like.
        adapter.add(new ListItem("", R.drawable.icon_empty));        
        adapter.add(new ListItem("", R.drawable.icon_empty));        
        adapter.add(new ListItem("TEXT SIZE +", R.drawable.icon_increasetextsize));        
        adapter.add(new ListItem("TEXT SIZE -", R.drawable.icon_reducetextsize));        
        adapter.add(new ListItem("", R.drawable.icon_empty));
        adapter.add(new ListItem("SHARE", R.drawable.icon_share));        
        adapter.add(new ListItem("", R.drawable.icon_empty));
        adapter.add(new ListItem("LIKE", R.drawable.icon_star));        
        setListAdapter(adapter);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MainActivity ma = (MainActivity) getActivity();
        // Requires the host to be MainActivity. Only positions 2, 3, 5 and 7 act; the blank rows
        // fall through to the empty default.
        switch (position) {
        case 2:
            ma.increaseTextSize();
            break;
        case 3:
            ma.reduceTextSize();
            break;
        case 5:
            ma.emailHoroscope();
            break;
        case 7:
            ma.likeThisApp();
            break;
        default:
        }
    }
    
    /**
     * A row's label and icon; empty text with icon_empty gives a spacer row.
     */
    private class ListItem {
        public String text;
        public int icon;

        public ListItem(String text, int icon) {
            this.icon = icon;
            this.text = text;
        }
    }

    public class ListAdapter extends ArrayAdapter<ListItem> {

        public ListAdapter(Context context) {
            // Resource id 0 because getView always supplies its own row view.
            super(context, 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and always resets icon and text, since the row may have shown
            // another item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).icon);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).text);
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
          // Rows reported as disabled are not clickable, so taps on spacer rows never reach
          // onListItemClick.
          if(position == 2 || position == 3 || position == 5 || position == 7 || position == 8) {
            return true;
          } else {
            return false;
          }
        }
    }
}
