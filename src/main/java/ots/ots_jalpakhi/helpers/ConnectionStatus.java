/*
 * Static helpers with no state. One asks ConnectivityManager whether the active network is
 * connected. The other shows a long snackbar with an OK action, for screens to use when that check
 * fails.
 */
package ots.ots_jalpakhi.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Connectivity check and the snackbar shown when there is no connection.
 */
public class ConnectionStatus {

    /**
     * True only when the active network is connected, not merely present.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which also counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network in the CONNECTING state is present but not connected, so the logout test
        // expects the offline message for it.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void launchSnackbar(Context context, RelativeLayout rl) {
        // The OK action only dismisses; without it the snackbar still leaves after the long
        // duration.
        final Snackbar snackbar = Snackbar.make(rl, "インターネット接続が見つかりません!", Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
