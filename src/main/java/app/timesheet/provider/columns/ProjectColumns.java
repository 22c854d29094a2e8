/*
 * Lists the projects table columns in order, so index 2 of a cursor queried with this projection
 * is project_title.
 */
package app.timesheet.provider.columns;

/** Columns of the projects table. */
public interface ProjectColumns {

    String[] COLUMNS = new String[]{
            "_id",
            "uuid",
            "project_title",
            "project_employer",
            "project_status",
            "project_description",
            "project_salary",
            "project_office",
            "project_color",
            "project_order",
            "project_task_default_billable",
            "user",
            "deleted",
            "updated",
            "project_team_id",
            "created"
    };
}
