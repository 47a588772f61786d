/*
 * Shows a Google Map with a single marker. onCreate requests the map asynchronously, reads the
 * marker title from a string resource and checks for Google Play services. When the map is ready,
 * onMapReady places the marker, centres the camera on it and installs an info window adapter that
 * fills a custom layout.
 */
package com.talrotia.android.iq.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.log.AppFacade;

import com.ettrade.ssplus.android.mib.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class CompanySiteActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Read in onCreate and used by onMapReady as the marker title, which the info window then
	 * shows as the name.
	 */
	private String markerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppFacade.applyTheme(this, false);
		setContentView(R.layout.com_talrotia_company_site);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		markerTitle = AppFacade
				.getFormattedString(R.string.com_talrotia_map_name1);
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// When the check fails, the error dialog for that result code is shown; the map request
		// above has already been made regardless.
		if(result != ConnectionResult.SUCCESS){
			googleAPI.getErrorDialog(this, result, 0).show();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		LatLng latLng = new LatLng(22.29274, 114.20711);
		googleMap.addMarker(new MarkerOptions().position(latLng)
				.title(markerTitle));
		// Centres on the same fixed position as the marker at zoom level 13.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
		// The adapter applies to every info window opened on this map, so the marker added above
		// uses it.
		googleMap.setInfoWindowAdapter(new CompanyInfoWindowAdapter());
	}

	private class CompanyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View infoView;

		CompanyInfoWindowAdapter() {
			// Inflated once and reused for each info window, with its text refreshed on every
			// call.
			infoView = getLayoutInflater().inflate(R.layout.com_talrotia_companydetail, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null lets the map keep its default window frame and ask getInfoContents
			// for the inner view.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			((TextView) infoView.findViewById(R.id.name))
					.setText(marker.getTitle());
			((TextView) infoView.findViewById(R.id.location))
				.setText(AppFacade.getFormattedString(R.string.com_talrotia_map_location1));
			((TextView) infoView.findViewById(R.id.phone))
				.setText(AppFacade.getFormattedString(R.string.com_talrotia_map_phone1));
			((TextView) infoView.findViewById(R.id.fax))
				.setText(AppFacade.getFormattedString(R.string.com_talrotia_map_fax1));
			return infoView;
		}
	}
}
