/*
 * Base for dashboards exported as HTML. It fixes the format to ExportFormat.HTML and defaults the
 * template to the raw html_dashboard resource, which subclasses may override.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.R;

public abstract class HtmlDashboard extends BaseDashboardSpec {
    @Override
    public final ExportFormat getFormat() {
        return ExportFormat.HTML;
    }

    @Override
    public int getTemplateResId() {
        return R.raw.html_dashboard;
    }

    public HtmlDashboard(Context context, AppCache repository, AppSettings settings, RelativeDateFormatter preferences) {
        super(context, repository, settings, preferences);
    }
}
