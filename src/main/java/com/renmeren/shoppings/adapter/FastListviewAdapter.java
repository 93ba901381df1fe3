/*
 * Backs the alphabetical store list with fast-scroll sections. Each row is a list of strings. When
 * the first string is longer than one character, the row is a store with its name at 0 and
 * category at 1; otherwise it is a one-character section header. Tapping a store finds the store
 * with the same name, ignoring case, in the shared Constants.todasAsLojas list, and then either
 * opens StoreDetailActivity or hands the store back to the StoresFragment, depending on the
 * fragment's getEscolher value. The SectionIndexer methods map the 27 characters of sections to
 * row positions for the fast-scroll thumb.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.StoreDetailActivity;
import com.renmeren.shoppings.fragment.StoresFragment;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.util.Tools;

import java.util.List;

public class FastListviewAdapter extends ArrayAdapter<List<String>> implements SectionIndexer {

    private List<List<String>> itemList;
    private StoresFragment storesFragment;
    /**
     * Index 0 is "#", which numeric headers display, followed by a to z, giving 27 sections.
     */
    private static String sections = "#abcdefghijklmnopqrstuvwxyz";

    private Context context;

    public FastListviewAdapter(List<List<String>> itemList, Context context, StoresFragment strFrag) {
        // The superclass also receives the list, but counts and rows come from itemList through
        // the overrides below.
        super(context, android.R.layout.simple_list_item_1, itemList);
        this.itemList = itemList;
        this.storesFragment = strFrag;
        this.context = context;

    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public List<String> getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows with the same first string share an id.
        return itemList.get(position).get(0).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call, and convertView is not reused.
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The length decides the row kind: "a" or "7" is a header, while "Ab" is a store.
        if (itemList.get(position).get(0).length() > 1) {
            view = inflater.inflate(R.layout.store_item, null);

            TextView title = (TextView) view.findViewById(R.id.store_item_title);
            TextView subtitle = (TextView) view.findViewById(R.id.store_item_category);

            title.setTypeface(MyApp.klavika_regulartf);

            title.setText(itemList.get(position).get(0));
            subtitle.setText(itemList.get(position).get(1));

            // A getEscolher() value of 0 opens the detail screen. Any other value passes the
            // tapped store back to the fragment.
            if (storesFragment.getEscolher() == 0) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ConfigAccessibilityManager.getInstance(context).feedbackClickContext(v);

                        Intent intent = new Intent(context, StoreDetailActivity.class);
                        // The first case-insensitive name match wins. With no match, the activity
                        // starts with no "loja" extra.
                        for (int i = 0; i < Constants.todasAsLojas.size(); i++) {
                            if (Constants.todasAsLojas.get(i).getNome().equalsIgnoreCase(itemList.get(position).get(0))) {
                                intent.putExtra("loja", Constants.todasAsLojas.get(i));
                                break;
                            }
                        }

                        context.startActivity(intent);
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ConfigAccessibilityManager.getInstance(context).feedbackClickContext(v);

                        // With no match, the tap does nothing beyond the accessibility feedback.
                        for (int i = 0; i < Constants.todasAsLojas.size(); i++) {
                            if (Constants.todasAsLojas.get(i).getNome().equalsIgnoreCase(itemList.get(position).get(0))) {
                                storesFragment.selfDestruction(Constants.todasAsLojas.get(i));
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            view = inflater.inflate(R.layout.header_list, null);

            TextView title = (TextView) view.findViewById(R.id.comprarText);

            title.setTypeface(MyApp.klavika_regulartf);

            // Numeric headers show as "#", matching section 0. Letters are uppercased, so "c"
            // shows as "C".
            if (Tools.isNumeric(itemList.get(position).get(0))) {
                title.setText("#");
            } else {
                title.setText(itemList.get(position).get(0).toUpperCase());
            }
        }

        return view;
    }

    @Override
    public int getPositionForSection(int factor) {
        Log.d("ListView", "Get position for section");

        // Returns the first row whose lowercased first character equals the section character. For
        // example, factor 3 is 'c', which gives the first row starting with c or C. With no match
        // it returns 0, and factor must be between 0 and 26.
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).get(0).toLowerCase().charAt(0) == sections.charAt(factor))
                return i;
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int order) {
        Log.d("ListView", "Get section");

        // Returns 0 for every position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        Log.d("ListView", "Get sections");

        // Turns each character into its own string: "#", "a", and so on to "z".
        String[] sectionsArr = new String[sections.length()];

        for (int i = 0; i < sections.length(); i++) {
            sectionsArr[i] = "" + sections.charAt(i);
        }

        return sectionsArr;
    }

    public List<List<String>> getItemList() {
        return itemList;
    }

    /**
     * Replaces only the list that the overrides read. The superclass keeps the list given to the
     * constructor, and notifyDataSetChanged is not called here.
     */
    public void setItemList(List<List<String>> itemList) {
        this.itemList = itemList;
    }
}
