/*
 * Backs an alphabetically indexed list of food stores in which each row is a list of strings: a
 * first entry of one character marks a section header, and a longer one marks a store whose
 * category is the second entry. getView picks the row layout from that length. It wires store rows
 * either to open a store detail screen or to hand the matching store back to the hosting fragment,
 * depending on the fragment's getEscolher value. The SectionIndexer methods give a fast-scroll
 * index over '#' and 'a' to 'z', matched against the first character of each row.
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
import com.renmeren.shoppings.fragment.FoodFragment;
import com.renmeren.shoppings.util.Tools;

import java.util.List;

/**
 * Alphabetically indexed list of food stores, mixing letter headers and store rows.
 */
public class FastListviewFoodAdapter extends ArrayAdapter<List<String>> implements SectionIndexer{

    /** The sections. */
    private static String sections = "#abcdefghijklmnopqrstuvwxyz";


    /**
     * Rows shown by this adapter. getCount, getItem, getItemId, getView and getPositionForSection
     * all read this field rather than the superclass storage, so each row needs a non-empty first
     * string, and store rows need a second string for the category.
     */
    private List<List<String>> itemList;

    /**
     * Hosting fragment, read on every bind for getEscolher and its Activity, and the receiver of
     * selfDestruction when a store is picked.
     */
    private FoodFragment storesFragment;
    private Context context;


    /**
     * Instantiates a new adapter.
     *  @param list_item initial list
     * @param c      the context
     * @param storesFragment the fragment hosting the list
     */
    public FastListviewFoodAdapter(List<List<String>> list_item, Context c,FoodFragment storesFragment) {
        // The same list also goes to the superclass, but only this class's overrides decide what
        // is shown, and setItemList replaces only the field.
        super(c, android.R.layout.simple_list_item_1, list_item);

        this.itemList = list_item;
        this.storesFragment = storesFragment;
        this.context = c;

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
        // The id is the hash of the whole row list, so two rows holding equal strings get the same
        // id.
        return itemList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // entries longer than one character are stores, single characters are section headers
        if (itemList.get(position).get(0).length() > 1) {
            // Store row. A new view is inflated on every call and convertView is never reused, so
            // each bind builds its row from scratch.
            v = vi.inflate(R.layout.store_item, null);
            TextView name = (TextView) v.findViewById(R.id.store_item_title);
            TextView category = (TextView) v.findViewById(R.id.store_item_category);
            final MyApp app = (MyApp) storesFragment.getActivity().getApplication();
            name.setTypeface(MyApp.klavika_regulartf);
            name.setText(itemList.get(position).get(0));
            category.setText(itemList.get(position).get(1));

            // Mode read at bind time: 0 opens the store's detail screen, and any other value
            // passes the store to the fragment. A row keeps the listener it got here until it is
            // bound again.
            if(storesFragment.getEscolher() == 0) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StoreDetailActivity.class);
                        // Takes the first store in the global list whose name equals the row text,
                        // ignoring case, and attaches it as the 'loja' extra. If none matches, the
                        // activity still starts, just without that extra.
                        for (int i = 0; i < Constants.todasAsLojas.size(); i++) {
                            if (Constants.todasAsLojas.get(i).getNome().equalsIgnoreCase(itemList.get(position).get(0))) {
                                intent.putExtra("loja", Constants.todasAsLojas.get(i));
                                break;
                            }
                        }
                        context.startActivity(intent);
                    }
                });
            }else{
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same case-insensitive lookup. When no store matches, the click does
                        // nothing.
                        for (int i=0;i<Constants.todasAsLojas.size();i++){
                            if(Constants.todasAsLojas.get(i).getNome().equalsIgnoreCase(itemList.get(position).get(0)) ){
                                storesFragment.selfDestruction(Constants.todasAsLojas.get(i));
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            // Header row: a numeric first entry such as '3' is shown as '#', and anything else is
            // upper-cased, so 'b' shows as 'B'.
            v = vi.inflate(R.layout.header_list, null);
            TextView header_letter = (TextView) v.findViewById(R.id.comprarText);
            MyApp app = (MyApp) storesFragment.getActivity().getApplication();
            header_letter.setTypeface(MyApp.klavika_regular);
            if (Tools.isNumeric(itemList.get(position).get(0))) {
                header_letter.setText("#");
            } else {
                header_letter.setText(itemList.get(position).get(0).toUpperCase());
            }
        }
        return v;
    }
    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    public int getPositionForSection(int section) {
        Log.d("ListView", "Get position for section");
        // Linear scan for the first row whose lower-cased first character equals the section's
        // character. For example, section 2 is 'b', so the first entry starting with 'b' or 'B'
        // wins. section must lie in 0 to 26 or charAt throws. A digit header such as '1' never
        // equals '#', so section 0 only finds entries that start with '#'.
        for (int i = 0; i < getCount(); i++) {
            String item = itemList.get(i).get(0).toLowerCase();
            if (item.charAt(0) == sections.charAt(section)) {
                return i;
            }
        }

        // No match jumps to the top of the list.
        return 0;

    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    public int getSectionForPosition(int position) {
        Log.d("ListView", "Get section");

        // Every position reports section 0.
        return 0;
    }


    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    public Object[] getSections() {
        Log.d("ListView", "Get sections");
        // Builds 27 one-character labels, '#' then 'a' to 'z', in the order the section indices
        // use.
        String[] lista_sections = new String[sections.length()];
        for (int i = 0; i < sections.length(); i++) {
            lista_sections[i] = sections.charAt(i) + "";
        }
        return lista_sections;
    }

    public List<List<String>> getItemList() {
        return itemList;
    }

    /**
     * Swaps only this field and does not call notifyDataSetChanged itself.
     */
    public void setItemList(List<List<String>> itemList) {
        this.itemList = itemList;
    }
}
