package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.main.MenuButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds one badge string per menu button. warningNumber is kept at least as long as buttonList, so
 * an index valid for one is valid for the other.
 */
public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MenuButton> buttonList;
    protected ArrayList<String> warningNumber;

    public ButtonAdapter(Context context, ArrayList<MenuButton> buttonList) {

        this.buttonList = buttonList;

        warningNumber = new ArrayList<>();
        for (MenuButton ignored : buttonList) {
            warningNumber.add("");
        }

        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View minhaView = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_cell_layout, parent, false);
        return new ViewHolder(minhaView);
    }

    /**
     * Pads warningNumber first, because the caller may have added buttons to the shared list after
     * construction. Counts 1 to 999 show as they are, zero or less clears the badge, and counts
     * above 999 become thousands with one decimal, e.g. 1234 gives "1.2k" and 12500 gives "12.5k".
     * The decimal separator follows the default locale. index must be below the list size.
     */
    public void setWarning(int index, int number) {

        while (warningNumber.size() < buttonList.size()) {
            warningNumber.add("");
        }
        if (number > 999) {
            DecimalFormat df = new DecimalFormat("#0.0");

            String value = df.format(number / 1000.0) + "k";
            warningNumber.set(index, value);
        } else {
            warningNumber.set(index, number > 0 ? String.valueOf(number) : "");
        }
        notifyItemChanged(index);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
    }

    @Override
    public int getItemCount() {
        return buttonList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;
        public TextView warn;

        public ViewHolder(View view) {

            super(view);

            img = (ImageView) view.findViewById(R.id.img);
            warn = (TextView) view.findViewById(R.id.warning_button);

        }

    }

}
