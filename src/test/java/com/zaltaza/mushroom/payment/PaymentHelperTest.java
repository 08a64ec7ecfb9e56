/*
 * Checks that PaymentHelper's purchase callback reports a purchase whose signature does not verify
 * against the key it was given as a failure with the payment_not_verified text. It also checks
 * that a user-cancelled result reports a failure carrying the billing result's debug message. Both
 * go to the listener in the order they happened.
 */
package com.zaltaza.mushroom.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zaltaza.mushroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentHelperTest {

    @Test
    public void unverifiedOrCancelledPurchasesAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        // The listener records only the success flag and the message, so the order of events and
        // their text are what the test compares.
        PaymentHelper helper = new PaymentHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY", false,
                (event, success, message) -> events.add(success + " " + message));
        // The signature does not match the key handed to the helper, so an OK response with this
        // purchase must still fail verification.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"payment_turn_off_ads\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "c2lnbmF0dXJl");

        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // A cancelled result arrives with a null purchase list, which must not throw; its debug
        // message is passed through as the event text.
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED)
                .setDebugMessage("cancelled").build(), null);

        assertEquals(List.of("false " + activity.getString(R.string.payment_not_verified), "false cancelled"), events);
        helper.release();
    }
}
