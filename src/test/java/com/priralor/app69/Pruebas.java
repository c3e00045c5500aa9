package com.priralor.app69;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.Parse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs in Robolectric against the stand-in server, which starts once
 * per JVM and takes its seed data back before each test. Also the shared steps: the session
 * preferences and waiting for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Pruebas {

    /** What was thrown on a thread of the app and not caught: on a phone, each would close the app. */
    static final List<Throwable> caidas = Collections.synchronizedList(new ArrayList<Throwable>());

    /** The user has accepted the permissions that the intro and MainActivity ask for. */
    @Before
    public void iniciarServidor() throws Exception {
        caidas.clear();
        Thread.setDefaultUncaughtExceptionHandler((hilo, error) -> caidas.add(error));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Servidor.iniciar();
    }

    /** Each test gets a new Application, whose onCreate initializes Parse again. */
    @After
    public void detenerParse() throws Exception {
        Field cola = Parse.class.getDeclaredField("eventuallyQueue");
        cola.setAccessible(true);
        cola.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        assertEquals("sin caídas", Collections.emptyList(), new ArrayList<>(caidas));
    }

    public static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);
    }

    /** A later start with the seeded user's session stored, as LoginActivity leaves it. */
    public static void conSesion() {
        preferencias().edit().putBoolean("inicio_primera_vez", true).putBoolean("inicio_sesion", true)
                .putString("usuario", "laura").putString("avatar", "http://203.0.113.10/app69/img/avatar.png").commit();
    }

    /** Runs the main looper until the condition holds: the app's answers come from OkHttp threads. */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        long limite = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < limite) {
            ShadowLooper.idleMainLooper();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("la condición no se cumplió a tiempo");
    }

    /**
     * A step taken while a host (every host when null) can't be reached: until the condition holds,
     * its requests go to a closed port on loopback.
     */
    public static void sinServidor(String host, Runnable paso, Callable<Boolean> hasta) throws Exception {
        desviar(host, new InetSocketAddress("127.0.0.1", 1), paso, hasta);
    }

    /** A step taken while a host (every host when null) answers each request with a server's error page. */
    public static void conPaginaDeError(String host, Runnable paso, Callable<Boolean> hasta) throws Exception {
        HttpServer error = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        error.createContext("/", intercambio -> {
            byte[] pagina = "<html><body><h1>500 Internal Server Error</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(500, pagina.length);
            intercambio.getResponseBody().write(pagina);
            intercambio.close();
        });
        error.start();
        try {
            desviar(host, error.getAddress(), paso, hasta);
        } finally {
            error.stop(0);
        }
    }

    private static void desviar(String host, InetSocketAddress destino, Runnable paso, Callable<Boolean> hasta) throws Exception {
        ProxySelector antes = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return host == null || host.equals(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, destino))
                        : antes.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress direccion, IOException e) {
            }
        });
        try {
            paso.run();
            esperar(hasta);
        } finally {
            ProxySelector.setDefault(antes);
        }
    }

    /** A step whose answer comes only after its screen has closed: the stand-in holds every answer until then. */
    public static void respuestaTrasCerrar(ActivityController<?> pantalla, Runnable paso) throws Exception {
        synchronized (Servidor.class) {
            paso.run();
            pantalla.pause().stop().destroy();
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    /** The next activity that the app asked to start and the test has not yet taken, or null. */
    public static Intent siguiente() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** All the text that a view tree shows, for the start example and the tests. */
    public static String textos(View vista) {
        StringBuilder texto = new StringBuilder();
        if (vista.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            texto.append(((TextView) vista).getText()).append('\n');
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                texto.append(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return texto.toString();
    }

    public static String textos(Activity activity) {
        return textos(activity.getWindow().getDecorView());
    }
}
