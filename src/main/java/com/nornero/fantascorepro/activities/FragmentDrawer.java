/*
 * Builds the drawer menu from the nav_drawer_labels string array and connects it to the host
 * activity's DrawerLayout and toolbar. onCreateView only creates the list. The host must then call
 * setUp, which finds the drawer view by id, stores the layout that item taps close and attaches
 * the toolbar toggle. The host also calls setDrawerListener to receive the chosen row.
 */
package com.nornero.fantascorepro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornero.fantascorepro.R;

/**
 * The navigation drawer of every screen: a tap on an entry closes the drawer and hands its
 * position on to the screen's FragmentDrawerListener.
 */
public class FragmentDrawer extends Fragment {

	private DrawerLayout mDrawerLayout;
	private View containerView;
	private FragmentDrawerListener drawerListener;

	public interface FragmentDrawerListener {
		void onDrawerItemSelected(View view, int position);
	}

	public void setDrawerListener(FragmentDrawerListener listener) {
		this.drawerListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		ListView drawerList = (ListView) layout.findViewById(R.id.drawerList);
		// Rows follow the array order, so the position reported to the listener is the label's
		// index in nav_drawer_labels.
		drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.nav_drawer_row, R.id.title,
				getResources().getStringArray(R.array.nav_drawer_labels)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mDrawerLayout and containerView are assigned only in setUp, so setUp has to run
				// before the first tap.
				mDrawerLayout.closeDrawer(containerView);
				if (drawerListener != null) {
					drawerListener.onDrawerItemSelected(view, position);
				}
			}
		});
		return layout;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		containerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(drawerToggle);
		// syncState is posted instead of called at once, so the toggle icon is matched to the
		// drawer's state on a later pass of the UI thread, after the host finishes its own setup.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}
}
