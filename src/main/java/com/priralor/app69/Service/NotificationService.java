/*
 * Runs a countdown to the user's arrival as a foreground notification. A start with action
 * "Empezar servicio" takes the minute count from the "tiempo" extra. The worker thread then
 * updates a progress bar and title once a minute, with "Cancelar" and "Llegué" buttons that open
 * MainActivity. Later start commands set the volatile cancelado or aceptado flags, which the loop
 * checks each minute to stop early. If the count runs out, MainActivity is started with action
 * TIEMPO_ACABADO. Destroying the service sends a local "Terminar servicio" broadcast.
 */
package com.priralor.app69.Service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.priralor.app69.MainActivity;
import com.priralor.app69.R;

public class NotificationService extends IntentService {
    private NotificationCompat.Builder notification;
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = NotificationService.class.getSimpleName();
    private int tiempoEntero;
    /**
     * Written on the main thread by onStartCommand and read by the worker thread's loop; volatile
     * makes the write visible there.
     */
    private volatile boolean cancelado;
    private boolean tiempo_agotado;
    private volatile boolean aceptado;
    /**
     * True only until the first onStartCommand finishes, so the command that starts the service
     * never counts as a cancel or an accept.
     */
    private boolean inicio_service;

    public NotificationService() {
        super("ProgressIntentService");
    }

    @Override
    public void onCreate() {
        inicio_service = true;
        super.onCreate();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued for onHandleIntent, so tiempoEntero
        // is set before the loop reads it. A non-numeric value throws NumberFormatException.
        if(intent.getStringExtra("tiempo") !=null) {
            String tiempoString = intent.getStringExtra("tiempo");
            tiempoEntero = Integer.parseInt(tiempoString);

        }

        // Both extras default to true when absent, so any later command without ELIMINAR set to
        // false counts as a cancel. Reaching the accept branch needs ELIMINAR explicitly false.
        if(intent.getBooleanExtra("ELIMINAR",true)){
            if (!inicio_service) {
                NotificationService.this.stopForeground(true);
                cancelado = true;
            }

        }else if(intent.getBooleanExtra("ACEPTAR",true)) {
            if (!inicio_service) {
                NotificationService.this.stopForeground(true);
                aceptado =true;
            }

        }



        inicio_service = false;




        // The superclass queues the intent for onHandleIntent on the single worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("Empezar servicio".equals(action)) {
                handleActionRun();
            }
        }


    }

    private void handleActionRun() {
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        Intent localIntent = new Intent("Terminar servicio");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        super.onDestroy();
    }



    private void showForegroundNotification() {
        Intent eliminarNotificacionIntent = new Intent(getApplicationContext(), MainActivity.class);
        eliminarNotificacionIntent.setAction("ELIMINAR");
        eliminarNotificacionIntent.putExtra("eliminar","SI");

        // All three pending intents share request code 1 but differ by action, so they stay
        // distinct. FLAG_CANCEL_CURRENT replaces an earlier one with the same action.
        PendingIntent eliminarPushPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                1, eliminarNotificacionIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Intent cancelIntent = new Intent(getApplicationContext(), MainActivity.class);
        cancelIntent.setAction("CANCELAR");
        cancelIntent.putExtra("cancelado","SI");

        PendingIntent cancelPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                1, cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Intent aceptIntent = new Intent(getApplicationContext(), MainActivity.class);
        aceptIntent.setAction("ACEPTAR");
        aceptIntent.putExtra("aceptado","SI");

        PendingIntent aceptPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                1, aceptIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.logo)
                    .setContentIntent(cancelPendingIntent)
                    .setProgress(tiempoEntero,0,false)
                    .addAction(R.drawable.abc_spinner_mtrl_am_alpha, "Cancelar", cancelPendingIntent)
                    .addAction(R.drawable.abc_ic_commit_search_api_mtrl_alpha, "Llegué", aceptPendingIntent);

            // Run the temporary loop to update progress.
            try {
                // Counts down one step per minute. For example, with tiempoEntero 30, i=30 shows
                // progress 0/30 and i=1 shows 29/30. A count of zero or less skips the loop and
                // goes straight to the time-up branch.
                for (int i = tiempoEntero; i >= 1; i--) {

                    // The flags are checked once per pass, so a cancel or accept takes effect up
                    // to a minute later, once the current sleep ends.
                    if(cancelado || aceptado) {
                        Thread.interrupted();
                        NotificationService.this.stopForeground(true);
                        break;

                    }

                    Log.d(TAG, i + "");
                    notification.setProgress(tiempoEntero,tiempoEntero-i,false);
                    if(i!=1){
                        notification.setContentTitle(i + " minutos para llegar");
                        notification.setContentText("¡Te estamos esperando!");
                        notification.setDeleteIntent(eliminarPushPendingIntent);
                       
                    }else {
                        notification.setContentTitle(i + " minuto para llegar");
                        notification.setContentText("¡Te estamos esperando!");
                        notification.setDeleteIntent(eliminarPushPendingIntent);
                        
                    }
                    // Vibrates at high priority on the first minute and at 20, 10, 5 and 1 minutes
                    // left. All other updates are minimum priority and silent.
                    if(i==tiempoEntero || i==20 ||i==10 ||i==5 ||i==1) {
                        notification.setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                    }else {
                        notification.setPriority(NotificationCompat.PRIORITY_MIN).setDefaults(0);
                    }

                    // Reposting with the same NOTIFICATION_ID updates the existing notification
                    // instead of adding a new one.
                    startForeground(NOTIFICATION_ID, notification.build());

                    Thread.sleep(60000); // sleep 1 min
                }
                if(cancelado || aceptado) {
                    //No hacer nada
                }else {
                    tiempo_agotado = true;
                    if(tiempo_agotado) {
                        Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                        intent1.setAction("TIEMPO_ACABADO");
                        intent1.putExtra("tiempo_acabado","SI");
                        // NEW_TASK is required to start an activity from a service context.
                        // CLEAR_TOP closes any activities above an existing MainActivity in its
                        // task.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        NotificationService.this.stopForeground(true);

                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        }

    }
}
