/*
 * Starts MainActivity with the "tiempo_acabado" extra set to "SI" when a received broadcast
 * carries that same value. The extra must be present, since compareTo on a null string throws
 * NullPointerException.
 */
package com.priralor.app69.Service;

import android.content.Context;
import android.content.Intent;

import com.priralor.app69.MainActivity;

public class BroadcastReceiver extends android.content.BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getStringExtra("tiempo_acabado").compareTo("SI")==0) {
            Intent intent1 = new Intent(context, MainActivity.class);
            intent1.putExtra("tiempo_acabado", "SI");
            // Needed because the receiver's context is not an Activity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
