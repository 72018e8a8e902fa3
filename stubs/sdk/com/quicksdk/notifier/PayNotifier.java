package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK SDK's payment result callback.
 */
public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String extrasParams);
}
