package com.talravik.app.broker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.orm.SchemaGenerator;
import com.orm.SugarDb;
import com.orm.util.ManifestHelper;
import com.talravik.app.TalraVikApp;

/**
 * Upkeep of the app's own data, as the broker service hands it over.
 */
public class TechnicalBroker {

    /**
     * On opening the app, brings the database in line with the Sugar records of this version: a
     * table missing for a record is created and a column missing for a field is added. Sugar does
     * this by itself only when the database is created or its VERSION rises; rows are kept.
     */
    public void adjustDatabase() {
        Context context = TalraVikApp.context();
        int version = ManifestHelper.getDatabaseVersion(context);

        // A helper of its own: Sugar keeps the one it uses to itself.
        SQLiteDatabase database = new SugarDb(context).getDB();
        try {
            new SchemaGenerator(context).doUpgrade(database, version, version);
        } finally {
            database.close();
        }
    }
}
