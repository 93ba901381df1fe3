/*
 * Creates and reads a local SQLite database holding a store table and a favourite news table. The
 * first getWritableDatabase call through getDatabase runs onCreate to build both tables.
 * inserirLoja then writes one ContentValues row per store, and listarLoja reads all stores back as
 * Loja objects sorted by name. checkDataBase separately tests whether a read-only open succeeds at
 * the static DB_PATH.
 */
package com.renmeren.shoppings.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.util.Log;

import com.renmeren.shoppings.models.lojas.Loja;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper implements
		SQLiteTransactionListener {

	public static final String DATABASE_NAME = "ShoppingRecife.sqlite";
	private static String DATABASE_PATH = "/data/data/com.MyPackage/databases/";
	private static String DB_PATH = "/data/data/br.com.i2mobile.shoppingriomar/databases/";
	/**
	 * The version handed to SQLiteOpenHelper is the literal 1 in the constructor, so changing this
	 * field affects neither creation nor upgrade.
	 */
	private Integer DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	public static String getDATABASE_PATH() {
		return DATABASE_PATH;
	}

	public static void setDATABASE_PATH(String diretorio) {
		DATABASE_PATH = diretorio;
	}

	public static String getDB_PATH() {
		return DB_PATH;
	}

	public static void setDB_PATH(String diretorio) {
		DB_PATH = diretorio;
	}

	public Integer getDATABASE_VERSION() {
		return DATABASE_VERSION;
	}

	public void setDATABASE_VERSION(Integer dATABASE_VERSION) {
		DATABASE_VERSION = dATABASE_VERSION;
	}

	/**
	 * Runs only when the database file does not exist yet; the LOJA columns must match the ones
	 * listarLoja reads, so a renamed column has to be renamed there too.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE 'NovidadesFavoritas' ('codigo' text," +
				" 'eDestaque' integer, 'titulo' text, 'resumo' text," +
			" 'dataNoticia' text, 'imagemNoticia' text, 'imagemBanner' text," +
			" 'textoCompleto' text, 'servico' text," +
			" PRIMARY KEY ('codigo'));");
		
		db.execSQL("CREATE TABLE 'LOJA' ('id' integer, 'nome' text," +
				" 'marca' text, 'telefone' text," +
			" 'email' text, 'site' text," +
			" 'descricao' text, 'banner' text," +			
			" PRIMARY KEY ('id'));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * Returns true when DB_PATH plus DATABASE_NAME opens read-only; a missing or unreadable file
	 * makes openDatabase throw SQLiteException, which leaves checkDB null and yields false.
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onCommit() {

	}

	@Override
	public void onRollback() {

	}

	public SQLiteDatabase getDatabase() {
		return this.getWritableDatabase();
	}

	public void inserirLoja(ContentValues novaLoja) {
		SQLiteDatabase db = getDatabase();
		// The table name here is lowercase while onCreate declares LOJA, and SQLite matches table
		// names case-insensitively. A duplicate id breaks the primary key; insert then returns -1
		// instead of throwing.
		db.insert("loja", null, novaLoja);
	}

	public ArrayList<Loja> listarLoja() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.query("loja", new String[] { "id", "nome", "marca",
				"telefone", "email", "site", "descricao", "banner"}, null, null, null, null,
				"nome ASC");
		ArrayList<Loja> array = new ArrayList<Loja>();
		if (cursor != null) {
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					Loja loja = new Loja();
					loja.setId(cursor.getString(cursor.getColumnIndex("id")));
					loja.setNome(cursor.getString(cursor.getColumnIndex("nome")));
					loja.setMarca(cursor
							.getString(cursor.getColumnIndex("marca")));
					loja.setTelefone(cursor.getString(cursor
							.getColumnIndex("telefone")));
					loja.setEmail(cursor
							.getString(cursor.getColumnIndex("email")));
					loja.setSite(cursor.getString(cursor.getColumnIndex("site")));
					loja.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
					loja.setBanner(cursor.getString(cursor.getColumnIndex("banner")));

					array.add(loja);
				} catch (Exception exception) {
					Log.e("ShoppingRecife-FilmeDataSource", "Novidade Object build Problem: " + exception.getMessage());
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return array;
	}

}
