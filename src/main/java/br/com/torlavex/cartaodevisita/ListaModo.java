/*
 * Lists the modo rows of one catalog, those whose codigo equals the "idcat" extra, ordered by
 * sequencia, with buttons to delete an item or move it one place up. The flow matches the products
 * list: fillMissingSequences numbers rows whose sequencia is 0 with their own _id, btnUp exchanges
 * sequencia between the tapped row and the one above, and every change ends in loadList rebuilding
 * the table. The new-item button opens NovoModo only while CardUtils.countModes reports fewer than
 * maxItems entries, which is 5 here.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ListaModo  extends Activity {


    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * categoryId filters every query on modo; maxItems is the cap checked by the new-item button.
     */
    int spare1 = 0,
            spare2 = 0,
            spare3 = 0,
            offset = 0,
            itemCount = 0,
            maxItems = 5,
            categoryId = 0;

    /**
     * Asks for confirmation, and only the positive answer deletes the single modo row before
     * reloading; the negative answer just redraws the list.
     */
    View.OnClickListener btnDeletar(final int itemId) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaModo.this);
                AlertDialog.Builder alert = new AlertDialog.Builder(ListaModo.this);
                alert.setTitle(getResources().getString(R.string.mensagem));
                alert.setMessage(R.string.confirmaexclusao);
                alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper = new DatabaseHelper(ListaModo.this);
                        database = dbHelper.getWritableDatabase();

                        database.delete("modo", "_id = "+itemId, null);
                        database.close();

                        dbHelper.close();

                        loadList("");
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadList("");
                    }
                });
                alert.show();
            }
        };

    }
    /**
     * Any modo row of this catalog with sequencia 0 takes its _id as its sequencia; for example
     * (_id 12, seq 0) becomes (12, 12), while rows already numbered are left as they are.
     */
    public void fillMissingSequences() {
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        int seq;
        String query = "";
        Cursor c;
        query = "select _id, sequencia from modo where codigo=" + categoryId + " order by _id";
        c = database.rawQuery(query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    int itemId = c.getInt(c.getColumnIndex("_id"));
                    seq = c.getInt(c.getColumnIndex("sequencia"));
                    if (seq == 0) {
                        // qualquer linha com sequencia zero irá assumir a sequencia com o numero do _id
                        ContentValues novaSeq = new ContentValues();
                        novaSeq.put("sequencia", itemId);
                        database.update("modo", novaSeq, "_id=" + itemId, null);
                    }
                } while (c.moveToNext());
            }
        }
        c.close();
        database.close();

        dbHelper.close();
    }
    /**
     * Runs fillMissingSequences before querying, so that ordering by sequencia never groups
     * unnumbered rows at 0; it then clears the table and builds one row per entry.
     */
    public void loadList(String search){
        fillMissingSequences();
        String query = "";
        query = "select * from modo where codigo="+categoryId+" order by sequencia";

        TableLayout tableMain = (TableLayout) findViewById(R.id.tabela_itens);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (tableMain.getChildCount() > 0) {
            tableMain.removeAllViews();
        }
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery(query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    int itemId = c.getInt(c.getColumnIndex("_id"));
                    String nome = c.getString(c.getColumnIndex("nome"));
                    int sequencia = c.getInt(c.getColumnIndex("sequencia"));

                    TableRow rowMain = (TableRow) inflater.inflate(R.layout.linha_lista_modo, tableMain, false);

                    TextView txtNome = (TextView) rowMain.findViewById(R.id.txt_nome);
                    txtNome.setText(nome);

                    Button btnDeletar = (Button) rowMain.findViewById(R.id.deletar);
                    btnDeletar.setOnClickListener(btnDeletar(itemId));
                    Button btnUp = (Button) rowMain.findViewById(R.id.sequencia);
                    // Binds the up button to the row's current sequencia; the value is looked up
                    // again when the button is tapped.
                    btnUp.setOnClickListener(btnUp(sequencia));


                    tableMain.addView(rowMain);


                } while (c.moveToNext());
            }

        }
        c.close();
        database.close();

        dbHelper.close();

    }
    /**
     * Scans the rows by sequencia until it finds the tapped value and swaps it with the previous
     * row's value. Example: seqs 4 (_id 4) and 6 (_id 6); tapping 6 gives _id 6 seq 4 and _id 4
     * seq 6. The top row has no previous row, so nothing changes.
     */
    View.OnClickListener btnUp(final int seq){
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaModo.this);
                dbHelper = new DatabaseHelper(ListaModo.this);
                database = dbHelper.getWritableDatabase();
                String query ="";
                Cursor c;
                int idatual=0, seqatual=0, idacima=0, seqacima=0;
                query = "select _id, sequencia from modo where codigo="+categoryId+" order by sequencia";
                c = database.rawQuery(query, null);
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            idatual = c.getInt(c.getColumnIndex("_id"));
                            seqatual = c.getInt(c.getColumnIndex("sequencia"));
                            if (seqatual == seq) {
                                // idatual still holds the tapped row's _id while the cursor now
                                // points at the row above it.
                                if(c.moveToPrevious()){
                                    idacima = c.getInt(c.getColumnIndex("_id"));
                                    seqacima = c.getInt(c.getColumnIndex("sequencia"));

                                    ContentValues novaSeq = new ContentValues();
                                    novaSeq.put("sequencia", seqacima);
                                    database.update("modo", novaSeq, "_id="+idatual, null);

                                    ContentValues novaSeqAcima = new ContentValues();
                                    novaSeqAcima.put("sequencia", seq);
                                    database.update("modo", novaSeqAcima, "_id="+idacima, null);
                                }
                                // Leaves the loop after the first match, since the cursor now sits
                                // on the row above.
                                break;
                            }
                        } while (c.moveToNext());
                    }
                }
                c.close();
                database.close();

                dbHelper.close();
                // Rebuilds so each up button carries the sequencia values after the swap.
                loadList("");

            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_modo);


        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Bundle.getInt returns 0 when the "idcat" key is absent.
            categoryId = extras.getInt("idcat");
        }
        itemCount = CardUtils.countProducts(ListaModo.this, categoryId);

        Button btnNovo = (Button)findViewById(R.id.Button1);
        btnNovo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaModo.this);
                // Counts modes again on each tap so the limit check sees entries added or removed
                // since the screen opened.
                itemCount = CardUtils.countModes(ListaModo.this, categoryId);
                if(itemCount < maxItems) {
                    Bundle extras = new Bundle();
                    extras.putInt("idcat", categoryId);
                    Intent intent = new Intent(ListaModo.this, NovoModo.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(ListaModo.this);
                    alert.setTitle(getResources().getString(R.string.mensagem));
                    // The limit message is built from the max string, the number 5 and the linhas
                    // string.
                    alert.setMessage(getString(R.string.max)+" "+maxItems+" "+getString(R.string.linhas));
                    alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            loadList("");
                        }
                    });
                    alert.show();
                }
            }
        });


        loadList("");
    }

    /**
     * On each return to the screen, onStart recounts modes and rebuilds the list so that entries
     * saved in NovoModo appear.
     */
    @Override
    protected void onStart() {
        super.onStart();

        itemCount = CardUtils.countModes(ListaModo.this, categoryId);
        offset = 0;
        loadList("");
    }
}
