/*
 * Shows one page of stored catalogs from table catalogos, newest _id first, as table rows that
 * carry the card image and buttons to delete, edit, generate, and open the product and mode lists
 * for that catalog. loadCatalogs rebuilds the whole table from the database. It runs from
 * onCreate, from onStart and after either answer in the delete dialog, so the list is fresh when
 * the user returns from another screen. Each per-row listener factory captures that row's _id and
 * hands it on as the "idcat" extra. dbHelper and database are shared fields, but every use opens a
 * new helper and closes it before returning, so no connection stays open between calls. onCreate
 * also requests camera and storage permissions, and onRequestPermissionsResult reports the
 * outcome.
 */
package br.com.torlavex.cartaodevisita;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

public class ListaCatalogo extends Activity {

    /**
     * Reassigned on every database use and closed at the end of that use, so these hold a closed
     * connection between calls.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;


    /**
     * offset and pageSize form the LIMIT clause in loadCatalogs; with offset 0 and pageSize 10
     * only the ten catalogs with the highest _id are listed, and this class never changes either
     * value.
     */
    int spare1 = 0,
            spare2 = 0,
            spare3 = 0,
            offset = 0,
            spare4 = 0,
            pageSize = 10;

    /**
     * Builds the delete listener for one row; the listener asks for confirmation, and only the
     * positive answer removes data.
     */
    View.OnClickListener btnDeletar(final int idcat) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                AlertDialog.Builder alert = new AlertDialog.Builder(ListaCatalogo.this);
                alert.setTitle(getResources().getString(R.string.mensagem));
                alert.setMessage(getResources().getString(R.string.confirmaexclusao));
                alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper = new DatabaseHelper(ListaCatalogo.this);
                        database = dbHelper.getWritableDatabase();

                        // The catalog row and its imgcat rows are deleted through the same open
                        // connection before it is closed; the where clauses are built from the int
                        // id, so they contain only digits.
                        database.delete("catalogos", "_id = "+idcat, null);

                        database.delete("imgcat", "idcat = "+idcat,null);
                        database.close();

