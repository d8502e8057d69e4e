/*
 * Copies the app's SQLite database file dbcoleta into a dated .bkp file in the app folder on
 * external storage, and lets the user share that file through an app chooser. onCreate builds the
 * file name once from today's date. The generate button deletes any file with that name, shows a
 * progress dialog and starts run() on a new thread. run() copies the database through file
 * channels, then posts back to the UI thread to refresh the file label and report the outcome. The
 * send button and updateFileInfo rebuild the same path from backupFileName, so all three point at
 * the same file.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeraBackup extends Activity implements Runnable {

    Date backupDate;
    String dateStamp;
    /**
     * Set once in onCreate to APP_ plus the date stamp plus .bkp, and every path in this class
     * ends with it. A second backup on the same day therefore replaces the first, while a backup
     * on another day gets a new file.
     */
    String backupFileName = "";
    TextView fileInfo;
    Button btnGerar, btnSend;
    /**
     * Used as the only recipient of the send intent, but nothing in this class assigns it, so the
     * recipient array holds the empty string.
     */
    String email = "";
    private ProgressDialog progressDialog;


    /**
     * Shows the backup's name and last-modified time in red, or the not-generated text when no
     * file exists. It runs at startup and after every backup attempt, so the label follows the
     * file on disk. The else branch leaves the text colour as it was.
     */
    public void updateFileInfo() {

        String currentLanguage = Locale.getDefault().getLanguage();

        fileInfo = (TextView) findViewById(R.id.datafile);

        File myFile = new File(android.os.Environment.getExternalStorageDirectory() + "/" + CardUtils.appName + "/" + backupFileName);

        if (myFile.exists()) {
            Date lastDate = (new Date(myFile.lastModified()));
            SimpleDateFormat sdf;

            // Portuguese locales get day-first order; every other language gets year-first order.
            if (currentLanguage.equals("pt")) {
                sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }

            String data = sdf.format(lastDate);
            fileInfo.setText(myFile.getName() + "  - " + data);
            fileInfo.setTextColor(Color.RED);
        } else {
            fileInfo.setText(getResources().getString(R.string.naogerado));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gera_backup);

        String path = Environment.getExternalStorageDirectory().toString();
        // mkdir creates only the last folder level and returns false when the folder already
        // exists. The result is ignored, so an existing folder causes no problem.
        new File(path, CardUtils.appName).mkdir();

        backupDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        // The day-first string has no time of day, and the stamp is whatever
        // CardUtils.toSortableDate makes of it.
        dateStamp = CardUtils.toSortableDate(sdf.format(backupDate));
        backupFileName = "APP_" + dateStamp + ".bkp";

        btnGerar = (Button) findViewById(R.id.btn_gerar);
        btnGerar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                CardUtils.vibrateIfEnabled(GeraBackup.this);

                File myFile = new File(android.os.Environment.getExternalStorageDirectory() + "/" + CardUtils.appName + "/" + backupFileName);
                // Removing the old file first means a failed copy leaves no file rather than the
                // earlier backup. updateFileInfo then shows the not-generated text.
                if (myFile.exists()) {
                    myFile.delete();
                }

                // The last argument makes the dialog cancelable. run() always dismisses it in its
                // finally block, whether the copy succeeds or throws, and tells the outcome.
                progressDialog = ProgressDialog.show(GeraBackup.this, getResources().getString(R.string.gerandobackup), getResources().getString(R.string.aguarde), false, true);
                // The activity itself is the Runnable, so the copy runs off the UI thread, and
                // each click starts another thread on the same run().
                Thread thread = new Thread(GeraBackup.this);
                thread.start();

            }
        });

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                CardUtils.vibrateIfEnabled(GeraBackup.this);

                File myFile = new File(android.os.Environment.getExternalStorageDirectory() + "/" + CardUtils.appName + "/" + backupFileName);
                // The URI is built before the existence check, and the authority string must match
                // the FileProvider authority the app declares.
                Uri uriToBKP = FileProvider.getUriForFile(GeraBackup.this, "br.com.torlavex.cartaodevisita.fileprovider", myFile);

                if (myFile.exists()) {

                    String[] emails = {email};
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.vejaanexo));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, backupFileName);
                    emailIntent.setType("text/plain");
                    // The chooser lists apps that accept plain-text sends, and the backup travels
                    // as EXTRA_STREAM with its name as the subject.
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriToBKP);

                    try {
                        // Wrapping the intent in a chooser shows the app list every time. When no
                        // app can take it, the toast in the catch reports that.
                        Intent intent = Intent.createChooser(emailIntent, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(GeraBackup.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(GeraBackup.this, getResources().getString(R.string.naogerado), Toast.LENGTH_SHORT).show();
                }

            }
        });

        updateFileInfo();

    }

    /**
     * Worker-thread body. Only the view update and the outcome's message are posted back to the UI
     * thread.
     */
    public void run() {

        File backupDB = new File(android.os.Environment.getExternalStorageDirectory() + "/" + CardUtils.appName + "/" + backupFileName);
        try {


            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // When external storage is not writable the copy is skipped, but the completion dialog
            // below is still posted.
            if (sd.canWrite()) {

                // copia o banco de dados do aplicativo para o arquivo de backup
                String currentDBPath = "//data//" + CardUtils.packageName + "//databases//dbcoleta";
                // java.io.File collapses the doubled slashes, giving
                // data/data/<package>/databases/dbcoleta under the data directory.
                File currentDB = new File(data, currentDBPath);

                FileInputStream fis = new FileInputStream(currentDB);
                try (FileChannel src = fis.getChannel(); FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies src.size() bytes starting at position 0 of the destination. Both
                    // channels close when the try block ends.
                    dst.transferFrom(src, 0, src.size());
                }
            }

            // View and dialog work must happen on the UI thread, so the label refresh and the
            // completion alert are posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    updateFileInfo();

                    AlertDialog.Builder alert = new AlertDialog.Builder(GeraBackup.this);
                    alert.setTitle(getResources().getString(R.string.operacaoconcluida));
                    alert.setMessage(getResources().getString(R.string.enviardrive));
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                }
            });

        } catch (Exception e) {
            // A copy that failed part way leaves no partial backup to send.
            backupDB.delete();
            runOnUiThread(new Runnable() {
                public void run() {
                    updateFileInfo();
                    Toast.makeText(GeraBackup.this, getResources().getString(R.string.naogerado), Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            progressDialog.dismiss();
        }


    }

}
