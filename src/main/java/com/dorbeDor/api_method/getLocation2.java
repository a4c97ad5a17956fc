/*
 * Finds the device's current position once through Google Play services' fused location API and
 * reverse-geocodes it into static fields: postal code, address line, city, district, latitude and
 * longitude. The constructor either starts the Play services connection or, when locate is false,
 * fills those fields with fixed defaults. Connecting leads to onConnected, which requests updates.
 * The first onLocationChanged disconnects, geocodes the fix and stores the results. The fields are
 * static, so every instance writes the same values and the last write wins.
 */
package com.dorbeDor.api_method;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class getLocation2 implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{


    Context context;

    GoogleApiClient mGoogleApiClient;
    LocationRequest  mLocationRequest;

    /**
     * Stays null until a fix arrives; the this.location assignment in onLocationChanged writes to
     * this static field.
     */
    public static Location location=null;
    public static String zipCode,address,city,area;
    /**
     * ll holds latitude and yy holds longitude; both start at the same coordinates that
     * setTryCatch writes.
     */
    public static Double ll=25.078055,yy=121.572656;

    public getLocation2(Context context,boolean locate) {
        this.context = context;
        if (locate){

            mGoogleApiClient = new GoogleApiClient.Builder(this.context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            LocationManager mLocationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // When both the GPS and network providers are off, the client is built but not
            // connected here, so the static fields keep whatever values they already had.
            if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&
                    !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){

                Toast.makeText(context, "請開啟定位服務", Toast.LENGTH_LONG).show();

            }
            else {

                reflash();
            }

        }else{
            setTryCatch();
        }



    }
    public void reflash(){

        mGoogleApiClient.connect();
    }


    @Override
    public void onLocationChanged(Location location) {
        // Disconnecting on the first fix ends the 1000 ms update stream, so each connect geocodes
        // only one location.
        mGoogleApiClient.disconnect();
        Geocoder geocoder = new Geocoder(context, Locale.TRADITIONAL_CHINESE);
        this.location = location;
        try {

            // Asks for at most one address. An empty list makes get(0) throw
            // IndexOutOfBoundsException, which leaves every field except location unchanged.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            zipCode=addresses.get(0).getPostalCode();
            address=addresses.get(0).getAddressLine(0);
            city=addresses.get(0).getAdminArea();
            area=addresses.get(0).getLocality();
            ll=location.getLatitude();
            yy=location.getLongitude();

        } catch (IndexOutOfBoundsException e) {
            if(global.isTesting)
                Log.e("yabe",  "e2"+e.toString());
        } catch (IOException e) {
            if(global.isTesting){
                Log.e("yabe",  "e"+e.toString());
                e.printStackTrace();
            }
            // A geocoder I/O failure replaces the fields with the fixed defaults rather than
            // keeping stale values.
            setTryCatch();
        }

    }
    public void setTryCatch(){
        zipCode="114";
        address="示範市範例區測試路1號";
        city="台北市";
        area="內湖區";
        ll=25.078055;
        yy=121.572656;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        // If neither fine nor coarse permission is granted, it returns without requesting updates
        // and without disconnecting, so no callback fills the fields.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }


        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