                        dbHelper.close();
                        // Rebuilding the table drops the deleted row; the negative answer at 66
                        // also rebuilds, which redraws the same rows.
                        loadCatalogs("");
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadCatalogs("");
                    }
                });
                alert.show();
            }
        };
    }
    /**
     * Clears the table, reads one page of catalogs and inflates one row per record, wiring each
     * button to a listener bound to that record's _id.
     */
    public void loadCatalogs(String search){
        String query = "";
        // SQLite's LIMIT a,b skips a rows and takes b; for example offset 10 with pageSize 10
        // would yield the 11th to 20th catalogs in descending _id order.
        query = "select * from catalogos order by _id desc limit "+offset+","+pageSize;

        TableLayout tableMain = (TableLayout) findViewById(R.id.tabela_itens);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps rows from piling up, because this method runs again on every
        // onStart and after every delete dialog.
        if (tableMain.getChildCount() > 0) {
            tableMain.removeAllViews();
        }
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery(query, null);
        // An empty result leaves the table empty, and the cursor is still closed below.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // Each text column may be NULL, so every field starts as an empty string and
                    // is overwritten only when the column holds a value.
                    String nomeEmpresa = "",
                            nomeContato = "",
                            profissao = "",
                            fone1 = "",
                            email = "",
                            endereco = "";

                    int idcat = c.getInt(c.getColumnIndex("_id"));

                    if(!c.isNull(c.getColumnIndex("empresa"))){
                        nomeEmpresa = c.getString(c.getColumnIndex("empresa"));
                    }
                    if(!c.isNull(c.getColumnIndex("nome"))){
                        nomeContato = c.getString(c.getColumnIndex("nome"));
                    }
                    if(!c.isNull(c.getColumnIndex("profissao"))){
                        profissao = c.getString(c.getColumnIndex("profissao"));
                    }
                    if(!c.isNull(c.getColumnIndex("fone1"))){
                        fone1 = c.getString(c.getColumnIndex("fone1"));
                    }
                    if(!c.isNull(c.getColumnIndex("email"))){
                        email = c.getString(c.getColumnIndex("email"));
                    }
                    if(!c.isNull(c.getColumnIndex("endereco"))){
                        endereco = c.getString(c.getColumnIndex("endereco"));
                    }

                    // Inflated against tableMain with attachToRoot false so the row takes the
                    // table's layout params; it is attached explicitly by addView at 148.
                    TableRow rowMain = (TableRow) inflater.inflate(R.layout.linha_lista_catalogo, tableMain, false);

                    ImageView fotoCartao = (ImageView) rowMain.findViewById(R.id.imageFoto);
                    // The card image is fetched per row by catalog id, and tapping it opens that
                    // catalog's gallery.
                    Bitmap fotoBits = CardUtils.loadCardImage(this, idcat);
                    fotoCartao.setImageBitmap(fotoBits);
                    fotoCartao.setOnClickListener(btnGaleria(idcat));

                    TextView txtNomeEmpresa = (TextView) rowMain.findViewById(R.id.txt_empresa);
                    txtNomeEmpresa.setText(nomeEmpresa);
                    TextView txtNomeContato = (TextView) rowMain.findViewById(R.id.txt_nome);
                    txtNomeContato.setText(nomeContato);
                    TextView txtProfissao = (TextView) rowMain.findViewById(R.id.txt_profissao);
                    txtProfissao.setText(profissao);
                    TextView txtFone1 = (TextView) rowMain.findViewById(R.id.txt_fone1);
                    txtFone1.setText(fone1);
                    TextView txtEmail = (TextView) rowMain.findViewById(R.id.txt_email);
                    txtEmail.setText(email);
                    TextView txtEndereco = (TextView) rowMain.findViewById(R.id.txt_endereco);
                    txtEndereco.setText(endereco);

                    Button btnDeletar = (Button) rowMain.findViewById(R.id.deletar);
                    btnDeletar.setOnClickListener(btnDeletar(idcat));
                    Button btnEditar = (Button) rowMain.findViewById(R.id.editar);
                    btnEditar.setOnClickListener(btnEditar(idcat));
                    Button btnGerar = (Button) rowMain.findViewById(R.id.gerar);
                    btnGerar.setOnClickListener(btnGerar(idcat));
                    Button btnProdutos = (Button) rowMain.findViewById(R.id.produtos);
                    // The products and mode buttons share the btnAbrir factory and differ only in
                    // the target activity class.
                    btnProdutos.setOnClickListener(btnAbrir(ListaIngredientes.class, idcat));
                    Button btnModo = (Button) rowMain.findViewById(R.id.modo);
                    btnModo.setOnClickListener(btnAbrir(ListaModo.class, idcat));


                    tableMain.addView(rowMain);


                } while (c.moveToNext());
            }

        }
        // The cursor is closed before the database and helper that produced it.
        c.close();
        database.close();

        dbHelper.close();

    }

    /**
     * Opens EditCat for the row's catalog; the id travels in a Bundle under "idcat".
     */
    View.OnClickListener btnEditar(final int idcat) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                Bundle extras = new Bundle();
                extras.putInt("idcat", idcat);
                Intent intent = new Intent(ListaCatalogo.this, EditCat.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        };

    }
    /**
     * Opens ListaCartao for the row's catalog with the same "idcat" extra.
     */
    View.OnClickListener btnGerar(final int idcat){
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                Bundle extras = new Bundle();
                extras.putInt("idcat", idcat);
                Intent intent = new Intent(ListaCatalogo.this, ListaCartao.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        };

    }
    /**
     * Opens the given screen (ListaIngredientes or ListaModo) for this catalog, passing the id in
     * the "idcat" extra.
     */
    View.OnClickListener btnAbrir(final Class<?> tela, final int idcat){
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                // putExtra writes into the same extras that the Bundle-based listeners fill, so
                // the target reads "idcat" the same way in both cases.
                Intent intent = new Intent(ListaCatalogo.this, tela);
                intent.putExtra("idcat", idcat);
                startActivity(intent);
            }
        };
    }
    /**
     * Opens GaleriaCat for the catalog whose image was tapped.
     */
    View.OnClickListener btnGaleria(final int idcat){
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                Bundle extras = new Bundle();
                extras.putInt("idcat", idcat);
                Intent intent = new Intent(ListaCatalogo.this, GaleriaCat.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_catalogo);

        MobileAds.initialize(ListaCatalogo.this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Both permissions are requested together under request code 1 if either one is missing;
        // onRequestPermissionsResult matches on that code.
        boolean vcamera = false, vstorage = false;
        vcamera = (ContextCompat.checkSelfPermission(ListaCatalogo.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        vstorage = (ContextCompat.checkSelfPermission(ListaCatalogo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if(vcamera == false || vstorage == false){
            ActivityCompat.requestPermissions(ListaCatalogo.this,new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
        }
        Button btnNovoCliente = (Button) findViewById(R.id.btn_novo);
        btnNovoCliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                Intent intent = new Intent(ListaCatalogo.this, NovoCatalogo.class);
                startActivity(intent);
            }
        });

        Button btnMenu = (Button) findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaCatalogo.this);
                Intent intent = new Intent(ListaCatalogo.this, Menu.class);
                startActivity(intent);
            }
        });



        // First fill of the list; onStart, which the platform calls after onCreate, reloads it
        // again.
        loadCatalogs("");
    }

    /**
     * Handles request code 1 from onCreate. grantResults follows the order of the request, CAMERA
     * then WRITE_EXTERNAL_STORAGE, and a toast appears only when both are granted. Otherwise a
     * dialog explains the need, and its Ok button only dismisses it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permissoesconcedidas), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ListaCatalogo.this);
                    alert.setTitle(getResources().getString(R.string.mensagem));
                    alert.setMessage(getResources().getString(R.string.permissao));
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                }
                return;
            }
        }
    }


    /**
     * Reloads on each return to the screen, so catalogs created or edited in NovoCatalogo or
     * EditCat are shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadCatalogs("");
    }
}
