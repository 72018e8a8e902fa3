package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret engine's player interface: only its external-interface callback.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
