// Stand-in for Play services base's ConnectionResult (play-services-base): the result code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
