/*
 * Base for report builders that render a Mustache template, chosen by the subclass through
 * getTemplateResId, into bytes or into a file. Subclasses turn their data of type D into a
 * parameter map. They start from buildParams for shared labels, colors and the sharer's details,
 * add their own entries, and pass the map to renderBytes or renderToFile. compileTemplate reads
 * the raw template through the app cache on every render and picks the escaper from the subclass's
 * export format: CSV, HTML, or none. Both render paths catch IOException; renderBytes then returns
 * null.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.R;
import com.samskivert.mustache.Escapers;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class ReportGenerator<D> extends ShareBase {

    public static final Companion Companion = new Companion((byte) 0);
    private static final String[][] escapePairs = new String[][]{{"©", "Copyright "}};
    /**
     * Built once from the constant pair table and shared by every instance.
     */
    private static final Mustache.Escaper csvEscaper = Escapers.simple(Arrays.copyOf(escapePairs, escapePairs.length));
    protected final RelativeDateFormatter dateFormats;

    public ReportGenerator(Context context, AppCache settings, AppSettings shareData, RelativeDateFormatter dateFormats) {
        super(context, settings, shareData);
        this.dateFormats = dateFormats;
    }

    /**
     * Returns the trimmed text, or Boolean false when the input is null or blank, so a Mustache
     * section like {{#myName}} is skipped. For example, "  Ann " gives "Ann", while "   " gives
     * false.
     */
    protected static Object trimOrFalse(CharSequence str) {
        String trimmed = str != null ? str.toString().trim() : (String)"";
        if (trimmed.length() == 0) {
            return Boolean.valueOf(false);
        }
        else {
            return trimmed;
        }
    }

    /**
     * A fresh mutable map is built on each call, so subclasses can add keys without affecting
     * other renders.
     */
    protected final Map<String, Object> buildParams() {
        HashMap params = new HashMap();
        params.put("appNameLabel", this.context.getString(R.string.appName));
        params.put("appPublisherLabel", this.context.getString(R.string.appPublisher));
        params.put("appLink", this.context.getString(R.string.appLink));
        params.put("appEmailLogo", this.context.getString(R.string.appEmailLogo));
        params.put("appPublisherLink", this.context.getString(R.string.appPublisherLink));
        // Color resolved by ThemeUtils from the action color attribute and resource, then written
        // as hex text for the template's styles.
        params.put("themeColor", ColorUtils.toHexString(ThemeUtils.resolveThemeColor(this.context, R.attr.actionColor, R.color.actionColor)));
        // These three colors are fixed and do not follow the theme.
        params.put("fontColor", "#555555");
        params.put("footerBackground", "#FFFFFF");
        params.put("footerColor", "#797979");
        params.put("sharedByLabel", this.context.getString(R.string.sharedBy));
        Context context = this.context;
        Object[] formatArgs = new Object[1];
        RelativeDateFormatter.DateFormats companion = RelativeDateFormatter.dateFormats;
        formatArgs[0] = RelativeDateFormatter.DateFormats.getBestPattern(this.context, "yyyy").format(new Date());
        params.put("copyrightLabel", context.getString(R.string.copyright, formatArgs));
        params.put("allRightsReservedLabel", this.context.getString(R.string.allRightsReserved));
        params.put("nameLabel", this.context.getString(R.string.name));
        params.put("organizationLabel", this.context.getString(R.string.organization));
        params.put("locationLabel", this.context.getString(R.string.location));
        params.put("dateLabel", this.context.getString(R.string.date));
        params.put("inLabel", this.context.getString(R.string.in));
        params.put("outLabel", this.context.getString(R.string.out));
        params.put("typeLabel", this.context.getString(R.string.type));
        params.put("hoursLabel", this.context.getString(R.string.hours));
        params.put("amountLabel", this.context.getString(R.string.amount));
        params.put("tagLabel", this.context.getString(R.string.tag));
        params.put("noteLabel", this.context.getString(R.string.note));
        params.put("totalLabel", this.context.getString(R.string.total));
        // A blank name or organization becomes false, so templates can omit those lines.
        params.put("myName", trimOrFalse(this.shareData.getName()));
        params.put("myOrganization", trimOrFalse(this.shareData.getOrganization()));
        // The share toggles go into the map exactly as the settings return them, for templates to
        // test.
        params.put("shareTimes", this.shareData.getShareTimes());
        params.put("shareAmount", this.shareData.getShareAmount());
        params.put("shareTag", this.shareData.getShareTag());
        return (Map)params;
    }

    /**
     * The escaper decides how each {{value}} is written: entity-escaped for HTML, with the ©
     * substitution for CSV, and unchanged for any other format.
     */
    private Template compileTemplate(int resId) throws IOException {
        Mustache.Compiler compiler = Mustache.compiler();
        Intrinsics.checkExpressionValueIsNotNull(compiler, "Mustache.compiler()");
        Mustache.Compiler escapingCompiler;
        // areEqual accepts a null format, which falls through to the no-escaping branch.
        if (Intrinsics.areEqual((Object)ExportFormat.CSV, this.getFormat())) {
            escapingCompiler = compiler.withEscaper(csvEscaper);
            Intrinsics.checkExpressionValueIsNotNull(escapingCompiler, "compiler.withEscaper(CSV)");
        } else if (Intrinsics.areEqual((Object)ExportFormat.HTML, this.getFormat())) {
            escapingCompiler = compiler.withEscaper(Escapers.HTML);
            Intrinsics.checkExpressionValueIsNotNull(escapingCompiler, "compiler.withEscaper(Escapers.HTML)");
        } else {
            escapingCompiler = compiler.withEscaper(Escapers.NONE);
            Intrinsics.checkExpressionValueIsNotNull(escapingCompiler, "compiler.withEscaper(Escapers.NONE)");
        }

        // The raw resource is read and compiled on each call; nothing is cached between renders.
        Template template = escapingCompiler.compile(this.settings.readRawResource(resId));
        Intrinsics.checkExpressionValueIsNotNull(template, "compiler.compile(InputSt….openRawResource(resId)))");
        return template;
    }

    public abstract int getTemplateResId();

    /**
     * Subclass hook that renders data to bytes, paired with a tag string.
     */
    public abstract ShareBase.TaggedValue<byte[]> buildBytes(D data);

    /**
     * Subclass hook that renders data to a file, paired with a tag string.
     */
    public abstract ShareBase.TaggedValue<File> buildFile(D data);

    /**
     * Returns the rendered text as UTF-8 bytes, or null when compiling the template raised
     * IOException; runtime exceptions from rendering propagate.
     */
    public final byte[] renderBytes(Map<String, ?> params) {
        String text;
        try {
            text = this.compileTemplate(this.getTemplateResId()).execute(params);
        } catch (IOException e) {
            text = (String)null;
        }

        byte[] bytes;
        if (text != null) {
            bytes = text.getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        } else {
            bytes = (byte[])null;
        }

        return bytes;
    }

    /**
     * Each call writes into a new directory named reports/ plus the current milliseconds, so
     * separate renders get separate directories unless started in the same millisecond.
     */
    public final File renderToFile(String name, Map<String, ?> params) {
        Writer writer = (Writer)null;
        File out = (File)null;

        try {
            Template template = this.compileTemplate(this.getTemplateResId());
            File dir = this.settings.sharedFile("reports/" + System.currentTimeMillis());
            dir.mkdir();
            out = new File(dir, name);
            // FileWriter uses the platform default charset, which on Android is UTF-8, the same
            // encoding renderBytes produces.
            writer = (Writer)(new FileWriter(out));
            template.execute(params, writer);
        } catch (IOException e) {
            // the file, if it was created, is returned anyway
        } finally {
            // Closing flushes the buffered text, so it runs even after a failed render.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored){}
            }

        }

        return out;
    }

    /**
     * Holds no state; the public byte constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(byte marker) {
            this();
        }
    }
}
