/*
 * Lists the produtos rows of one catalog, those whose codigo equals the "idcat" extra, ordered by
 * sequencia, with buttons to delete, edit or move an item one place up. Before each listing,
 * fillMissingSequences gives every row whose sequencia is 0 its own _id as its sequencia. btnUp
 * looks rows up by sequencia value and exchanges that value between the tapped row and the row
 * above it. Every change path ends in loadList, which rebuilds the table from scratch. The
 * new-item button opens NovoProduto only while CardUtils.countProducts reports fewer than maxItems
 * items.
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

public class ListaIngredientes extends Activity {


    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * categoryId comes from the "idcat" extra and filters every query in this class; maxItems caps
     * how many products the new-item button allows.
     */
    int spare1 = 0,
            spare2 = 0,
            spare3 = 0,
            offset = 0,
            itemCount = 0,
            maxItems = 15,
            categoryId = 0;

    /**
     * Opens EditIngr for one product; the id travels under "idingr", not "idcat".
     */
    View.OnClickListener btnEditar(final int itemId) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaIngredientes.this);
                Bundle extras = new Bundle();
                extras.putInt("idingr", itemId);
                Intent intent = new Intent(ListaIngredientes.this, EditIngr.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        };

    }
    /**
     * Gives each row of this catalog whose sequencia is 0 the value of its own _id. Values set
     * here are distinct _ids, and btnUp only exchanges two existing values. For example, rows (_id
     * 7, seq 0) and (_id 9, seq 3) become (7, 7) and (9, 3).
     */
    public void fillMissingSequences() {
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        int seq;
        String query = "";
        Cursor c;
        query = "select _id, sequencia from produtos where codigo=" + categoryId + " order by _id";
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
                        database.update("produtos", novaSeq, "_id=" + itemId, null);
                    }
                } while (c.moveToNext());
            }
        }
        c.close();
        database.close();

        dbHelper.close();
    }

    /**
     * Numbers unsequenced rows first, so the ordering by sequencia places them by _id instead of
     * grouping them all at 0, then rebuilds the table from the query.
     */
    public void loadList(String search){
        fillMissingSequences();
        String query = "";
        query = "select * from produtos where codigo="+categoryId+" order by sequencia";

        TableLayout tableMain = (TableLayout) findViewById(R.id.tabela_itens);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps rows from duplicating, because every delete, move, dialog answer
        // and onStart calls this method again.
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

                    TableRow rowMain = (TableRow) inflater.inflate(R.layout.linha_lista_ingredientes, tableMain, false);

                    TextView txtNome = (TextView) rowMain.findViewById(R.id.txt_nome);
                    txtNome.setText(nome);

                    Button btnDeletar = (Button) rowMain.findViewById(R.id.deletar);
                    btnDeletar.setOnClickListener(btnDeletar(itemId));
                    Button btnUp = (Button) rowMain.findViewById(R.id.sequencia);
                    // The up button is bound to the row's sequencia, not its _id; btnUp finds the
                    // row by that value when it is tapped.
                    btnUp.setOnClickListener(btnUp(sequencia));
                    Button btnEditar = (Button) rowMain.findViewById(R.id.editar);
                    btnEditar.setOnClickListener(btnEditar(itemId));


                    tableMain.addView(rowMain);


                } while (c.moveToNext());
            }

        }
        c.close();
        database.close();

        dbHelper.close();

    }
    /**
     * Confirms with R.string.deletar before removing one product row. The remaining sequencia
     * values keep their gaps, which is harmless because only their order is used.
     */
    View.OnClickListener btnDeletar(final int itemId) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaIngredientes.this);
                AlertDialog.Builder alert = new AlertDialog.Builder(ListaIngredientes.this);
                alert.setTitle(getResources().getString(R.string.mensagem));
                alert.setMessage(R.string.deletar);
                alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper = new DatabaseHelper(ListaIngredientes.this);
                        database = dbHelper.getWritableDatabase();

                        database.delete("produtos", "_id = "+itemId, null);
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
     * Walks this catalog's rows in sequencia order until it reaches the tapped value, then swaps
     * sequencia with the previous row. Example: rows (_id 3, seq 3), (_id 5, seq 5), (_id 8, seq
     * 8); tapping seq 8 gives _id 8 seq 5 and _id 5 seq 8, so the order becomes 3, 8, 5. On the
     * first row moveToPrevious fails and nothing changes.
     */
    View.OnClickListener btnUp(final int seq){
        return new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaIngredientes.this);
                dbHelper = new DatabaseHelper(ListaIngredientes.this);
                database = dbHelper.getWritableDatabase();
                String query ="";
                Cursor c;
                int idatual=0, seqatual=0, idacima=0, seqacima=0;
                query = "select _id, sequencia from produtos where codigo="+categoryId+" order by sequencia";
                c = database.rawQuery(query, null);
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            idatual = c.getInt(c.getColumnIndex("_id"));
                            seqatual = c.getInt(c.getColumnIndex("sequencia"));
                            if (seqatual == seq) {
                                // After moveToPrevious the cursor points at the row above, while
                                // idatual still holds the _id read for the tapped row.
                                if(c.moveToPrevious()){
                                    idacima = c.getInt(c.getColumnIndex("_id"));
                                    seqacima = c.getInt(c.getColumnIndex("sequencia"));

                                    ContentValues novaSeq = new ContentValues();
                                    novaSeq.put("sequencia", seqacima);
                                    database.update("produtos", novaSeq, "_id="+idatual, null);

                                    ContentValues novaSeqAcima = new ContentValues();
                                    novaSeqAcima.put("sequencia", seq);
                                    database.update("produtos", novaSeqAcima, "_id="+idacima, null);
                                }
                                // Stops at the first match, because the cursor has already moved
                                // back a row and continuing the loop would visit the tapped row
                                // again.
                                break;
                            }
                        } while (c.moveToNext());
                    }
                }
                c.close();
                database.close();

                dbHelper.close();
                // The listener captured the old sequencia, so the table is rebuilt to bind every
                // up button to its current value.
                loadList("");

            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_ingredientes);


        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Bundle.getInt returns 0 when "idcat" is absent.
            categoryId = extras.getInt("idcat");
        }
        itemCount = CardUtils.countProducts(ListaIngredientes.this, categoryId);

        Button btnNovo = (Button)findViewById(R.id.Button1);
        btnNovo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardUtils.vibrateIfEnabled(ListaIngredientes.this);
                // Recounts on every tap so that items added or deleted since the last count are
                // included in the limit check.
                itemCount = CardUtils.countProducts(ListaIngredientes.this, categoryId);
                if(itemCount < maxItems) {
                    Bundle extras = new Bundle();
                    extras.putInt("idcat", categoryId);
                    Intent intent = new Intent(ListaIngredientes.this, NovoProduto.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(ListaIngredientes.this);
                    alert.setTitle(getResources().getString(R.string.mensagem));
                    // The message combines the max string, the limit number and the linhas string,
                    // for example "<max> 15 <linhas>".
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
     * Refreshes the count and rebuilds the list on each return to the screen, so items saved in
     * NovoProduto or EditIngr appear.
     */
    @Override
    protected void onStart() {
        super.onStart();

        itemCount = CardUtils.countProducts(ListaIngredientes.this, categoryId);
        offset = 0;
        loadList("");
    }
}
