/*
 * Lists the twelve signs with their icons in the left sliding menu and, on a tap, tells the
 * hosting MainActivity which sign to load. The row at position p calls selectSign(p + 1). The
 * order of the adapter.add calls must therefore match the case order in MainActivity.selectSign,
 * or the wrong page loads under a row's label.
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

public class MenuLeft extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container as parent, so the root's layout parameters are not
        // resolved against it.
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built in onActivityCreated, where getActivity() is available as the adapter's context.
        SignAdapter adapter = new SignAdapter(getActivity());
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_ARIES, R.drawable.sign1));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_TAURUS, R.drawable.sign2));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_GEMINI, R.drawable.sign3));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_CANCER, R.drawable.sign4));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_LEO, R.drawable.sign5));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_VIRGO, R.drawable.sign6));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_LIBRA, R.drawable.sign7));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_SCORPIO, R.drawable.sign8));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_SAGITTARIUS, R.drawable.sign9));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_CAPRICORN, R.drawable.sign10));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_AQUARIUS, R.drawable.sign11));
        adapter.add(new SignItem(MainActivity.TITLE_SIGN_PISCES, R.drawable.sign12));
        setListAdapter(adapter);
    }

    /**
     * Requires the host to be MainActivity, or the cast fails. Example: tapping the fifth row
     * (position 4, LEO) calls selectSign(5). Positions outside 0..11 do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MainActivity ma = (MainActivity) getActivity();
        switch(position) {
            case 0:
                ma.selectSign(1);
                break;
            case 1:
                ma.selectSign(2);
                break;
            case 2:
                ma.selectSign(3);
                break;
            case 3:
                ma.selectSign(4);
                break;
            case 4:
                ma.selectSign(5);
                break;
            case 5:
                ma.selectSign(6);
                break;
            case 6:
                ma.selectSign(7);
                break;
            case 7:
                ma.selectSign(8);
                break;
            case 8:
                ma.selectSign(9);
                break;
            case 9:
                ma.selectSign(10);
                break;
            case 10:
                ma.selectSign(11);
                break;
            case 11:
                ma.selectSign(12);
                break;
            default:
        }
    }

    /**
     * One row: the sign label and the drawable resource id of its icon.
     */
    private class SignItem {
        public String sign;
        public int iconResource;
        
        public SignItem(String sign, int iconResource) {
            this.iconResource = iconResource;
            this.sign = sign;
        }
    }

    public class SignAdapter extends ArrayAdapter<SignItem> {

        public SignAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout, so
            // ArrayAdapter's default view creation is not used.
            super(context, 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and a new one is inflated only otherwise. Icon
            // and title are set on every call because a recycled row may still show another sign.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconResource);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).sign);
            return convertView;
        }
    }
}
