package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK SDK's exit result callback.
 */
public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
