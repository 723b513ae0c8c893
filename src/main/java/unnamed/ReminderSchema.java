/*
 * Defines the content URI layout, MIME types and column names for jobs, activities, reminders,
 * tags and job-activity-tag links under one authority. The outer static block sets the shared
 * authority, base URI, MIME prefix and path segments. Each nested schema class then builds its own
 * content URI and content type from those getters in its own static block. That block runs the
 * first time the nested class is used. The INSTANCE helpers offer static builders that append ids
 * or sub-paths to the content URIs.
 */
package unnamed;

import android.net.Uri;

public final class ReminderSchema {
    /**
     * INSTANCE is created before the static block below runs. The private constructor does
     * nothing, so it reads none of the fields that are still unset.
     */
    public static final ReminderSchema INSTANCE = new ReminderSchema();
    static {
        baseMimeType = "application/vnd.easyhours";
        authority = "easyhours";
        // authority must be assigned first, as on the line above; otherwise getAuthority would
        // still return null here.
        baseUri = Uri.parse("30xi://" + getAuthority());
        // These path segments are appended to the base URI by the nested schemas. For example, the
        // jobs content URI is the base URI plus /jobs.
        pathJobs = "jobs";
        pathActivities = "activities";
        pathReminders = "reminders";
        pathTags = "tags";
        pathJobActivityTags = "jobActivityTags";

    }

    private ReminderSchema() {
    }

    private static final String valueKey = "value";

    public static abstract class JobSchema {
        public static final JobUris INSTANCE = new JobUris();

        public static final class JobUris {
            private JobUris(){}

            /**
             * A null jobId yields the jobs collection URI. A jobId of 7 yields that URI with /7
             * appended.
             */
            public static Uri forJob(Long jobId) {
                return jobId != null ?
                        JobSchema.getContentUri().buildUpon().appendPath(String.valueOf(jobId.longValue())).build() :
                        JobSchema.getContentUri();
            }

        }

        /**
         * Set in this class's own static block. Calling the outer getters there triggers
         * ReminderSchema's initialization first, so the base values are ready.
         */
        private static final Uri contentUri;
        private static String contentType;
        private static String idColumn;

        private static String nameColumn;
        private static String latitudeColumn;
        private static String longitudeColumn;

        private static String cityColumn;
        private static String provinceColumn;
        private static String postalCodeColumn;
        private static String streetAddressColumn;
        private static String countryColumn;

        private static String fenceEnabledColumn;
        private static String fenceRangeColumn;

        private static String archivedColumn;
        private static String rateColumn;
        private static String colorColumn;

        /**
         * The getters expose private static values that nothing outside this class can reassign,
         * though only contentUri is final.
         */
        public static final Uri getContentUri() {
            return contentUri;
        }

        public static final String getContentType() {
            return contentType;
        }

        public static final String getIdColumn() {
            return idColumn;
        }

        public static final String getNameColumn() {
            return nameColumn;
        }

        public static final String getLatitudeColumn() {
            return latitudeColumn;
        }

        public static final String getLongitudeColumn() {
            return longitudeColumn;
        }

        public static final String getCityColumn() {
            return cityColumn;
        }

        public static final String getProvinceColumn() {
            return provinceColumn;
        }

        public static final String getPostalCodeColumn() {
            return postalCodeColumn;
        }

        public static final String getStreetAddressColumn() {
            return streetAddressColumn;
        }

        public static final String getCountryColumn() {
            return countryColumn;
        }

        public static final String getFenceEnabledColumn() {
            return fenceEnabledColumn;
        }

        public static final String getFenceRangeColumn() {
            return fenceRangeColumn;
        }

        public static final String getArchivedColumn() {
            return archivedColumn;
        }

        public static final String getRateColumn() {
            return rateColumn;
        }

        public static final String getColorColumn() {
            return colorColumn;
        }


        static {
            contentUri = ReminderSchema.getBaseUri().buildUpon().appendPath(ReminderSchema.getPathJobs()).build();
            // Gives 'application/vnd.easyhours.job' from the outer MIME prefix.
            contentType = ReminderSchema.getBaseMimeType() + ".job";

            // '_id' is the row-id column name that Android's CursorAdapter expects, and every
            // schema here uses it.
            idColumn = "_id";

            nameColumn = "name";
            latitudeColumn = "latitude";
            longitudeColumn = "longitude";

            cityColumn = "city";
            provinceColumn = "province";
            countryColumn = "country";
            streetAddressColumn = "streetAddress";
            postalCodeColumn = "postalCode";

            fenceEnabledColumn = "fenceEnabled";
            fenceRangeColumn = "fenceRange";

            archivedColumn = "archived";
            rateColumn = "rate";
            colorColumn = "color";
        }
    }


