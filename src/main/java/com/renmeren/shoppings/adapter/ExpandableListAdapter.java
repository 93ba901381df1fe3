/*
 * Shows parking payment history as an expandable list. Each group is a key of the given map, and
 * each child is one payment record stored as a map of named string fields. The constructor copies
 * the map's keys, in the LinkedHashMap's insertion order, into listMonths, and every group lookup
 * goes through that list back into the map. getChildView fills a payment card and wires two
 * actions: a dialog opened from the info label, and an email request for the receipt, which
 * sendVoucher builds and encrypts before reporting the outcome as a toast or an alert. Keys added
 * to the map after construction do not become groups.
 */
package com.renmeren.shoppings.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    /**
     * Maps each group key to that group's payment records. It is read by reference, so changed
     * records show on the next bind, but new keys do not.
     */
    private LinkedHashMap<String, List<Map<String, String>>> hashMap;
    /**
     * Overwritten by getChildrenCount with the records of whichever group it was last asked about.
     */
    List<Map<String, String>> values = new ArrayList<Map<String, String>>();
    /**
     * Rebuilt on every getChildView call from the group being drawn.
     */
    List<Map<String, String>> childValues;
    /**
     * Sets the group order: index i here is group position i.
     */
    List<String> listMonths = new ArrayList<String>();
    private ArrayList<String> header;
    private HashMap<String, List<String>> child;
    private RecyclerView recyclerView;

    public ExpandableListAdapter(
            Context context,
            LinkedHashMap<String, List<Map<String, String>>> hashMap) {
        this._context = context;
        this.hashMap = hashMap;
        // The explicit index follows keySet iteration order, so group 0 is the first key inserted
        // into the map.
        int i = 0;
        for (String key : hashMap.keySet()) {
            listMonths.add(i, key);
            i++;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        return values.size();

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        View view = convertView;
        // Inflates only when no recycled view is offered. Otherwise every field below is
        // overwritten, so the previous record does not show through.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(
                    R.layout.mobpark_historic_payments,
                    parent, false);
        }

        // Reassigned on each child bind, so it refers to the most recently drawn child's
        // RecyclerView.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        TextView tvCodigo = (TextView) view.findViewById(R.id.txt_info);
        TextView tvData = (TextView) view.findViewById(R.id.text_date);
        TextView tvValor = (TextView) view.findViewById(R.id.txt_value);
        TextView tvTicket = (TextView) view.findViewById(R.id.txt_numbercard);
        TextView txtDateTimeEntry = (TextView) view.findViewById(R.id.txt_dateTimeEntry);
        TextView txtDateTimeLimit = (TextView) view.findViewById(R.id.txt_dateTimeLimit);
        TextView txtHourPayment = (TextView) view.findViewById(R.id.txt_hourPayment);
        TextView txtInputMachine = (TextView) view.findViewById(R.id.txt_inputMachine);
        TextView txtSerialRps = (TextView) view.findViewById(R.id.txt_serialRps);


        // Below API 21 this code adds no icons to the date and info labels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable calendarIcon = _context.getResources().getDrawable(R.drawable.ic_calendar_white);
            tvData.setCompoundDrawablesWithIntrinsicBounds(calendarIcon, null, null,
                    null);
            Drawable infoIcon = _context.getResources().getDrawable(R.drawable.ic_info_gray);
            tvCodigo.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    infoIcon, null);

        }

        // Copies the group's records in order. childPosition indexes this copy, so it must be
        // below the group's record count.
        childValues = new ArrayList<>();
        for (Map<String, String> string : hashMap.get(listMonths.get(groupPosition))) {
            Log.d("LISTA DE FILHOS", string.toString());
            childValues.add(string);
        }

        final Map<String, String> child = childValues.get(childPosition);

        String strTime = child.get("dateTimeEntry");
        // Keeps the last 8 characters, which is the time part of a timestamp ending in hh:mm:ss;
        // for example, "... 14:30:00" gives "14:30:00". A value shorter than 8 characters throws
        // StringIndexOutOfBoundsException, and a missing key gives null and throws
        // NullPointerException.
        String str = strTime.substring(strTime.length() - 8);

        String strDate = child.get("payDate");
        String strAux = strDate.substring(strDate.length() - 8);

        // The first 10 characters are shown as the date and the last 8 as the payment time, so
        // payDate needs at least 10 characters.
        tvData.setText(strDate.substring(0, 10));
        tvValor.setText(child.get("payedValue"));
        tvTicket.setText(child.get("ticketID"));
        txtDateTimeEntry.setText(str);
        txtDateTimeLimit.setText(child.get("stay"));
        txtHourPayment.setText(strAux);
        txtInputMachine.setText(child.get("inputMachine"));
        txtSerialRps.setText(child.get("serialRps"));
        // final so that the email click handler sends this record's readID.
        final String readID = child.get("readID");

        TextView rps_send_mail = (TextView) view.findViewById(R.id.rps_send_mail);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable mailIcon = _context.getResources().getDrawable(R.drawable.ic_mail_outline_blue);
            rps_send_mail.setCompoundDrawablesWithIntrinsicBounds(mailIcon, null, null,
                    null);
        }

        // The whole label is underlined so that it reads as a link.
        SpannableString spannableString = new SpannableString("Enviar RPS por E-mail");
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        rps_send_mail.setText(spannableString);
        rps_send_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(_context).feedbackClickContext(v);
                sendVoucher(readID);
            }
        });

        tvCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfigAccessibilityManager.getInstance(_context).feedbackClickContext(v);
                // A new dialog is built on each tap, and its confirm button only closes it.
                final Dialog dialog = new Dialog(_context);
                dialog.setContentView(R.layout.mobpark_history_dialog_rps);

                // A transparent window background lets the layout's own background show.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                (dialog.findViewById(R.id.bt_confirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfigAccessibilityManager.getInstance(_context).feedbackClickContext(v);
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        });

        return view;

    }

    /**
     * Builds "userToken=…&appKey=…&readID=…" and encrypts it with ManagerRSA using the public key
     * that ManagerRSA.getKeyPublic returns. It then sends the result with an authorization string
     * made of the stored token type, a space and the token, for example "Bearer abc". Missing
     * preference entries read as empty strings, so with nothing stored the prefix is a single
     * space.
     */
    private void sendVoucher(String readID) {
        SharedPreferences preferences = _context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        String encrypt = "";
        String token = preferences.getString("token", "");
        String type_token = preferences.getString("token_type", "");
        String userToken = preferences.getString("userToken", "");

        String bearer = type_token + " " + token;

        String dataComplete = "userToken=" + userToken + "&appKey=" + _context.getString(R.string.appKey) + "&readID=" + readID;
        Log.d("EXPANDABLE", "DATA ENCRYPT readID=" + readID);
        // If encryption throws any of the listed exceptions, the stack trace is printed and
        // encrypt keeps its empty value. The request below is still sent with that value.
        try {
            encrypt = ManagerRSA.encryptData(dataComplete, ManagerRSA.getKeyPublic(_context));
            Log.d("EXPANDABLE", "DATA ENCRYPTED " + encrypt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // On success the server message shows as a long toast. On failure the data is passed to
        // errorAlert.
        MobPark.getInstance(_context).sendVoucher(bearer, encrypt, new MobParkManager.IGetSendVoucher() {
            @Override
            public void getsendVoucher(String message) {
                Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String data) {
                errorAlert(data);
            }
        });
    }

    /**
     * Shows the message in a dialog whose only button is a neutral OK that closes it.
     */
    public void errorAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
        alertDialog.setTitle("MobPark History Payment");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    @Override
    public int getChildrenCount(int groupPosition) {

        // As a side effect, also stores the looked-up list in values.
        values = hashMap.get(listMonths.get(groupPosition));
        Log.d("Objeto", values.toString());
        return values.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listMonths.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listMonths.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        // getGroup returns the key for this position from listMonths.
        String month = (String) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.mobpark_history_listgroup,
                    parent, false);
        }

        TextView tvMonth = (TextView) view.findViewById(R.id.header);

        // The calendar icon on the left and the expand arrow on the right are both added only on
        // API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tvMonth.setCompoundDrawablesWithIntrinsicBounds(_context.getResources()
                    .getDrawable(R.drawable.ic_date_range_blue), null, _context.getResources()
                    .getDrawable(R.drawable.ic_expand_more), null);

        }

        tvMonth.setText(month);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // false because the ids are plain positions, which do not stay with a record if the map
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true so that child rows can take clicks and selection.
        return true;
    }

}
