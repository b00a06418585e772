/*
 * Opens the activity's navigation drawer from the start edge on any click of the view it is
 * attached to.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.support.v4.view.GravityCompat;
import android.view.View;

final class DrawerToggleClickListener implements View.OnClickListener 
{
	private MainActivity activity;

	DrawerToggleClickListener(MainActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View view) 
	{
		activity.drawerLayout.openDrawer(GravityCompat.START);
	}
}