    public static abstract class JobActivitySchema {
        public static final LocationActivityColumnsCompanion INSTANCE = new LocationActivityColumnsCompanion();

        public static final class LocationActivityColumnsCompanion {
            private LocationActivityColumnsCompanion(){}

            /**
             * Nests activities under one job: job 7 gives the jobs URI plus /7/activities. The
             * long is boxed, so forJob never receives null from here.
             */
            public static Uri forJob(long jobId) {
                return JobSchema.JobUris.forJob(jobId)
                        .buildUpon()
                        .appendPath(ReminderSchema.getPathActivities())
                        .build();
            }

            /**
             * Addresses a single activity directly under the activities URI, not under its job: id
             * 12 gives the activities URI plus /12.
             */
            public static Uri forActivity(long scheDayId) {
                return JobActivitySchema.getContentUri()
                        .buildUpon()
                        .appendPath(String.valueOf(scheDayId))
                        .build();
            }
        }

        private static final Uri contentUri;
        private static String contentType;
        private static String idColumn;
        private static String startTimeFenceTriggeredColumn;
        private static String endTimeFenceTriggeredColumn;

        private static String startTimeColumn;
        private static String endTimeColumn;

        private static String locationIdColumn;

        private static String noteColumn;

        private static String rateColumn;

        private static String typeColumn;

        /**
         * Follows the same getter pattern as JobSchema; only contentUri is final.
         */
        public static final Uri getContentUri() {
            return contentUri;
        }

        public static final String getContentType() {
            return contentType;
        }

        public static final String getIdColumn() {
            return idColumn;
        }

        public static final String getStartTimeFenceTriggeredColumn() {
            return startTimeFenceTriggeredColumn;
        }

        public static final String getEndTimeFenceTriggeredColumn() {
            return endTimeFenceTriggeredColumn;
        }

        public static final String getStartTimeColumn() {
            return startTimeColumn;
        }

        public static final String getEndTimeColumn() {
            return endTimeColumn;
        }

        public static final String getLocationIdColumn() {
            return locationIdColumn;
        }

        public static final String getNoteColumn() {
            return noteColumn;
        }

        public static final String getRateColumn() {
            return rateColumn;
        }

        public static final String getTypeColumn() {
            return typeColumn;
        }

        static {
            // The base URI plus /activities, the same segment that forJob appends under a job.
            contentUri = ReminderSchema.getBaseUri().buildUpon().appendPath(ReminderSchema.getPathActivities()).build();
            // Gives 'application/vnd.easyhours.activity', which JobActivityTag extends for its own
            // type.
            contentType = ReminderSchema.getBaseMimeType() + ".activity";


            idColumn = "_id";

            startTimeFenceTriggeredColumn = "startTimeFenceTriggered";
            endTimeFenceTriggeredColumn = "endTimeFenceTriggered";

            startTimeColumn = "startTime";
            endTimeColumn = "endTime";

            locationIdColumn = "locationId";

            noteColumn = "note";

            rateColumn = "rate";

            typeColumn = "type";
        }


    }



    public static abstract class LocationReminderColumns {
        public static final ReminderUris INSTANCE = new ReminderUris();

        public static final class ReminderUris {
            private ReminderUris(){}

            /**
             * Reminder id 3 gives the reminders URI with /3 appended.
             */
            public static Uri forReminder(long reminderId) {
                return LocationReminderColumns.getContentUri().buildUpon().appendPath(String.valueOf(reminderId))
                        .build();
            }
        }

        private static final Uri contentUri;
        private static String contentType;

        private static String idColumn;
        private static String reminderTypeColumn;
        private static String enabledColumn;
        private static String messageColumn;
        private static String durationInMinutesColumn;
        private static String timeInMinutesColumn;
        /**
         * Has the same string, 'locationId', as JobActivitySchema's location id column.
         */
        private static String locationIdColumn;

        public static final Uri getContentUri() {
            return contentUri;
        }

        public static final String getContentType() {
            return contentType;
        }

        public static final String getIdColumn() {
            return idColumn;
        }

        public static final String getReminderTypeColumn() {
            return reminderTypeColumn;
        }

