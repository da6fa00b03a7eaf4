package net.sqlcipher.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Stand-in for SQLCipher's SupportFactory (net.zetetic:android-database-sqlcipher), whose native
 * library does not load on the JVM. It hands on to the framework SQLite helper
 * (FrameworkSQLiteOpenHelperFactory): the database file is NOT encrypted here, and the passphrase
 * is only kept.
 */
public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] passphrase;
    private final SupportSQLiteOpenHelper.Factory framework = new FrameworkSQLiteOpenHelperFactory();

    public SupportFactory(byte[] passphrase) {
        this.passphrase = passphrase == null ? new byte[0] : passphrase.clone();
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        return framework.create(configuration);
    }
}
