/*
 * Map screen that shows one target point, such as a branch, next to the device's last known
 * position. A caller passes the title and coordinates to the static ViewMaps, which stores them in
 * static fields and starts the activity; onCreate then reads those fields. Setup order matters:
 * the map is fetched first, then the device marker is added, then the target marker is added and
 * the camera moves to it.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AppMaps extends FragmentActivity implements LocationListener {
	/**
	 * Static so that ViewMaps can hand values to the instance the system creates; they keep the
	 * last values passed until the next call.
	 */
	private static String title1;
	private static double latitude=0;
	private static double longitude=0;
    private GoogleMap map;
    /**
     * Stores the values before startActivity, so they are already set when onCreate runs.
     */
    public static void ViewMaps(Activity act, String title, double latitude1, double longitude1) {
    	title1=title;
    	latitude=latitude1;
    	longitude=longitude1;
        Intent intent = new Intent(act, AppMaps.class);
        act.startActivity(intent);
    }
    //**********************************************************************************************
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);
		TextView textTitle=((TextView)findViewById(R.id.textTitle));
		textTitle.setText(title1);
		findViewById(R.id.imageSearch).setVisibility(View.GONE);
		final LinearLayout linearMenu= findViewById(R.id.linearMenu);
		linearMenu.setOnClickListener(new menu_click());
		// Must come first, because SetNow and SetLocation both add markers to map.
		StartSetting();
		SetNow();
		// Runs after SetNow, so the camera finishes on the target and not on the device position.
		SetLocation(latitude,longitude,"Branch");
	}

   /**
    * Adds a marker at the device position with its coordinates in the title; if no fix exists, it
    * falls at 0,0.
    */
   private void SetNow() {
        LatLng address = getLocation();

        final MarkerOptions markerOptions = new MarkerOptions().
                position(new LatLng(address.latitude, address.longitude)).
                title("My- lat:" + Double.toString(address.latitude) + ", lon:" + Double.toString(address.longitude));
        map.addMarker(markerOptions);
    }
    private void SetLocation(double latitude,double longitude,String title) {
        try {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.title(title);
            map.addMarker(markerOptions);
            //Animate Camera to marker-1
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude))
                    .zoom(17.5f).bearing(300).tilt(50).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        catch (Exception ex){
            Global.addError("Error137", ex);
        }
    }

    /**
     * Tries each enabled provider in the order getProviders returns them and uses the first
     * non-null last known fix. Without coarse location permission or any fix it returns 0,0 and
     * does not request a new fix.
     */
    private LatLng getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        return new LatLng(0, 0);
    }

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
    private void StartSetting(){
        map = ((MapView) findViewById(R.id.map)).getMap();
    }

    private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            // The menu button closes the map and returns to the calling screen.
            finish();
		}
	}

}
