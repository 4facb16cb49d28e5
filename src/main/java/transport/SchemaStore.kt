/*
 * Opens an SQLite database that holds one events table of integer ids and blob payloads, created
 * when the database is first made.
 */
package transport

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The event store's database, named [name], at schema [version]. */
class SchemaStore(version: Int, context: Context?, name: String) : SQLiteOpenHelper(context, name, null, version) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, payload BLOB)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the events table, with all its rows, and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }

    companion object {
        const val schemaVersion = 1
    }
}
