package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

import unnamed.JobContract.Job2;
import unnamed.JobContract.JobActivity2;
import unnamed.JobContract.JobActivityTag;
import unnamed.JobContract.Reminder2;
import unnamed.JobContract.Tag2;

/**
 * Creates all tables, the delete triggers and the indexes. Every statement uses "if not exists",
 * so this runs on a fresh file and again during upgrades without error.
 */
final class CreateTablesTask implements Callable<Boolean>
{
	final HoursDatabase hoursDatabase;
	final SQLiteDatabase db;

    CreateTablesTask(HoursDatabase hoursDatabase, SQLiteDatabase db) {
		this.hoursDatabase = hoursDatabase;
		this.db = db;
	}

	/**
	 * Exceptions propagate to runWithFallback, which then returns false.
	 */
	@Override
    public Boolean call() throws Exception
    {
        // Tables come first, because the triggers and indexes below refer to their columns.
        HoursDatabase.execRaw(db, "create table if not exists location (" +
                Job2.getIdColumn() + " integer primary key autoincrement," +
                Job2.getNameColumn() + " text," +
                Job2.getLatitudeColumn() + " real, " +
                Job2.getLongitudeColumn() + " real," +
                Job2.getCityColumn() + " text," +
                Job2.getProvinceColumn() + " text," +
                Job2.getPostalCodeColumn() + " text," +
                Job2.getStreetAddressColumn() + " text," +
                Job2.getCountryColumn() + " text," +
                Job2.getFenceEnabledColumn() + " tinyint default 0," +
                Job2.getFenceRangeColumn() + " integer," +
                Job2.getArchivedColumn() + " tinyint default 0," +
                Job2.getRateColumn()+ " real default 0," +
                Job2.getColorColumn() + " text" +
            ");");

        // The declared type "long" gives these columns numeric affinity in SQLite. Dates are
        // stored as millisecond values, matching how query arguments convert Date and Calendar.
        HoursDatabase.execRaw(db, "create table if not exists locationActivity (" +
                JobActivity2.getIdColumn() + " integer primary key autoincrement," +
                JobActivity2.getLocationIdColumn() + " integer," +
                JobActivity2.getStartTimeFenceTriggeredColumn() + " tinyint," +
                JobActivity2.getEndTimeFenceTriggeredColumn() + " tinyint," +
                JobActivity2.getStartTimeColumn() + " long," +
                JobActivity2.getEndTimeColumn() + " long," +
                JobActivity2.getTypeColumn() + " smallint default 0," +
                JobActivity2.getRateColumn() + " real default 0," +
                JobActivity2.getNoteColumn() + " text" + 
            ") ;");

        HoursDatabase.execRaw(db, "create table if not exists locationReminder (" +
                Reminder2.getIdColumn() + " integer primary key autoincrement," +
                Reminder2.getMessageColumn() + " text," +
                Reminder2.getEnabledColumn() + " tinyint," +
                Reminder2.getLocationIdColumn() + " integer," +
                Reminder2.getDurationInMinutesColumn() + " integer," +
                Reminder2.getTimeInMinutesColumn() + " integer," +
                Reminder2.getReminderTypeColumn() + " smallint" +
            ");");

        HoursDatabase.execRaw(db, "create table if not exists tag (" +
                Tag2.getIdColumn() + " integer primary key autoincrement," +
                Tag2.getNameColumn() + " text" + 
            ");");

        HoursDatabase.execRaw(db, "create table if not exists jobActivityTag (" +
                JobActivityTag.getIdColumn() + " integer primary key autoincrement," +
                JobActivityTag.getJobActivityIdColumn() + " integer, " + 
                JobActivityTag.getTagIdColumn() + " integer" +
            ");");

        // Deleting a location removes its reminders. In an AFTER DELETE trigger, old refers to the
        // removed row.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS jobRemindersDel " +
                "AFTER DELETE ON location " +
                "BEGIN " +
                "DELETE FROM locationReminder " +
                " WHERE " + HoursDatabase.QualifiedColumns.reminderLocationColumn + "=old." + Job2.getIdColumn() + "; " +
                "END;");

        // Deleting a location also removes its activities.
        db.execSQL("CREATE TRIGGER  IF NOT EXISTS jobActDel " +
                "AFTER DELETE ON location " +
                "BEGIN " +
                "DELETE FROM locationActivity " +
                " WHERE " + HoursDatabase.QualifiedColumns.activityLocationColumn + "=old." + Job2.getIdColumn() + "; " +
                "END;");

        // Deleting a tag removes the link rows that point to it.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS tagsJobActTagDel " +
                "AFTER DELETE ON tag " +
                "BEGIN " +
                "DELETE FROM jobActivityTag " +
                " WHERE " + HoursDatabase.QualifiedColumns.activityTagTagColumn + "=old." + Tag2.getIdColumn() + "; " +
                "END;");

        db.execSQL("CREATE TRIGGER IF NOT EXISTS jobActJobActTagDel " +
                "AFTER DELETE ON tag " +
                "BEGIN " +
                "DELETE FROM jobActivityTag " +
                " WHERE " + HoursDatabase.QualifiedColumns.activityTagJobColumn + "=old." + JobActivity2.getIdColumn() + "; " +
                "END;");

        // Keep these index names and columns in step with optimize and dropIndexes.
        db.execSQL("create index if not exists locationNameIdx on location(" + Job2.getNameColumn() + ");");
        db.execSQL("create index if not exists locationReminderLocationIdx on locationReminder(" + Reminder2.getLocationIdColumn() + ");");
        db.execSQL("create index if not exists locationActivityLocationIdx on locationActivity(" + JobActivity2.getLocationIdColumn() + ");");
        db.execSQL("create index if not exists locationActivityOrderByIdx2 on locationActivity(" + JobActivity2.getStartTimeColumn() + " ASC, " + JobActivity2.getEndTimeColumn() + " ASC, " + JobActivity2.getIdColumn() + " ASC);");
        db.execSQL("create index if not exists locationActivityLastActivityIdx on locationActivity(" + JobActivity2.getEndTimeColumn() + " DESC, " + JobActivity2.getStartTimeColumn() + " DESC, " + JobActivity2.getIdColumn() + " DESC);");

        db.execSQL("create index if not exists tagNameIdx on tag(" + Tag2.getNameColumn() + ");");

        db.execSQL("create index if not exists jobActTagJobActIdx on jobActivityTag(" + JobActivityTag.getJobActivityIdColumn() + ");");
        db.execSQL("create index if not exists jobActTagTagIdx on jobActivityTag(" + JobActivityTag.getTagIdColumn() + ");");
        return true;
	}
}
