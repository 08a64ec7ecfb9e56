/*
 * Drives a Play Billing client for buying one in-app product at a time. The constructor registers
 * this object as the purchase listener and starts connecting at once; until setup succeeds,
 * payment() answers with mNotReadyMessage. payment() queries the product's details and launches
 * the purchase flow, whose outcome arrives later in onPurchasesUpdated. There each purchase's
 * signature is checked, it is acknowledged if needed, and the result is sent to the callback.
 * Every callback uses EVENT_PURCHASE as its event name.
 */
package com.zaltaza.mushroom.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

/**
 * Buys an in-app product through Google Play Billing. A purchase counts only when its signature
 * verifies against the app's public key.
 */
public class PaymentHelper implements PurchasesUpdatedListener {
    private static final String TAG = LogUtils.makeLogTag(PaymentHelper.class);
    /**
     * The only event name this class ever passes to the callback.
     */
    public static final String EVENT_PURCHASE = "purchase";
    /**
     * Google Play's static test product, bought instead of the real one by a debuggable build.
     */
    private static final String TEST_PRODUCT_ID = "android.test.purchased";

    private final Activity mActivity;
    /**
     * Base64 text of an X.509 RSA public key. It is decoded again on each verification, so a
     * malformed key makes every completed purchase report as not verified.
     */
    private final String mBase64EncodedPublicKey;
    private final boolean mEnableDebugLogging;
    private final PaymentEventCallback mCallback;
    private final BillingClient mBillingClient;
    /**
     * Volatile because the billing setup callback writes it and payment() reads it on the caller's
     * thread. It starts as the billing_not_ready text and becomes the library's debug message only
     * when setup fails.
     */
    private volatile String mNotReadyMessage;

    public interface PaymentEventCallback {
        void onEvent(String event, boolean success, String message);
    }

    public PaymentHelper(Activity activity, String base64EncodedPublicKey, boolean enableDebugLogging,
                         PaymentEventCallback callback) {
        mActivity = activity;
        mBase64EncodedPublicKey = base64EncodedPublicKey;
        mEnableDebugLogging = enableDebugLogging;
        mCallback = callback;
        mNotReadyMessage = activity.getString(R.string.billing_not_ready);
        // Because setListener(this) is used, every purchase result, including user cancellations,
        // comes to onPurchasesUpdated. enablePendingPurchases lets purchases arrive in a pending
        // state, which that method skips.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous. A payment() call made before setup finishes sees
        // isReady() false and fails with the default message.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                log("onBillingSetupFinished " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // On OK the message is left as it was.
                    mNotReadyMessage = billingResult.getDebugMessage();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Asks for the product's details and launches the billing flow. Errors reach the callback.
     */
    public void payment(String productId, boolean isDebug) {
        // Failure is reported synchronously on the caller's thread, before any billing request is
        // made.
        if (!mBillingClient.isReady()) {
            mCallback.onEvent(EVENT_PURCHASE, false, mNotReadyMessage);
            return;
        }
        // isDebug swaps the requested id for the test product. The list always has exactly one id.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(isDebug ? TEST_PRODUCT_ID : productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A non-OK code, a null list and an empty list all fail the same way. With an OK
                // code and an empty list, the debug message passed on may be empty.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    mCallback.onEvent(EVENT_PURCHASE, false, billingResult.getDebugMessage());
                    return;
                }
                // Only the first details entry is used, which for this one-id query is the
                // requested product.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                BillingResult launchResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
                // A successful launch sends nothing here; the purchase result comes later through
                // onPurchasesUpdated.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mCallback.onEvent(EVENT_PURCHASE, false, launchResult.getDebugMessage());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow arrives here with a non-OK code and is reported as one
        // failure, whatever the list holds.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            mCallback.onEvent(EVENT_PURCHASE, false, billingResult.getDebugMessage());
            return;
        }
        // Each purchase is handled on its own, so one update holding several purchases can fire
        // several callbacks.
        for (Purchase purchase : purchases) {
            // A purchase not yet in the PURCHASED state produces no callback at this point, only a
            // debug log.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                log("Purchase is pending " + purchase.getOrderId());
            } else if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                mCallback.onEvent(EVENT_PURCHASE, false, mActivity.getString(R.string.payment_not_verified));
            } else if (purchase.isAcknowledged()) {
                mCallback.onEvent(EVENT_PURCHASE, true, "");
            } else {
                // An unacknowledged purchase counts as success only when the acknowledgement, sent
                // with its token, returns OK. That callback arrives asynchronously.
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        mCallback.onEvent(EVENT_PURCHASE,
                                result.getResponseCode() == BillingClient.BillingResponseCode.OK,
                                result.getDebugMessage());
                    }
                });
            }
        }
    }

    /**
     * The Billing Library hands its results to onPurchasesUpdated, so no activity result is used.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleActivityResult: results come to onPurchasesUpdated, " + requestCode + " not used");
        // Always false. No request code is consumed here.
        return false;
    }

    public void release() {
        // Closes the billing connection. Later payment() calls are then expected to find the
        // client not ready.
        mBillingClient.endConnection();
    }

    /**
     * SHA1withRSA over the purchase's original JSON, against the app's base64 X.509 public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // Any failure throws and is caught below, giving false: bad base64 in the key or
            // signature, a key that is not X.509 RSA, or null data.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64EncodedPublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // True only when the decoded signature matches the UTF-8 bytes of the original JSON
            // under this key.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Purchase signature is not verified", e);
            return false;
        }
    }

    private void log(String message) {
        // Only debug messages are gated by the flag; signature errors are logged with LOGE either
        // way.
        if (mEnableDebugLogging) {
            LogUtils.LOGD(TAG, message);
        }
    }
}
