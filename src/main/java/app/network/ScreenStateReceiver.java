/*
 * Turns screen broadcasts into the owning ScreenStateMonitor's user-present flag: USER_PRESENT
 * sets it true, SCREEN_OFF sets it false, and any other action returns without touching the
 * monitor.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    final ScreenStateMonitor owner;

    ScreenStateReceiver(ScreenStateMonitor screenStateMonitor, PresenceWatcher presenceWatcher) {
        this.owner = screenStateMonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ScreenStateMonitor screenStateMonitor;
        // Defaults to true so only the SCREEN_OFF branch has to change it.
        boolean z = true;
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            screenStateMonitor = this.owner;
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            screenStateMonitor = this.owner;
            z = false;
        } else {
            return;
        }
        ScreenStateMonitor.setUserPresent(screenStateMonitor, z);
    }
}