        public static final String getEnabledColumn() {
            return enabledColumn;
        }

        public static final String getMessageColumn() {
            return messageColumn;
        }

        public static final String getDurationInMinutesColumn() {
            return durationInMinutesColumn;
        }

        public static final String getTimeInMinutesColumn() {
            return timeInMinutesColumn;
        }

        public static final String getLocationIdColumn() {
            return locationIdColumn;
        }


        static {
            // The base URI plus /reminders.
            contentUri = ReminderSchema.getBaseUri().buildUpon().appendPath(ReminderSchema.getPathReminders()).build();

            // Gives 'application/vnd.easyhours.reminder'.
            contentType = ReminderSchema.getBaseMimeType() + ".reminder";

            idColumn = "_id";

            reminderTypeColumn = "reminderType";
            enabledColumn = "enabled";
            messageColumn = "message";
            durationInMinutesColumn = "durationInMinutes";
            timeInMinutesColumn = "timeInMinutes";

            locationIdColumn = "locationId";
        }

    }


    public static abstract class TagColumns {
        public static final TagUris INSTANCE = new TagUris();

        public static final class TagUris {
            private TagUris(){}
        }

        private static final Uri contentUri;
        private static final String contentType;

        private static String idColumn;
        private static String nameColumn;

        /**
         * Only the id and name columns have getters; the tag URI and type are kept private.
         */
        public static final String getIdColumn() {
            return idColumn;
        }

        public static final String getNameColumn() {
            return nameColumn;
        }

        static {
            // The base URI plus /tags. The MIME type below is 'application/vnd.easyhours.tag'.
            contentUri = ReminderSchema.getBaseUri().buildUpon().appendPath(ReminderSchema.getPathTags()).build();
            contentType = ReminderSchema.getBaseMimeType() + ".tag";

            idColumn = "_id";
            nameColumn = "name";
        }


    }


    public static abstract class JobActivityTag {
        public static final JobActivityTagUris INSTANCE = new JobActivityTagUris();

        public static final class JobActivityTagUris {
            private JobActivityTagUris(){}
        }

        private static final Uri contentUri;
        private static String contentType;

        private static String idColumn;

        private static String jobActivityIdColumn;
        private static String tagIdColumn;

        /**
         * Unlike TagColumns, this class exposes its content type, but not its content URI.
         */
        public static final String getContentType() {
            return contentType;
        }

        public static final String getIdColumn() {
            return idColumn;
        }

        public static final String getJobActivityIdColumn() {
            return jobActivityIdColumn;
        }

        public static final String getTagIdColumn() {
            return tagIdColumn;
        }


        static {
            // The base URI plus /jobActivityTags.
            contentUri = ReminderSchema.getBaseUri().buildUpon().appendPath(ReminderSchema.getPathJobActivityTags()).build();

            // Built from JobActivitySchema rather than from the outer prefix, giving
            // 'application/vnd.easyhours.activity.tag'. Reading it first initializes
            // JobActivitySchema.
            contentType = JobActivitySchema.getContentType() + ".tag";

            idColumn = "_id";
            // Column names for the two ids that a link row holds.
            jobActivityIdColumn = "jobActivityId";
            tagIdColumn = "tagId";
        }


    }




    /**
     * These fields must stay without initializers. Static initializers run in textual order, so an
     * initializer here would run after the static block at the top of the class and overwrite its
     * value.
     */
    private static String baseMimeType;
    private static String authority;
    /**
     * Final, yet assigned in the static block; this is allowed because that block runs exactly
     * once.
     */
    private static final Uri baseUri;

    private static String pathJobs;
    private static String pathActivities;
    private static String pathReminders;
    private static String pathTags;
    private static String pathJobActivityTags;

    /**
     * The nested schemas' static blocks use these accessors to build their URIs and MIME types.
     */
    public static String getBaseMimeType() {
        return baseMimeType;
    }

    public static String getAuthority() {
        return authority;
    }

    /**
     * The root of every content URI here; each nested content URI extends it with one path
     * segment.
     */
    public static Uri getBaseUri() {
        return baseUri;
    }

    public static String getPathJobs() {
        return pathJobs;
    }

    public static String getPathActivities() {
        return pathActivities;
    }

    public static String getPathReminders() {
        return pathReminders;
    }

    public static String getPathTags() {
        return pathTags;
    }

    public static String getPathJobActivityTags() {
        return pathJobActivityTags;
    }

}
