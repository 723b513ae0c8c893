/*
 * Turns database rows into Job objects. bindColumns looks up each column's position once per
 * cursor, and readItem then builds a Job from the current row using those positions. A column the
 * cursor lacks is reported as -1 and yields a default instead of a read: null for text and
 * coordinates, false for both flags, 0 for the radius and 0.0 for the rate. The id has no such
 * fallback, so every cursor passed in must include the id column.
 */
package unnamed;

import android.database.Cursor;

import com.ralnenex.handsfreetime.model.Job;

public final class JobCursorMapper implements EntityDescriptor.CursorReader {

  /**
   * Positions set by bindColumns; each is -1 when the cursor has no such column, which readItem
   * treats as absent.
   */
  private int idIndex;
  private int nameIndex;
  private int postalCodeIndex;
  private int countryIndex;
  private int provinceIndex;
  private int cityIndex;
  private int streetAddressIndex;
  private int latitudeIndex;
  private int longitudeIndex;
  private int fenceEnabledIndex;
  private int radiusIndex;
  private int archivedIndex;
  private int rateIndex;
  private int colorIndex;

  JobCursorMapper() { }

  /**
   * Must run for each new cursor before readItem, since the index fields start at 0 and would
   * otherwise all point at the first column.
   */
  @Override
  public void bindColumns(Cursor cursor) {

    idIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getIdColumn());
    nameIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getNameColumn());
    postalCodeIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getPostalCodeColumn());
    countryIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getCountryColumn());
    provinceIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getProvinceColumn());
    cityIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getCityColumn());
    streetAddressIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getStreetAddressColumn());

    latitudeIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getLatitudeColumn());
    longitudeIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getLongitudeColumn());
    fenceEnabledIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getFenceEnabledColumn());
    radiusIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getFenceRangeColumn());
    archivedIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getArchivedColumn());
    rateIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getRateColumn());
    colorIndex = cursor.getColumnIndex(ReminderSchema.JobSchema.getColorColumn());
  }

  @Override
  public Object readItem(Cursor cursor) {
    // A flag is true only when its stored short is above zero, so a stored 1 gives true and a
    // stored 0 gives false. The constructor takes postal code, city, province, street address,
    // country in that order, which differs from the column order, so keep the two in step when
    // adding fields.
    return new Job(cursor.getLong(idIndex), nameIndex == -1 ? null : cursor.getString(nameIndex),
        latitudeIndex == -1 ? null : CursorUtils.getDoubleOrNull(cursor, latitudeIndex),
        longitudeIndex == -1 ? null : CursorUtils.getDoubleOrNull(cursor, longitudeIndex),
        postalCodeIndex == -1 ? null : cursor.getString(postalCodeIndex), cityIndex == -1 ? null : cursor.getString(cityIndex),
        provinceIndex == -1 ? null : cursor.getString(provinceIndex),
        streetAddressIndex == -1 ? null : cursor.getString(streetAddressIndex), countryIndex == -1 ? null : cursor.getString(countryIndex),
        fenceEnabledIndex != -1 && cursor.getShort(fenceEnabledIndex) > 0, radiusIndex == -1 ? 0 : cursor.getInt(radiusIndex),
        archivedIndex != -1 && cursor.getShort(archivedIndex) > 0,
        rateIndex == -1 ? 0.0 : cursor.getDouble(rateIndex),
        colorIndex == -1 ? null : cursor.getString(colorIndex));
  }
}
