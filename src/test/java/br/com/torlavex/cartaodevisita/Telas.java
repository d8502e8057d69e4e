package br.com.torlavex.cartaodevisita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: drives the screens the way the app joins them, from the launcher activity on. */
class Telas {

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity the manifest names, lets the splash run, and opens its next screen. */
    static ActivityController<ListaCatalogo> iniciar() {
        // FileProvider keeps its roots in a static cache, which outlives a test's external storage
        // folder here (on a device that folder never moves).
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<? extends Activity> splash = abrir(launcher);
        esperar(1500);
        ActivityController<ListaCatalogo> lista = seguir(splash.get());
        shadowOf(lista.get()).clearNextStartedActivities(); // the permission request
        return lista;
    }

    /** Starts the app and opens the screen behind a button of the first catalog row. */
    static <T extends Activity> ActivityController<T> abrirDaLinha(int botao) {
        ListaCatalogo lista = iniciar().get();
        clicar(linha(lista, 0), botao);
        return seguir(lista);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> abrir(Intent intent) {
        try {
            Class<T> tela = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(tela, intent).setup();
            esperar(0);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one just started. */
    static <T extends Activity> ActivityController<T> seguir(Activity de) {
        Intent next = shadowOf(de).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started from " + de);
        return abrir(next);
    }

    /** Returns to a screen after the one above it closed: its onStart runs again. */
    static void voltar(ActivityController<?> c) {
        c.pause().stop().restart().resume();
        esperar(0);
    }

    static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the background work behind the progress dialog on top to end. */
    static void aguardarProgresso() throws InterruptedException {
        android.app.Dialog progresso = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.ProgressDialog) progresso = d;
        for (int i = 0; i < 600 && progresso.isShowing(); i++) {
            Thread.sleep(50);
            esperar(0);
        }
        esperar(0);
    }

    /**
     * Lets Environment.getDataDirectory() (ANDROID_DATA, set by the build) reach this test's data
     * folder as data/br.com.torlavex.cartaodevisita, where Android keeps the app's data.
     */
    static void ligarDados() throws java.io.IOException {
        java.nio.file.Path link = android.os.Environment.getDataDirectory().toPath().resolve("data/" + app().getPackageName());
        java.nio.file.Files.createDirectories(link.getParent());
        java.nio.file.Files.deleteIfExists(link);
        java.nio.file.Files.createSymbolicLink(link, app().getDataDir().toPath());
    }

    static View linha(Activity a, int i) {
        return ((TableLayout) a.findViewById(R.id.tabela_itens)).getChildAt(i);
    }

    static int linhas(Activity a) {
        return ((TableLayout) a.findViewById(R.id.tabela_itens)).getChildCount();
    }

    static void clicar(View parent, int id) {
        parent.findViewById(id).performClick();
        esperar(0);
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the dialog on top. */
    static void responder(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        esperar(0);
    }

    static String mensagem() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Every text a person would read on the screen, in order. */
    static List<String> textos(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textos(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static long inserir(String tabela, Object... colunasValores) {
        android.content.ContentValues v = new android.content.ContentValues();
        for (int i = 0; i < colunasValores.length; i += 2) {
            Object o = colunasValores[i + 1];
            if (o instanceof byte[]) v.put((String) colunasValores[i], (byte[]) o);
            else v.put((String) colunasValores[i], String.valueOf(o));
        }
        DatabaseHelper h = new DatabaseHelper(app());
        SQLiteDatabase db = h.getWritableDatabase();
        long id = db.insert(tabela, null, v);
        h.close();
        return id;
    }

    static void executar(String sql) {
        DatabaseHelper h = new DatabaseHelper(app());
        h.getWritableDatabase().execSQL(sql);
        h.close();
    }

    /** The first column of each row a query gives, as text. */
    static List<String> consultar(String sql, String... args) {
        DatabaseHelper h = new DatabaseHelper(app());
        Cursor c = h.getWritableDatabase().rawQuery(sql, args);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        h.close();
        return out;
    }
}
