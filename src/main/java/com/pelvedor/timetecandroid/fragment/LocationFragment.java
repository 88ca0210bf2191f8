/*
 * Shows a map centred on one position, looks up a street address for it and pins a marker with
 * that address. onCreateView inflates the layout and calls setupMap, which loads the localized
 * labels and asks the child map fragment for its map asynchronously. When the map is ready,
 * resolveAddress runs lookupAddress on a worker thread and posts placeMarker back to the UI
 * thread. The position field is shared by all three steps, so setPosition has to be called before
 * the map becomes ready.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationFragment extends Fragment {
	private GoogleMap map;
	private View rootView;
	private LatLng position;
	private String addressLabel, unknownAddressMsg;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_location, container, false);
		setupMap();
		return rootView;
	}

	private void resolveAddress(){
		// Both coordinates must be non-zero, so a point on the equator or the prime meridian (for
		// example 0.0, 10.5) gets no lookup and no marker.
		if(position.latitude != 0.0 && position.longitude != 0.0){
			// The lookup can block, so it runs on a worker thread and the marker is placed on the UI thread.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String address = lookupAddress();
					// lookupAddress returns null only when the geocoder throws IOException, and in
					// that case no marker is placed.
					if(address != null)
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								placeMarker(position, address);
							}
						});
				}
			}).start();
		}
	}
	
	private void placeMarker(LatLng latlng, String location) {
		// The camera jumps to the position at zoom level 16 with no animation.
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, 16);
		map.moveCamera(cu);
		// Creates and adds marker to the map.
		Marker marker = map.addMarker(new MarkerOptions()
				.position(latlng)
				.title(addressLabel)
				.snippet(location)
				.icon(BitmapDescriptorFactory.defaultMarker(0)));
		if (marker != null) {
			marker.showInfoWindow();
		}
	}


	private void setupMap() {
		Context context = this.getActivity().getApplicationContext();
		// Each label is read from the language preferences by key and falls back to the bundled
		// string resource when the key is absent.
		SharedPreferences langPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		String backLabel = langPrefs.getString("back", getResources().getString(R.string.action_back));
		addressLabel = langPrefs.getString("address", getResources().getString(R.string.address));
		unknownAddressMsg = langPrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));

		Button btnBack = (Button) rootView.findViewById(R.id.btn_location_back);
		btnBack.setText(backLabel);
		
		// The map must be a child fragment with id map. If it is not found, no map callback fires,
		// so no lookup runs.
		SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		if (mapFrag != null) {
			mapFrag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap m) {
					map = m;
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					resolveAddress();
				}
			});
		}
	}
	
	private String lookupAddress() {
		Geocoder geocoder = new Geocoder(getActivity());
		List<Address> addresses;
		try {
			// Only one result is requested. The loop below retries while the result is null or
			// empty and i is 0 to 3, which allows at most five calls in total.
			addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
			int i = 0;
			// Retry the lookup while the geocoder returns no result
			while ((addresses == null || addresses.size() == 0) && i <= 3) {
				addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
				i++;
			}
		} catch (IOException e) {
			return null;
		}
		// Parts are joined as thoroughfare, address line, postal code. For example, "Main St", "12
		// Main St, Town" and "12345" give "Main St, 12 Main St, Town, 12345".
		String address = "";
		try {
			if (addresses != null && addresses.size() > 0) {
				Address addressObj = addresses.get(0);
				if (addressObj.getThoroughfare() != null && addressObj.getThoroughfare().length() > 0)
					address += addressObj.getThoroughfare() + ", ";
				if (addressObj.getAddressLine(0) != null && addressObj.getAddressLine(0).length() > 0)
					address += addressObj.getAddressLine(0) + ", ";
				else if (addressObj.getMaxAddressLineIndex() > 0 && (addressObj.getAddressLine(0) == null || addressObj.getAddressLine(0).equalsIgnoreCase(""))
						&& addressObj.getAddressLine(1) != null && addressObj.getAddressLine(1).length() > 0) {
						address += addressObj.getAddressLine(1) + ", ";
				}
				if (addressObj.getPostalCode() != null && addressObj.getPostalCode().length() > 0)
					address += addressObj.getPostalCode();
			} else {
				// With no geocoder result, the raw coordinates are shown instead, for example
				// "3.1,101.6".
				address = position.latitude + "," + position.longitude;
			}
		} catch (Exception e) {
			e.getMessage();
			// Any exception while reading the address fields resets the text, and the
			// unknown-address message is returned instead.
			address = "";
		}
		// An address left as the empty literal, with no part appended, is replaced by the
		// localized unknown-address message.
		return address == "" ? unknownAddressMsg : address;
	}

	/**
	 * Must be set before onMapReady fires, because resolveAddress reads position without a null
	 * check.
	 */
	public void setPosition(LatLng datapos) {
		this.position = datapos;
	}
}
