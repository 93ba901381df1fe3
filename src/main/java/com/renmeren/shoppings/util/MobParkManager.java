/*
 * Groups the single-method callback interfaces that receive the results of the remote service
 * calls. Each success interface gets either raw strings or a parsed model object, and onFailure
 * gets one message string.
 */
package com.renmeren.shoppings.util;

import com.renmeren.shoppings.models.mobpark.ListFlagObject;
import com.renmeren.shoppings.models.mobpark.PayPaymentObject;
import com.renmeren.shoppings.models.mobpark.TicketContent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MobParkManager {
    interface IGetTokenSuccess {
        void tokenSuccess(String token, boolean accessToken, String tokenType);
    }

    interface IGetAuthUser {
        void AuthUserSuccess(String container, String response);
    }

    interface IGetRegisterUser {
        void registerUserSuccess(String container, String response);
    }

    interface IGetRenewToken {
        void getRenewToken(String container, String response);
    }

    interface IGetFlagList {
        void getFlagList(ListFlagObject list);
    }

    interface IGetSaveCreditCard {
        void getSaveCreditCard(String response);
    }

    interface IGetRecoverPass {
        void getRecoverPass(String response);
    }

    interface IGetCheckTicket {
        void getCheckTicket(TicketContent response);
    }

    /**
     * The card data arrives as three separate lists rather than as one list of records.
     */
    interface IGetRecoverCards {
        void getRecoverCards(List<String> masks, List<String> flags, List<String> hashes);
    }

    interface IGetRemoveCard {
        void getRemoveCard(String container);
    }

    /**
     * A LinkedHashMap is declared so that the date keys keep their insertion order, each mapped to
     * a list of field-name-to-value maps.
     */
    interface IGetHistoryPayment {
        void getHistoryPayment(LinkedHashMap<String, List<Map<String, String>>> datesArray);
    }

    interface IGetPaymentResult {
        void getPaymentResult(PayPaymentObject response);
    }

    interface IGetSendVoucher {
        void getsendVoucher(String s);
    }

    interface onFailure {
        void getFailureData(String s);
    }
}
