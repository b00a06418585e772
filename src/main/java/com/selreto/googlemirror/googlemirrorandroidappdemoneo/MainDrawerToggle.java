/*
 * A drawer toggle that passes the activity, drawer, toolbar and both content description resources
 * straight to ActionBarDrawerToggle and keeps the given MainActivity; it adds no behaviour of its
 * own.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * The drawer's toggle.
 */
final class MainDrawerToggle extends ActionBarDrawerToggle {
    private MainActivity owner;

    MainDrawerToggle(MainActivity owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                     int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.owner = owner;
    }
}
