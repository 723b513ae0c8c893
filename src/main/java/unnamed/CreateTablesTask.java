/*
 * Builds the whole schema on a given SQLiteDatabase: five tables, four AFTER DELETE triggers that
 * remove dependent rows, and the lookup indexes. Every statement uses IF NOT EXISTS, so running
 * the task on a database that already has some of these objects leaves them untouched and adds
 * only what is absent. HoursDatabase.createTables runs it under the write lock and turns any
 * exception into a false result. A failing statement therefore skips the statements after it
 * without the error reaching the caller.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

import unnamed.ReminderSchema.JobSchema;
import unnamed.ReminderSchema.JobActivitySchema;
import unnamed.ReminderSchema.JobActivityTag;
import unnamed.ReminderSchema.LocationReminderColumns;
import unnamed.ReminderSchema.TagColumns;

final class CreateTablesTask implements Callable<Boolean>
{
	final HoursDatabase hoursDatabase;
	/**
	 * The handle given by the caller, such as the one SQLiteOpenHelper passes to onCreate; the
	 * task neither opens nor closes it.
	 */
	final SQLiteDatabase db;

    CreateTablesTask(HoursDatabase hoursDatabase, SQLiteDatabase db) {
		this.hoursDatabase = hoursDatabase;
		this.db = db;
	}

	/**
	 * Returns true only after every statement has run; an execSQL failure propagates out of call
	 * instead.
	 */
	@Override
    public Boolean call() throws Exception
    {
        // Column names come from the JobSchema accessors, so renaming a column there changes this
        // DDL; tinyint and smallint contain INT and get SQLite integer affinity, and the flag
        // columns default to 0 when an insert omits them.
        HoursDatabase.execRaw(db, "create table if not exists location (" +
                JobSchema.getIdColumn() + " integer primary key autoincrement," +
                JobSchema.getNameColumn() + " text," +
                JobSchema.getLatitudeColumn() + " real, " +
                JobSchema.getLongitudeColumn() + " real," +
                JobSchema.getCityColumn() + " text," +
                JobSchema.getProvinceColumn() + " text," +
                JobSchema.getPostalCodeColumn() + " text," +
                JobSchema.getStreetAddressColumn() + " text," +
                JobSchema.getCountryColumn() + " text," +
                JobSchema.getFenceEnabledColumn() + " tinyint default 0," +
                JobSchema.getFenceRangeColumn() + " integer," +
                JobSchema.getArchivedColumn() + " tinyint default 0," +
                JobSchema.getRateColumn()+ " real default 0," +
                JobSchema.getColorColumn() + " text" +
            ");");

        // Start and end times are declared long, a type name SQLite gives NUMERIC affinity because
        // it contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB; whole millisecond
        // counts are still stored as integers.
        HoursDatabase.execRaw(db, "create table if not exists locationActivity (" +
                JobActivitySchema.getIdColumn() + " integer primary key autoincrement," +
                JobActivitySchema.getLocationIdColumn() + " integer," +
                JobActivitySchema.getStartTimeFenceTriggeredColumn() + " tinyint," +
                JobActivitySchema.getEndTimeFenceTriggeredColumn() + " tinyint," +
                JobActivitySchema.getStartTimeColumn() + " long," +
                JobActivitySchema.getEndTimeColumn() + " long," +
                JobActivitySchema.getTypeColumn() + " smallint default 0," +
                JobActivitySchema.getRateColumn() + " real default 0," +
                JobActivitySchema.getNoteColumn() + " text" + 
            ") ;");

        HoursDatabase.execRaw(db, "create table if not exists locationReminder (" +
                LocationReminderColumns.getIdColumn() + " integer primary key autoincrement," +
                LocationReminderColumns.getMessageColumn() + " text," +
                LocationReminderColumns.getEnabledColumn() + " tinyint," +
                LocationReminderColumns.getLocationIdColumn() + " integer," +
                LocationReminderColumns.getDurationInMinutesColumn() + " integer," +
                LocationReminderColumns.getTimeInMinutesColumn() + " integer," +
                LocationReminderColumns.getReminderTypeColumn() + " smallint" +
            ");");

        HoursDatabase.execRaw(db, "create table if not exists tag (" +
                TagColumns.getIdColumn() + " integer primary key autoincrement," +
                TagColumns.getNameColumn() + " text" + 
            ");");

        HoursDatabase.execRaw(db, "create table if not exists jobActivityTag (" +
                JobActivityTag.getIdColumn() + " integer primary key autoincrement," +
                JobActivityTag.getJobActivityIdColumn() + " integer, " + 
                JobActivityTag.getTagIdColumn() + " integer" +
            ");");

        // Each trigger fires once per deleted parent row and reads that row through old., so
        // deleting a location with id 7 removes every locationReminder row whose location column
        // equals 7.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS jobRemindersDel " +
                "AFTER DELETE ON location " +
                "BEGIN " +
                "DELETE FROM locationReminder " +
                " WHERE " + HoursDatabase.QualifiedColumns.reminderLocationColumn + "=old." + JobSchema.getIdColumn() + "; " +
                "END;");

        db.execSQL("CREATE TRIGGER  IF NOT EXISTS jobActDel " +
                "AFTER DELETE ON location " +
                "BEGIN " +
                "DELETE FROM locationActivity " +
                " WHERE " + HoursDatabase.QualifiedColumns.activityLocationColumn + "=old." + JobSchema.getIdColumn() + "; " +
                "END;");

        // Deleting a tag or an activity clears its jobActivityTag links, so the link table is
        // emptied from both sides; deleting a location removes its activities through jobActDel,
        // and that delete in turn fires jobActJobActTagDel.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS tagsJobActTagDel " +
                "AFTER DELETE ON tag " +
                "BEGIN " +
                "DELETE FROM jobActivityTag " +
                " WHERE " + HoursDatabase.QualifiedColumns.activityTagTagColumn + "=old." + TagColumns.getIdColumn() + "; " +
                "END;");

        db.execSQL("CREATE TRIGGER IF NOT EXISTS jobActJobActTagDel " +
                "AFTER DELETE ON locationActivity " +
                "BEGIN " +
                "DELETE FROM jobActivityTag " +
                " WHERE " + HoursDatabase.QualifiedColumns.activityTagJobColumn + "=old." + JobActivitySchema.getIdColumn() + "; " +
                "END;");

        // Indexes on the referencing columns let the triggers' WHERE clauses and per-location
        // lookups find rows without scanning the whole table.
        db.execSQL("create index if not exists locationNameIdx on location(" + JobSchema.getNameColumn() + ");");
        db.execSQL("create index if not exists locationReminderLocationIdx on locationReminder(" + LocationReminderColumns.getLocationIdColumn() + ");");
        db.execSQL("create index if not exists locationActivityLocationIdx on locationActivity(" + JobActivitySchema.getLocationIdColumn() + ");");
        // Two composite orders over the same columns, one ascending and one descending, with id
        // last so rows with equal times still sort in a fixed order; HoursDatabase.optimize issues
        // these same statements.
        db.execSQL("create index if not exists locationActivityOrderByIdx2 on locationActivity(" + JobActivitySchema.getStartTimeColumn() + " ASC, " + JobActivitySchema.getEndTimeColumn() + " ASC, " + JobActivitySchema.getIdColumn() + " ASC);");
        db.execSQL("create index if not exists locationActivityLastActivityIdx on locationActivity(" + JobActivitySchema.getEndTimeColumn() + " DESC, " + JobActivitySchema.getStartTimeColumn() + " DESC, " + JobActivitySchema.getIdColumn() + " DESC);");

        db.execSQL("create index if not exists tagNameIdx on tag(" + TagColumns.getNameColumn() + ");");

        db.execSQL("create index if not exists jobActTagJobActIdx on jobActivityTag(" + JobActivityTag.getJobActivityIdColumn() + ");");
        db.execSQL("create index if not exists jobActTagTagIdx on jobActivityTag(" + JobActivityTag.getTagIdColumn() + ");");
        return true;
	}
}
