package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK SDK's SDK initialization result callback.
 */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
