/*
 * Wraps one SQLite database for four model types, Job, JobActivity, Reminder and Tag, each mapped
 * to an EntityDescriptor taken from the application's AppComponent. Generic insert, update,
 * delete, query and count helpers look up the descriptor by class, turn arguments into SQL strings
 * and, after a write that changed rows, post a timestamp event on the bus. A fair read-write lock
 * coordinates callers: runShared and runExclusive wrap work in a transaction, while
 * runWithFallback and runWithTimeout only hold the write lock. OpenHelper, opened lazily by
 * getWritableDatabase, creates or upgrades the schema through CreateTablesTask and UpgradeTask.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnenex.handsfreetime.EasyHours;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;
import com.ralnenex.handsfreetime.model.Tag;

import unnamed.EntityDescriptor.CursorReader;
import unnamed.EntityDescriptor.CursorSetLoader;
import unnamed.ReminderSchema.JobSchema;
import unnamed.ReminderSchema.JobActivitySchema;
import unnamed.ReminderSchema.JobActivityTag;
import unnamed.ReminderSchema.LocationReminderColumns;
import unnamed.ReminderSchema.TagColumns;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HoursDatabase {

	private static final String TAG = HoursDatabase.class.getSimpleName();
	/**
	 * Fair mode, so waiting threads get the lock roughly in arrival order; the write side is
	 * reentrant, which lets optimize and onUpgrade call runExclusive or createTables while already
	 * holding it.
	 */
	private ReadWriteLock lock;
	private OpenHelper openHelper;
	protected Context context;
	/**
	 * Only these exact classes pass getDao, since lookup compares classes by equality.
	 */
	private Set<Class<? extends Identifiable>> registeredTypes;
	protected AppCache notifier;
	protected BusRegistrar eventBus;
	/**
	 * Null until first use and after close; getWritableDatabase reopens it on demand.
	 */
	private SQLiteDatabase database;
	
	public HoursDatabase(Context context, AppCache notifier, BusRegistrar bus) {
		this.registeredTypes = new HashSet<>();
		this.lock = new ReentrantReadWriteLock(true);
		this.context = context;
		this.notifier = notifier;
		this.eventBus = bus;
		registerType(JobActivity.class)
			.registerType(Reminder.class)
			.registerType(Job.class)
			.registerType(Tag.class);
	}
	
	/**
	 * Casts the application context to EasyHours; every descriptor and the settings come from its
	 * component.
	 */
	private AppComponent getAppComponent() {
		return ((EasyHours)context.getApplicationContext()).getComponent();
	}
	
	private HoursDatabase registerType(Class<? extends Identifiable> type) {
		this.registeredTypes.add(type);
		return this;
	}

	/**
	 * Recreates any missing indexes, runs InvalidActivitiesQuery and ReminderWithoutJobQuery each
	 * in its own transaction, calls assignColors on the job descriptor, and finally runs VACUUM
	 * and ANALYZE. VACUUM cannot run inside an open transaction, which is why it comes after the
	 * runExclusive calls have committed. Any exception stops the remaining steps and is swallowed;
	 * the method returns this either way.
	 */
	public final HoursDatabase optimize()
	{
		openDatabase();
		runWithFallback(new Callable<Boolean>() {
            @Override
            public final Boolean call() throws Exception {
                final SQLiteDatabase db = database;

                db.execSQL("create index if not exists locationNameIdx on location(" + JobSchema.getNameColumn() + ");");
                db.execSQL("create index if not exists locationReminderLocationIdx on locationReminder(" + LocationReminderColumns.getLocationIdColumn() + ");");
                db.execSQL("create index if not exists locationActivityLocationIdx on locationActivity(" + JobActivitySchema.getLocationIdColumn() + ");");
                db.execSQL("create index if not exists locationActivityOrderByIdx2 on locationActivity(" + JobActivitySchema.getStartTimeColumn() + " ASC, " + JobActivitySchema.getEndTimeColumn() + " ASC, " + JobActivitySchema.getIdColumn() + " ASC);");
                db.execSQL("create index if not exists locationActivityLastActivityIdx on locationActivity(" + JobActivitySchema.getEndTimeColumn() + " DESC, " + JobActivitySchema.getStartTimeColumn() + " DESC, " + JobActivitySchema.getIdColumn() + " DESC);");

                db.execSQL("create index if not exists tagNameIdx on tag(" + TagColumns.getNameColumn() + ");");

                db.execSQL("create index if not exists jobActTagJobActIdx on jobActivityTag(" + JobActivityTag.getJobActivityIdColumn() + ");");
                db.execSQL("create index if not exists jobActTagTagIdx on jobActivityTag(" + JobActivityTag.getTagIdColumn() + ");");

                // No transaction is open here, so runExclusive starts one; the write lock it takes
                // is already held by this thread, which the reentrant lock permits.
                runExclusive(new InvalidActivitiesQuery(getJobActivityDao()));
                runExclusive(new ReminderWithoutJobQuery(getReminderDao()));
                getJobDao().assignColors();

                execRaw(database, "VACUUM");
                execRaw(database, "ANALYZE");
                return true;
            }
        }, false);

		return this;
	}
	

	
	private JobActivityStore getJobActivityDao() {
		return getAppComponent().getAppDatabaseHelper();
	}
	
	/**
	 * Clears the stored scheduled ids and next alarm first, then either cancels the pending
	 * intents for every reminder and job the scheduler returns for a null argument, or, when
	 * rescheduleNext is true, asks it to reschedule with a null job.
	 */
	final void resetAlarms(boolean rescheduleNext)
	{
		AppSettings scheduler = getAppComponent().getSettings();
		scheduler.setScheduledIds((long[])null);
		scheduler.setNextAlarm(null);
			
		if (!rescheduleNext) {
			JobReminderScheduler alarms = new JobReminderScheduler(context);
			for (Reminder reminder : alarms.getRemindersFor(null)) {
				alarms.getAlarmManager2().cancel(alarms.getReminderPendingIntent(reminder));
			}
			
			for (Job jl : alarms.getJobsForScheduling(null)) {
				alarms.getAlarmManager2().cancel(alarms.getJobPendingIntent(jl));
			}
		}else {
			new JobReminderScheduler(context).rescheduleJob((Job) null);
		}
	}

	/**
	 * Reuses one OpenHelper; its getWritableDatabase may run onCreate or onUpgrade before
	 * returning, and both take the write lock.
	 */
	private HoursDatabase openDatabase()
	{
		if(openHelper == null)
			openHelper = new OpenHelper(context);

		database = openHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Nulling the field after closing makes the next getWritableDatabase call reopen instead of
	 * handing out a closed handle.
	 */
	public final HoursDatabase close()
	{
		if(database != null)
		{
			database.close();
			database = null;
		}
		return this;
	}

	private SQLiteDatabase getWritableDatabase() {
		// Also checks isOpen, so a handle that was closed some other way is replaced too.
		if(database == null || !database.isOpen())
		{
			openDatabase();
		}
		return database;
	}

    /**
     * Returns the new row id, or -1 when SQLite's insert reports failure, in which case insertRow
     * posts no change event.
     */
    public final <I extends Identifiable> long insert2(I item) {
		EntityDescriptor<I> dao = getDao(item);
		return insertRow(dao.getTableName(), dao.toContentValues(item));
	}

	public final <I extends Identifiable> int delete2(I item) {
		EntityDescriptor<I> dao = getDao(item);
		return deleteRows(dao.getTableName(), whereEquals(dao.getIdColumn()), toArgStrings(item.getId()));
	}

	/**
	 * whereClause uses ? placeholders filled in order from args, which toArgStrings converts.
	 */
	public final <I extends Identifiable> int deleteWhere(Class<I> type, String whereClause, Object ... args) {
		EntityDescriptor<I> dao = getDao(type);
		return deleteRows(dao.getTableName(), whereClause, args);
	}
	
	/**
	 * The bus event is posted only when at least one row was removed, so a delete that matches
	 * nothing stays silent.
	 */
	protected final int deleteRows(String table, String whereClause, Object ... args) {
		String[] argsStr = toArgStrings(args);
		
		int result = getWritableDatabase().delete(table, whereClause, argsStr);

		if(result != 0)
			notifyChanged();

		return result;
	}

	protected final long insertRow(String tableName, ContentValues values) {
		long id = getWritableDatabase().insert(tableName, null, values);

		if (id != -1)
			notifyChanged();

		return id;
	}

	/**
	 * Requires a positive id: an unsaved item with id 0 throws IllegalArgumentException before the
	 * database is touched. Returns the number of updated rows and posts a change event only when
	 * that number is nonzero.
	 */
	public final <I extends Identifiable> int update2(I item)
	{
		EntityDescriptor<I> mapper = getDao(item);

		if (item.getId() > 0) {
			final String table = mapper.getTableName();
			ContentValues values = mapper.toContentValues(item);
			String[] filters = toArgStrings((long)item.getId());
			String where = whereEquals(mapper.getIdColumn());
			int result = getWritableDatabase().update(table, values, where, filters);

			if(result != 0)
				notifyChanged();
			
			return result;
		} else {
			throw new IllegalArgumentException(String.format("No id for item: %s", item));
		}
	}

	/**
	 * Every successful write posts a LongValue holding the current time in milliseconds; listeners
	 * get no table or row detail.
	 */
	private void notifyChanged() {
        eventBus.post(new LongValue(System.currentTimeMillis()));
	}

	public final <I extends Identifiable> Set<I> queryAll(Class<I> type) {
		EntityDescriptor<I> mapper = getDao(type);
		// Null selection, arguments, order and limit; queryMapped then falls back to the
		// descriptor's own sort order.
		return queryMapped(mapper, null, null, null, null);
	}

	/**
	 * idValue goes through toArgStrings, so a Boolean matches 1 or 0 and a Date or Calendar its
	 * millisecond value.
	 */
	public final <I extends Identifiable> Set<I> queryByColumn(Class<I> type, String idColumn, Object idValue) {
		EntityDescriptor<I> mapper = getDao(type);
		return queryMapped(mapper, whereEquals(idColumn), toArgStrings(idValue), null, null);
	}

	public final <I extends Identifiable> Set<I> queryWithArgs(Class<I> type, String whereClause, Object ... args) {
		return queryMapped(getDao(type), whereClause, args, null, null);
	}

	/**
	 * Returns null for an empty iterable.
	 */
	private static <T> T firstOrNull(Iterable<T> enumerable) {
		Iterator<T> i = enumerable.iterator();
		return i.hasNext() ? i.next() : null;
	}
	
	/**
	 * Limits the query to one row and returns null when no row has that id.
	 */
	public final <I extends Identifiable> I getById(Class<I> type, Long idValue) {
		EntityDescriptor<I> mapper = getDao(type);
		return firstOrNull(queryMapped(mapper, whereEquals(mapper.getIdColumn()),
				toArgStrings(idValue), null, 1));
	}
	
	public final <I extends Identifiable> I queryFirst(Class<I> type, String whereClause, Object[] args, String orderBy) {
		EntityDescriptor<I> mapper = getDao(type);
		return firstOrNull(queryMapped(mapper, whereClause, args, orderBy, 1));
	}
	
	public final <I extends Identifiable> Integer count(Class<I> type) {
		return countWhere(type, null);
	}
	
	/**
	 * Runs SELECT COUNT(*) with the given filter; an empty result becomes 0 rather than null. For
	 * example count(Tag.class) passes a null clause and an empty argument array, counting every
	 * row.
	 */
	public final <I extends Identifiable> Integer countWhere(Class<I> type, String whereClause, Object ... args) {
		String table = getDao(type).getTableName();
		String[] argStrings = toArgStrings(args);
		Set<Integer> result = runQuery(table, COUNT_PROJECTION, whereClause, argStrings, null, null,
				new CursorSetLoader<Integer>(COUNT_READER));
		Integer intResult = firstOrNull(result);
		return intResult != null ? intResult : 0;
	}
	
	/**
	 * For example "name" becomes "name=?".
	 */
	private static String whereEquals(String idColumn) {
		return String.format("%s=?", idColumn);
	}

	public static final String[] COUNT_PROJECTION = new String[] { "COUNT(*)" };
	/**
	 * bindColumns has nothing to resolve because the COUNT(*) projection returns a single column,
	 * read at index 0.
	 */
	private static final CursorReader<Integer> COUNT_READER = new CursorReader<Integer>() {

        @Override
        public final void bindColumns(Cursor cursor) {

        }

        @Override
        public final Integer readItem(Cursor cursor) {
            return cursor.getInt(0);
        }
    };
	
	// Booleans become 1/0, dates and calendars their millisecond value.
	private static String[] toArgStrings(Object ... values)  {
		// A null array stays null, so the query or delete gets no arguments; a null element
		// becomes the string "null". Example: (true, 42L, a Date at 1000 ms) gives {"1", "42",
		// "1000"}.
		String[] valueStrings = values != null ? new String[values.length] : null;
		if(valueStrings != null)
			for(int i =0; i<valueStrings.length; i++) {
				Object value = values[i];
	
				if (Boolean.TRUE.equals(value))
					value = "1";
				else if(Boolean.FALSE.equals(value))
					value = "0";
				else if(value instanceof Date)
					value = ((Date)value).getTime();
				else if(value instanceof Calendar)
					value = ((Calendar)value).getTimeInMillis();
					
	            valueStrings[i] = String.valueOf(value);
			}
		return valueStrings;
	}
	
	/**
	 * A null sortOrder picks the descriptor's default order, and a limit of 1 is passed as the
	 * string "1".
	 */
	private <I extends Identifiable> Set<I> queryMapped(EntityDescriptor<I> mapper, String whereClause, Object[] whereArgs, String sortOrder, Integer limit) {
        return runQuery(mapper.getTableName(), mapper.getColumns(), whereClause, toArgStrings(whereArgs), 
        		sortOrder != null ? sortOrder : mapper.getSortOrder(), limit != null ? limit.toString() : null,
				mapper.createSetLoader());
    }

	/**
	 * The cursor is closed in finally, so a mapper that throws still releases it; the mapper must
	 * not keep the cursor past readCursor, since it is closed once getValue has returned.
	 */
	public final <I> I runQuery(String table, String[] columns, String selection,
								String[] args, String sortOrder, String limit, CursorMapper<? extends I> mapper) {
		Cursor cursor = getWritableDatabase().query(table, columns, selection, args, null, null, sortOrder, limit);

		try {
            mapper.readCursor(cursor);
            return mapper.getValue();
		}finally {
		    cursor.close();
		}
	}
	
	static void execRaw(SQLiteDatabase db, String sql)
	{
		db.execSQL(sql);
	}

	@SuppressWarnings("unchecked")
	private <I extends Identifiable> EntityDescriptor<I> getDao(I item) {
		return getDao((Class<I>)item.getClass());
	}

	@SuppressWarnings("unchecked")
	private <I extends Identifiable> EntityDescriptor<I> getDao(Class<I> type)
	{
		if (registeredTypes.contains(type)) {
			if (Job.class.equals(type)) {
				return (EntityDescriptor<I>)getJobDao();
			}else if (JobActivity.class.equals(type)) {
				return (EntityDescriptor<I>)getJobActivityDao();
			}else if (Reminder.class.equals(type)) {
				return (EntityDescriptor<I>)getReminderDao();
			}else if (Tag.class.equals(type)) {
				return (EntityDescriptor<I>)getAppComponent().getPreferenceStore();
			}
		}

		throw new IllegalStateException(String.format("either types were not " +
			"registered correctly or the type %s is wrong", type));
	}
	
	private LocationDao getJobDao(){
		return getAppComponent().getCache();
	}
	
	
	private LocationReminderStore getReminderDao() {
		return getAppComponent().getDao();
	}
	
	/**
	 * Write lock plus transaction: no shared or other exclusive caller runs at the same time.
	 */
	public final <T> T runExclusive(Callable<T> callable) {
		return runLocked(lock.writeLock(), callable);
	}
	
	/**
	 * Read lock plus transaction: several shared callers may run together, but none while an
	 * exclusive caller holds the lock.
	 */
	public final <T> T runShared(Callable<T> callable) {
		return runLocked(lock.readLock(), callable);
	}
	
	// Only the outermost call locks and opens a transaction; a failing callable yields null.
	private <T> T runLocked(Lock locker, Callable<T> callable )
	{
		// Example: a runExclusive nested inside another's callable finds db.inTransaction() true,
		// skips locking and joins the outer transaction, so its work commits or rolls back with
		// the outer one. When the callable throws, setTransactionSuccessful is skipped and
		// endTransaction rolls back the transaction this call began.
		boolean lock = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			if (!db.inTransaction()) {
				locker.lock();
				lock = true;
				db.beginTransaction();
			}
			
            T result = null;
			try {
                result = callable.call();

				if(lock)
					db.setTransactionSuccessful();
			}catch (Exception ignored) {
			}finally {

                // The transaction ends before the outer finally releases the lock, so the next
                // locked caller starts only after this transaction has finished.
                if (lock)
                    db.endTransaction();
            }
			return result;
		}finally {
			if (lock) locker.unlock();
		}
	}


	/**
	 * Holds the write lock without opening a transaction, so SQL run by the callable commits
	 * statement by statement unless an outer transaction exists, as SQLiteOpenHelper provides
	 * around onCreate and onUpgrade. Any exception is swallowed and the fallback returned.
	 */
	private <T> T runWithFallback(Callable<T> callable, T fallback) {
		try {
            lock.writeLock().lock();
            try {
                return callable.call();
            } finally {
                lock.writeLock().unlock();
            }
        } catch (InterruptedException ignored) {
        } catch (Exception ignored) {
        }

        return fallback;
	}

	static void createTables(HoursDatabase hoursDatabase, SQLiteDatabase db) {
		// Failures during table creation become false and are not rethrown, so onCreate and
		// UpgradeTask carry on after them.
		hoursDatabase.runWithFallback(new CreateTablesTask(hoursDatabase, db), false);
	}

	public final  <T> T runWithTimeout(TimeUnit unit, Callable<T> callable, T fallback) {
		try {
			// The wait is 5000 in the caller's unit: TimeUnit.MILLISECONDS waits five seconds,
			// TimeUnit.SECONDS about 83 minutes. If the lock is not acquired in time or the
			// callable throws, the fallback is returned.
			if (lock.writeLock().tryLock(5*1000, unit))
            {
                try {
                    return callable.call();
                } finally {
                    lock.writeLock().unlock();
                }
            }
		} catch (InterruptedException ignored) {
		} catch (Exception ignored) {
		}

        return fallback;
	}

    /**
     * Removes the listed indexes so createTables rebuilds them from current definitions; the tag
     * and jobActivityTag indexes are not listed and stay as they are, because createTables uses IF
     * NOT EXISTS.
     */
    static void dropIndexes(SQLiteDatabase db) {
        db.execSQL("drop index if exists locationActivityLocationIdx;");
        db.execSQL("drop index if exists locationActivityOrderByIdx;");
        db.execSQL("drop index if exists locationActivityOrderByIdx2;");
        db.execSQL("drop index if exists locationActivityLastActivityIdx;");
        db.execSQL("drop index if exists locationReminderLocationIdx;");
        db.execSQL("drop index if exists locationNameIdx;");

    }

	final class OpenHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "hft.db";

		public OpenHelper(Context context) {
            // The schema version equals the app's version code, so every new version code makes
            // SQLiteOpenHelper run onUpgrade once on the next open.
            super(context, DATABASE_NAME, null, ((EasyHours) context.getApplicationContext()).getVersionCode());
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			createTables(HoursDatabase.this, db);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			Object[] params = new Object[]{oldVersion, newVersion};
			runWithFallback(new UpgradeTask(HoursDatabase.this, sqLiteDatabase), false);
		}

		/**
		 * Overriding with no action replaces SQLiteOpenHelper's default, which throws when the
		 * version decreases, so an older build opens the newer file as it is.
		 */
		@Override
		public final void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			Object[] params = new Object[]{oldVersion, newVersion};
		}
	}
	


	static void vacuum(SQLiteDatabase db) {
        db.execSQL("VACUUM");
	}

	static boolean isIntegrityOk(SQLiteDatabase db) throws SQLiteDatabaseCorruptException {
		boolean integrityOk = true;
        Cursor c = null;
        try {
        	c = db.rawQuery("PRAGMA integrity_check", null);
            if (c.getCount() != 1 || c.getColumnCount() != 1 || !c.moveToNext() || !"ok".equals(c.getString(0))) {
                integrityOk = false;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return integrityOk;
    }

    /**
     * Table-qualified column names used in the trigger WHERE clauses of CreateTablesTask.
     */
    public interface QualifiedColumns {
		String reminderLocationColumn = "locationReminder." + JobActivitySchema.getLocationIdColumn();
		String activityLocationColumn = "locationActivity." + JobActivitySchema.getLocationIdColumn();
		String activityTagJobColumn = "jobActivityTag." + JobActivityTag.getJobActivityIdColumn();
		String activityTagTagColumn = "jobActivityTag." + JobActivityTag.getTagIdColumn();
	}
}
