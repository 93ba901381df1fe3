/*
 * Backs an alphabetically indexed list of services, where each row is a list of strings. A first
 * entry of one character is a section header, while a longer one is a service name whose category
 * is the second entry. getView chooses the layout from that length. Service rows either open the
 * store detail screen or return the matching service to the hosting fragment, as decided by the
 * fragment's getEscolher. The SectionIndexer part matches '#' and 'a' to 'z' against each row's
 * first character for fast scrolling.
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
import com.renmeren.shoppings.fragment.ServiceFragment;
import com.renmeren.shoppings.util.Tools;

import java.util.List;

/**
 * Alphabetically indexed list of services, mixing letter headers and service rows.
 */
public class FastListviewServiceAdapter extends ArrayAdapter<List<String>> implements SectionIndexer{

    /** The sections. */
    private static String sections = "#abcdefghijklmnopqrstuvwxyz";


    /**
     * Rows read by the overridden accessors and by the section lookup. Every row's first string
     * must be non-empty, and service rows must carry a category at index 1.
     */
    private List<List<String>> itemList;

    /**
     * Fragment that supplies the click mode and receives selfDestruction with the chosen service.
     */
    private ServiceFragment serviceFragment;
    private Context context;


    /**
     * Instantiates a new adapter.
     *  @param list_item initial list
     * @param c      the context
     * @param serviceFragment the fragment hosting the list
     */
    public FastListviewServiceAdapter(List<List<String>> list_item, Context c,ServiceFragment serviceFragment) {
        // The superclass also gets the list, but the overrides below read only the field, which
        // setItemList can replace.
        super(c, android.R.layout.simple_list_item_1, list_item);

        this.itemList = list_item;
        this.serviceFragment = serviceFragment;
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
        // The id comes from the hash of the name alone, so rows with the same name share an id.
        return itemList.get(position).get(0).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // entries longer than one character are services, single characters are section headers
        if (itemList.get(position).get(0).length() > 1) {
            // Service rows reuse the store row layout and are inflated fresh on every call,
            // ignoring convertView.
            v = vi.inflate(R.layout.store_item, null);
            TextView name = (TextView) v.findViewById(R.id.store_item_title);
            TextView category = (TextView) v.findViewById(R.id.store_item_category);
            name.setTypeface(MyApp.klavika_regulartf);
            name.setText(itemList.get(position).get(0));
            category.setText(itemList.get(position).get(1));

            // Checked once per bind: 0 opens the detail screen, and any other value sends the
            // service back to the fragment.
            if(serviceFragment.getEscolher() == 0) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StoreDetailActivity.class);
                        // Searches the services list, not the stores list, for a case-insensitive
                        // name match and passes the first hit as 'loja'. With no hit, the detail
                        // screen opens without that extra.
                        for (int i = 0; i < Constants.todasDeServicos.size(); i++) {
                            if (Constants.todasDeServicos.get(i).getNome().equalsIgnoreCase(itemList.get(position).get(0))) {
                                intent.putExtra("loja", Constants.todasDeServicos.get(i));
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
                        // When no service matches, nothing happens on click.
                        for (int i=0;i<Constants.todasDeServicos.size();i++){
                            if(Constants.todasDeServicos.get(i).getNome().equalsIgnoreCase(itemList.get(position).get(0)) ){
                                serviceFragment.selfDestruction(Constants.todasDeServicos.get(i));
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            // Header row: numeric entries show '#', and letters show upper-cased.
            v = vi.inflate(R.layout.header_list, null);
            TextView header_letter = (TextView) v.findViewById(R.id.comprarText);
            header_letter.setTypeface(MyApp.klavika_regulartf);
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
        // Returns the index of the first row whose lower-cased first character equals the
        // section's character, or 0 when none does. For example, section 3 ('c') lands on the
        // first entry beginning with 'c' or 'C'. section must be in 0 to 26.
        for (int i = 0; i < getCount(); i++) {
            String item = itemList.get(i).get(0).toLowerCase();
            if (item.charAt(0) == sections.charAt(section)) {
                return i;
            }
        }

        return 0;

    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    public int getSectionForPosition(int position) {
        Log.d("ListView", "Get section");

        // The same section, 0, is reported for every position.
        return 0;
    }


    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    public Object[] getSections() {
        Log.d("ListView", "Get sections");
        // One label per character of the index string: 27 in all, '#' followed by 'a' to 'z'.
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
     * Only the field is replaced, and no change notification is sent from here.
     */
    public void setItemList(List<List<String>> itemList) {
        this.itemList = itemList;
    }
}
