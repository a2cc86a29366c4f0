/*
 * Extends Badge with a notification radius and a view type, which readJson reads after Badge's own
 * fields.
 */
package app.model;

import org.json.JSONObject;

public class NotificationSpot extends Badge {
    private Integer notificationRadius;
    /**
     * The 0 default holds only until readJson runs, which assigns readInt's result without a null
     * check.
     */
    private Integer viewType = 0;

    public Integer getNotificationRadius() {
        return notificationRadius;
    }

    public Integer getViewType() {
        return viewType;
    }

    @Override
    public void readJson(final JSONObject json){
        super.readJson(json);

        this.notificationRadius = this.readInt(json, "notification_radius");
        this.viewType = this.readInt(json, "view_type");
    }
}
