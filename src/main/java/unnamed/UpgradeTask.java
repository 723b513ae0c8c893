package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

import unnamed.ReminderSchema.JobSchema;
import unnamed.ReminderSchema.JobActivitySchema;
import unnamed.ReminderSchema.LocationReminderColumns;

final class UpgradeTask implements Callable<Boolean>
{
	final HoursDatabase hoursDatabase;
	final SQLiteDatabase db;
	
    UpgradeTask(HoursDatabase hoursDatabase, SQLiteDatabase db) {
		this.hoursDatabase = hoursDatabase;
		this.db = db;
	}

    // Recreates triggers and indexes, then adds columns missing from older schemas.
    private Boolean upgradeSchema() throws Exception {
    	HoursDatabase dh = hoursDatabase;
		SQLiteDatabase db = this.db;
		
		// Dropping first is needed because the create statements use IF NOT EXISTS and would
		// otherwise keep an old trigger definition.
		db.execSQL("DROP TRIGGER IF EXISTS jobRemindersDel");
	    db.execSQL("DROP TRIGGER IF EXISTS jobActDel");
	    db.execSQL("DROP TRIGGER IF EXISTS tagsJobActTagDel");
	    db.execSQL("DROP TRIGGER IF EXISTS jobActJobActTagDel");
	    
	    HoursDatabase.dropIndexes(db);

        // Runs under the write lock that onUpgrade's runWithFallback already holds; a failure here
        // is swallowed and the column checks still run.
        HoursDatabase.createTables(dh, db);

	    boolean hasTypeCol;
		boolean hasRate;
		// table_info yields one row per column with its name in the name column; an empty result
		// leaves both flags false, so both columns get added.
		Cursor c = db.rawQuery("pragma table_info(locationActivity)", null);
		try {
			if(c.getCount() > 0){
				hasTypeCol = false;
				hasRate = false;
				while (c.moveToNext()) {
					String colName = c.getString(c.getColumnIndex("name"));
					if(JobActivitySchema.getTypeColumn().equals(colName))
						hasTypeCol = true;
					else if (JobActivitySchema.getRateColumn().equals(colName)) {
						hasRate = true;
					}
				}
			}else {
				hasTypeCol = false;
				hasRate = false;
			}
		}finally{
			c.close();
		}
	    
	    if(!hasTypeCol)
	    	HoursDatabase.execRaw(db, "alter table locationActivity add column " + JobActivitySchema.getTypeColumn() + " smallint default 0");

		if(!hasRate)
	    	HoursDatabase.execRaw(db, "alter table locationActivity add column " + JobActivitySchema.getRateColumn() + " real");
	    
		boolean addTime;
	    // Only the time-in-minutes column is checked here; an existing column leaves addTime true
	    // and skips the ALTER.
	    c = db.rawQuery("pragma table_info(locationReminder)", null);
	    try {
			if(c.getCount() > 0){
				addTime = false;
				while (c.moveToNext()) {
					String colName = c.getString(c.getColumnIndex("name"));
					if(LocationReminderColumns.getTimeInMinutesColumn().equals(colName))
						addTime = true;
				}
			}else {
				addTime = false;
			}
		}finally{
			c.close();
		}
	    
	    if(!addTime)
	    	HoursDatabase.execRaw(db, "alter table locationReminder add column " + LocationReminderColumns.getTimeInMinutesColumn() + " integer default 0");

		boolean hasArchive;
		boolean hasPayment;
		boolean hasColor;
		// Same check for location: archived, rate and color are each added only when their name is
		// missing, so running the upgrade again adds nothing twice.
		c = db.rawQuery("pragma table_info(location)", null);
		try {
			if(c.getCount() > 0){
				hasPayment = false;
				hasArchive = false;
				hasColor = false;
				while (c.moveToNext()) {
					String colName = c.getString(c.getColumnIndex("name"));
					if (JobSchema.getArchivedColumn().equals(colName)) {
						hasArchive = true;
                    } else if (JobSchema.getRateColumn().equals(colName)) {
                        hasPayment = true;
                    } else if (JobSchema.getColorColumn().equals(colName)) {
                        hasColor = true;
                    }
                }
			}else {
				hasPayment = false;
				hasArchive = false;
				hasColor = false;
			}
		}finally{
			c.close();
		}
		
		if (!hasArchive)
	    	HoursDatabase.execRaw(db, "alter table location add column " + JobSchema.getArchivedColumn() + " tinyint default 0");

		if (!hasPayment)
	    	HoursDatabase.execRaw(db, "alter table location add column " + JobSchema.getRateColumn() + " real default 0");

		if (!hasColor)
	    	HoursDatabase.execRaw(db, "alter table location add column " + JobSchema.getColorColumn() + " text default 0");
		
	    return true;
	}

	@Override
	public final Boolean call() throws Exception {
		return upgradeSchema();
	}
}
