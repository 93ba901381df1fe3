package com.renmeren.shoppings.util;

import android.text.TextWatcher;
import android.widget.EditText;

import com.renmeren.shoppings.widget.MaskEditUtil;

/**
 * The masks of the parking-payment forms ('#' is a digit), applied as typed by MaskEditUtil.
 */
public class Mask {

    public static final String CPF_MASK = "###.###.###-##";
    public static final String CREDIT_CARD_MASK = "#### #### #### ####";
    /** MM/YYYY */
    public static final String MATURITY_CREDIT_CARD = "##/####";

    public static TextWatcher insert(String mask, EditText editText) {
        return MaskEditUtil.mask(editText, mask);
    }
}
