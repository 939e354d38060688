/*
 * Shows a single bus marker on a Google map and refreshes it on a timer. Once the map is ready, a
 * Runnable re-posts itself every interval seconds on a Handler. Each run either shows the trip
 * alert, when the trip has ended, or posts the school and route ids to the transport-map endpoint
 * through VolleyService. notifySuccess reads lat/lng from the reply and redraws the marker.
 * notifyError shows a snackbar on network failure, stops polling and logs out on status 498, and
 * otherwise shows the alert. onDestroyView and onDestroy cancel the pending runs, and
 * onDestroyView also dismisses the alert.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements IResult {
    private GoogleMap mgoogleMap;
    private String routeId, date;
    private Userdata.Details currentUser;
    private Userdata userData;
    private Marker marker;
    private BitmapDescriptor icon;
    private Runnable runnable;
    private Handler handler;
    /**
     * Polling period in seconds; the default of 15 is replaced by the school's map interval when
     * one is set.
     */
    private int interval = 15;
    private TextWithSingleButtonPopup alertDialog;
    /**
     * Read from the arguments and never changed afterwards; when true, each poll only shows the
     * alert and sends no request.
     */
    private boolean isTripEnded;
    /**
     * Makes the zoom animation run only for the first marker drawn.
     */
    private boolean isZoomed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
        currentUser = sp.getCurrentSchool(getActivity());
        userData = sp.getuserData(getActivity());
        if (currentUser != null && currentUser.getMapGetInterval() != null)
            interval = Integer.parseInt(currentUser.getMapGetInterval());
        Bundle bundle = this.getArguments();
        // getArguments returns null when no arguments were set, so a fragment created without them
        // fails here with NullPointerException.
        routeId = bundle.getString("routeId");
        date = bundle.getString("date");
        isTripEnded = bundle.getBoolean("isTripEnd");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        icon = BitmapDescriptorFactory.fromResource(R.drawable.bus);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mgoogleMap = googleMap;
                // Poll the bus position (or show the trip alert) every interval seconds
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isTripEnded)
                            setAlert();
                        else
                            subscribeToUpdates();
                        // Re-posts itself after doing the work; interval * 1000 converts seconds
                        // to milliseconds, e.g. 15 gives 15000.
                        handler.postDelayed(this, interval * 1000);
                    }
                };
                // The handler is reused, and clearing its queue first means a second onMapReady
                // call cannot start a second polling loop.
                if (handler == null)
                    handler = new Handler();
                handler.removeCallbacksAndMessages(null);
                handler.post(runnable);
            }
        });

        return view;
    }


    private void subscribeToUpdates() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schoolid", currentUser.getSchoolid());
            jsonObject.put("routeid", routeId);
            // The reply arrives asynchronously in notifySuccess or notifyError, tagged "map".
            new VolleyService(this).tokenBase(Request.Method.POST, "https://api.schoolapp.example/Prod/api/getTrasportMap", jsonObject, "map", userData.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once and reused, so its message is fixed at the first call; later calls
     * only re-show it if it is hidden. Its button pops this fragment.
     */
    private void setAlert() {
        String msg = "Driver didn't start the trip yet!";
        if(isTripEnded)
            msg = "Trip is ended";
        if (getActivity() != null) {
            if (alertDialog == null) {
                alertDialog = new TextWithSingleButtonPopup(getActivity(), msg, new TextWithSingleButtonPopup.btnClickListener() {
                    @Override
                    public void onClickBtn() {
                        ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");

                    }

                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                if (alertDialog != null && !alertDialog.isShowing())
                    alertDialog.show();
            } else {
                if (!alertDialog.isShowing())
                    alertDialog.show();
            }
        }
    }

    private void setMarker(String latitude, String longitude) {
        // Clearing the whole map keeps exactly one marker on screen.
        mgoogleMap.clear();
        // parseDouble throws NumberFormatException for a non-numeric coordinate from the server.
        double lt = Double.parseDouble(latitude);
        double longit = Double.parseDouble(longitude);
        LatLng originLatLng = new LatLng(lt, longit);
        marker = mgoogleMap.addMarker(new MarkerOptions().position(originLatLng).icon(icon));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(marker.getPosition());
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The camera jumps to the new position at zoom 16 on every update, so the view follows the
        // bus.
        mgoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(originLatLng, 16));
        // Only the first update also runs a 2000 ms zoom animation.
        if (!isZoomed) {
            mgoogleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 2000, null);
            isZoomed = true;
        }
    }
    @Override
    public void onDestroy() {

        // Removes only this runnable's pending posts.
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Polling stops when the view is torn down, before the map it draws on goes away.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismissDilog();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Replies that arrive after the fragment has detached are dropped.
        if (getActivity() != null) {
            if (requestType.equals("map")) {
                JSONObject obj = (JSONObject) response;
                try {
                    // The marker moves only when status is true; a false status leaves the
                    // previous marker in place.
                    if (obj.getBoolean("status")) {
                        JSONObject details = obj.getJSONObject("details");
                        String lat = details.getString("lat");
                        String longt = details.getString("lng");
                        setMarker(lat, longt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if(getActivity() != null) {
            if (requestType.equals("map")) {
                // A connectivity failure only shows the snackbar, and polling carries on.
                if (error instanceof NetworkError) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else if (error instanceof ServerError) {
                    try {
                        // The error body is read as UTF-8 JSON; if it cannot be parsed or lacks
                        // "message", the exception is caught and neither the logout nor the alert
                        // happens.
                        String data = new String(error.networkResponse.data, "utf-8");
                        int statusCode = error.networkResponse.statusCode;
                        JSONObject jobj = new JSONObject(data);
                        String msg = jobj.getString("message");
                        switch (statusCode) {
                            // Status 498 stops the polling loop before logging out, with this
                            // fragment passed as the logout callback.
                            case 498:
                                if(getActivity() != null){
                                    if(handler != null){
                                        if (runnable != null) {
                                            handler.removeCallbacks(runnable);
                                        }
                                    }

                                    ((MainActivity) getActivity()).calAPILogout(this);
                                }
                                break;
                            // Any other server status shows the trip alert, with its message
                            // chosen from isTripEnded.
                            default:
                                setAlert();
                        }

                    } catch (JSONException | UnsupportedEncodingException jerr) {

                    }

                }
            }
        }
    }
}
