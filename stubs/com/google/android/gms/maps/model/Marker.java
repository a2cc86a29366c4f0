// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps is not
// served): a pin kept by the stand-in GoogleMap. Equality is identity, as for the real markers.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Called back by remove(); the owning map drops the marker from its list. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;
    private BitmapDescriptor icon;
    private boolean visible;
    private final boolean draggable;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.visible = true;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        if (owner != null) owner.onMarkerRemoved(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
