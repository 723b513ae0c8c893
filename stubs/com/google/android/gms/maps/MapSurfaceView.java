/*
 * Part of the Google Maps stand-in (not the library): the plain view SupportMapFragment shows for
 * its GoogleMap. It draws no map tiles, only a background for the map type, the circles, the
 * markers, the my-location fix and the open info window, in a Web Mercator projection around the
 * camera; taps, long presses and drags on it reach the GoogleMap's listeners and camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * Projects points on a flat Web Mercator plane 256 dp times two to the zoom wide, centred on the
 * camera target; unlike Google Maps, tilt and bearing are kept in the camera but never applied,
 * and only one-finger drags move the camera, with no pinch zoom, rotation or tilt gestures.
 */
final class MapSurfaceView extends View {
    private final GoogleMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Marker windowMarker;
    private View windowView;
    /** True when windowView is only the contents, drawn inside the default frame. */
    private boolean windowFramed;
    private final RectF windowRect = new RectF();

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (MapSurfaceView.this.map.onMapLongClickListener != null) {
                    MapSurfaceView.this.map.onMapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!MapSurfaceView.this.map.getUiSettings().isScrollGesturesEnabled()) {
                    return false;
                }
                CameraPosition camera = MapSurfaceView.this.map.getCameraPosition();
                LatLng target = fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                MapSurfaceView.this.map.moveCamera(new CameraUpdate(
                        new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing)));
                return true;
            }
        });
    }

    /** Markers, circles or the info window changed. */
    void contentChanged() {
        windowMarker = null;
        windowView = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        if (windowMarker != null && windowRect.contains(x, y)) {
            if (map.onInfoWindowClickListener != null) {
                map.onInfoWindowClickListener.onInfoWindowClick(windowMarker);
            }
            return;
        }
        // The topmost (last added) marker under the tap wins.
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (markerBounds(marker).contains(x, y)) {
                map.markerTapped(marker);
                return;
            }
        }
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private double worldSize() {
        return 256.0 * density * Math.pow(2.0, map.getCameraPosition().zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng point) {
        return (float) (getWidth() / 2.0
                + (worldX(point.longitude) - worldX(map.getCameraPosition().target.longitude)) * worldSize());
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2.0
                + (worldY(point.latitude) - worldY(map.getCameraPosition().target.latitude)) * worldSize());
    }

    private LatLng fromScreen(float x, float y) {
        LatLng target = map.getCameraPosition().target;
        double wx = worldX(target.longitude) + (x - getWidth() / 2.0) / worldSize();
        double wy = worldY(target.latitude) + (y - getHeight() / 2.0) / worldSize();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360.0 - 180.0);
    }

    private float metersToPixels(double meters, double latitude) {
        double metersPerWorld = 40075016.686 * Math.cos(Math.toRadians(latitude));
        return (float) (meters / metersPerWorld * worldSize());
    }

    /** The icon is drawn with its bottom center on the position. */
    private RectF markerBounds(Marker marker) {
        float x = screenX(marker.getPosition());
        float y = screenY(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float w = icon != null ? icon.getWidth() : 24 * density;
        float h = icon != null ? icon.getHeight() : 36 * density;
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                ? Color.rgb(52, 72, 48) : Color.rgb(236, 232, 224));
        for (Circle circle : new ArrayList<>(map.circles)) {
            if (circle.getCenter() == null) {
                continue;
            }
            float cx = screenX(circle.getCenter());
            float cy = screenY(circle.getCenter());
            float r = metersToPixels(circle.getRadius(), circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(cx, cy, r, paint);
        }
        Marker shown = null;
        for (Marker marker : new ArrayList<>(map.markers)) {
            RectF bounds = markerBounds(marker);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(234, 67, 53));
                canvas.drawCircle(bounds.centerX(), bounds.top + bounds.width() / 2, bounds.width() / 2, paint);
                canvas.drawLine(bounds.centerX(), bounds.top + bounds.width(), bounds.centerX(), bounds.bottom, paint);
            }
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }
        Location location = map.myLocation;
        if (map.isMyLocationEnabled() && location != null) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(screenX(point), screenY(point), 6 * density, paint);
        }
        if (shown != null) {
            drawInfoWindow(canvas, shown);
        } else {
            windowMarker = null;
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker) {
        if (marker != windowMarker) {
            windowMarker = marker;
            windowView = null;
            windowFramed = false;
            if (map.infoWindowAdapter != null) {
                windowView = map.infoWindowAdapter.getInfoWindow(marker);
                if (windowView == null) {
                    windowView = map.infoWindowAdapter.getInfoContents(marker);
                    windowFramed = true;
                }
            }
            if (windowView != null) {
                windowView.measure(MeasureSpec.makeMeasureSpec(Math.max(1, getWidth()), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                windowView.layout(0, 0, windowView.getMeasuredWidth(), windowView.getMeasuredHeight());
            }
        }
        RectF bounds = markerBounds(marker);
        float pad = 8 * density;
        paint.setTextSize(14 * density);
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        float w;
        float h;
        if (windowView != null) {
            w = windowView.getMeasuredWidth();
            h = windowView.getMeasuredHeight();
        } else {
            w = Math.max(paint.measureText(title != null ? title : ""),
                    paint.measureText(snippet != null ? snippet : ""));
            h = paint.getTextSize() * (TextUtils.isEmpty(snippet) ? 1.3f : 2.6f);
        }
        float left = bounds.centerX() - w / 2;
        float top = bounds.top - h - 2 * pad;
        windowRect.set(left - pad, top - pad, left + w + pad, top + h + pad);
        if (windowView == null || windowFramed) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(windowRect, 4 * density, 4 * density, paint);
        }
        if (windowView != null) {
            canvas.save();
            canvas.translate(left, top);
            windowView.draw(canvas);
            canvas.restore();
        } else {
            paint.setColor(Color.BLACK);
            if (title != null) {
                canvas.drawText(title, left, top + paint.getTextSize(), paint);
            }
            if (snippet != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(snippet, left, top + paint.getTextSize() * 2.3f, paint);
            }
        }
    }
}
