/*
 * Singleton report spec that picks the CSV export format and the raw csv_dashboard template, and
 * passes its four injected dependencies unchanged to BaseDashboardSpec.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class CsvReport extends BaseDashboardSpec {
    @Override
    public final int getTemplateResId() {
        return R.raw.csv_dashboard;
    }

    @Inject
    public CsvReport(Context context, AppCache appCache, AppSettings appSettings, RelativeDateFormatter dateFormats) {
        super(context, appCache, appSettings, dateFormats);
    }

    @Override
    public final ExportFormat getFormat() {
        return ExportFormat.CSV;
    }
}
