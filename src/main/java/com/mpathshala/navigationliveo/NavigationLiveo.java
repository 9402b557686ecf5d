/*
 * Drives a drawer-based screen. onCreate inflates the layout and the user header, then hands
 * control to the subclass's onInt, which configures the drawer through the chainable setters and
 * finishes with build(). build() installs the toolbar and toggle, attaches the adapter and at once
 * reports mCurrentPosition to the listener given to with(), so with() has to be called before
 * build(). Taps go through the ListView listener, which converts list rows to positions in
 * mHelpItems, ignores sub-headers and separators, records the new position and redraws so the
 * adapter can colour it. mCurrentPosition is shared by the tap handler, the adapter's selection
 * colouring and onPrepareOptionsMenu.
 */
package com.mpathshala.navigationliveo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mpathshala.Model.HelpItem;
import com.mpathshala.interfaces.OnItemClickListener;
import com.mpathshala.interfaces.OnPrepareOptionsMenuLiveo;
import com.valviren.m_pathshala.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a toolbar, a navigation drawer and the fragment container R.id.container.
 * onCreate sets the content view and finds the user area (rlback, userPhoto, userName) and the
 * footer (mTitleFooter), then calls onInt. The subclass sets the drawer up in onInt with
 * with(listener) ... build(). build() opens startingPosition through the listener.
 * A position is the index in the list given to addAllHelpItem: sub-headers and separators count.
 */
public abstract class NavigationLiveo extends AppCompatActivity {

    /**
     * Public and assigned in onCreate before onInt runs, so they can be used from onInt. rlback is
     * the inflated user header row, which build() adds to the list unless removeHeader() was
     * called.
     */
    public RelativeLayout rlback;
    public ImageView userPhoto;
    public TextView userName;
    public TextView mTitleFooter;

    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private Toolbar mToolbar;
    private ListView mList;
    private NavigationAdapter mAdapter;

    private OnItemClickListener mOnItemClick;
    private OnPrepareOptionsMenuLiveo mOnPrepareOptionsMenu;
    /**
     * Starts empty, so a build() without addAllHelpItem shows no rows.
     */
    private List<HelpItem> mHelpItems = new ArrayList<HelpItem>();
    private boolean mRemoveHeader;
    /**
     * Index into mHelpItems of the selected item. It is 0 unless startingPosition sets it, and
     * afterwards changes only when an item is tapped.
     */
    private int mCurrentPosition;
    /**
     * Colour resource IDs. 0 means no colour was given, and getView checks for 0 before resolving
     * them, since 0 is not a valid resource ID.
     */
    private int mColorIcon;
    private int mColorSelected;
    private int mColorSubHeader;

    /**
     * The subclass builds its drawer here, ending with with(this) ... build().
     */
    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.navigation_drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mList = (ListView) findViewById(R.id.navigation_list);
        mTitleFooter = (TextView) findViewById(R.id.navigation_footer);

        // Inflated with mList as parent only to get list layout params, not attached. build()
        // later adds it as a non-selectable header.
        rlback = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.navigation_user_header, mList, false);
        userPhoto = (ImageView) rlback.findViewById(R.id.userPhoto);
        userName = (TextView) rlback.findViewById(R.id.userName);

        // Runs last, after every view above is found, because the builder methods called from
        // onInt write to mTitleFooter, rlback and the list.
        onInt(savedInstanceState);
    }

    public NavigationLiveo with(OnItemClickListener listener) {
        mOnItemClick = listener;
        return this;
    }

    public NavigationLiveo startingPosition(int position) {
        mCurrentPosition = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> helpItems) {
        // Stores the caller's list by reference; the adapter and the tap handler read it directly.
        mHelpItems = helpItems;
        return this;
    }

    public NavigationLiveo colorItemIcon(int colorRes) {
        mColorIcon = colorRes;
        return this;
    }

    public NavigationLiveo colorItemSelected(int colorRes) {
        mColorSelected = colorRes;
        return this;
    }

    public NavigationLiveo colorNameSubHeader(int colorRes) {
        mColorSubHeader = colorRes;
        return this;
    }

    public NavigationLiveo footerItem(String name, int iconRes) {
        // Needs mTitleFooter, which onCreate finds before onInt. iconRes goes into the left
        // drawable slot, and 0 means no icon.
        mTitleFooter.setText(name);
        mTitleFooter.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return this;
    }

    public NavigationLiveo footerNameColor(int colorRes) {
        mTitleFooter.setTextColor(ContextCompat.getColor(this, colorRes));
        return this;
    }

    public NavigationLiveo footerBackground(int colorRes) {
        mTitleFooter.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        return this;
    }

    /**
     * Leaves the user area out of the list, so list rows and positions are the same.
     */
    public NavigationLiveo removeHeader() {
        mRemoveHeader = true;
        return this;
    }

    public NavigationLiveo setOnClickUser(View.OnClickListener listener) {
        rlback.setOnClickListener(listener);
        return this;
    }

    public NavigationLiveo setOnClickFooter(View.OnClickListener listener) {
        mTitleFooter.setOnClickListener(listener);
        return this;
    }

    public NavigationLiveo setOnPrepareOptionsMenu(OnPrepareOptionsMenuLiveo listener) {
        mOnPrepareOptionsMenu = listener;
        return this;
    }

    /**
     * Puts the toolbar in as the action bar with the drawer toggle, fills the list and opens
     * the starting position.
     */
    public void build() {
        // The toolbar becomes the support action bar before the toggle is created so the toggle
        // can place its indicator there. addDrawerListener lets it animate with the drawer, and
        // syncState matches the icon to the drawer's current state.
        setSupportActionBar(mToolbar);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The header goes in before setAdapter. With it, list row 0 is the user area, and passing
        // false makes that row not selectable.
        if (!mRemoveHeader) {
            mList.addHeaderView(rlback, null, false);
        }
        mAdapter = new NavigationAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                // Header views come before adapter rows, so with the user area, row 3 is position
                // 2. After removeHeader the header count is 0 and row equals position.
                int position = row - mList.getHeaderViewsCount();
                HelpItem item = mHelpItems.get(position);
                // Sub-headers and separators leave the selection, the drawer and the listener
                // untouched.
                if (item.isHeader() || item.isSeparator()) {
                    return;
                }
                closeDrawer();
                mCurrentPosition = position;
                // Redraws every row so the previous item loses the selected colour and the new one
                // gets it.
                mAdapter.notifyDataSetChanged();
                mOnItemClick.onItemClick(position);
            }
        });

        // Opens the starting screen without a tap. mOnItemClick must already be set by with(), and
        // the position is reported as given, even if it points at a sub-header or separator.
        mOnItemClick.onItemClick(mCurrentPosition);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawer);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setElevationToolBar(float elevation) {
        mToolbar.setElevation(elevation);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mOnPrepareOptionsMenu != null) {
            // Passes whether the drawer is open along with the current position. Without a
            // listener, the menu is left to the default handling.
            mOnPrepareOptionsMenu.onPrepareOptionsMenu(menu, mCurrentPosition, mDrawerLayout.isDrawerOpen(mDrawer));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rows of the drawer list: separators as a line, sub-headers as coloured text, items as
     * icon and name. Only items can be tapped.
     */
    private class NavigationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts sub-headers and separators as well; ListView adds the header view on top of
            // this count by itself.
            return mHelpItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mHelpItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // IDs are plain positions, so they do not stay tied to an item if mHelpItems changes.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView asks this with adapter positions, so taps on sub-headers and separators are
            // not delivered as clicks.
            HelpItem item = mHelpItems.get(position);
            return !item.isHeader() && !item.isSeparator();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Recycled rows keep the previous item's visibility and colours. That is why the
            // visibility of all three parts is set every time and the unselected branch resets the
            // name to black and the icon tint.
            if (row == null) {
                row = LayoutInflater.from(NavigationLiveo.this).inflate(R.layout.navigation_list_item, parent, false);
            }
            View separator = row.findViewById(R.id.navigation_separator);
            TextView subHeader = (TextView) row.findViewById(R.id.navigation_subheader);
            View itemRow = row.findViewById(R.id.navigation_item);
            ImageView icon = (ImageView) row.findViewById(R.id.navigation_icon);
            TextView name = (TextView) row.findViewById(R.id.navigation_name);

            HelpItem item = mHelpItems.get(position);
            separator.setVisibility(item.isSeparator() ? View.VISIBLE : View.GONE);
            subHeader.setVisibility(item.isHeader() ? View.VISIBLE : View.GONE);
            itemRow.setVisibility(!item.isHeader() && !item.isSeparator() ? View.VISIBLE : View.GONE);

            if (item.isHeader()) {
                subHeader.setText(item.getName());
                if (mColorSubHeader != 0) {
                    subHeader.setTextColor(ContextCompat.getColor(NavigationLiveo.this, mColorSubHeader));
                }
            } else if (!item.isSeparator()) {
                name.setText(item.getName());
                icon.setImageResource(item.getIcon());
                // Example: with mCurrentPosition 2 and mColorSelected set, row 2 gets that colour
                // on its name and icon. Every other item gets black text and either the mColorIcon
                // tint or no tint.
                boolean selected = position == mCurrentPosition;
                if (selected && mColorSelected != 0) {
                    int color = ContextCompat.getColor(NavigationLiveo.this, mColorSelected);
                    name.setTextColor(color);
                    icon.setColorFilter(color);
                } else {
                    name.setTextColor(ContextCompat.getColor(NavigationLiveo.this, R.color.black));
                    if (mColorIcon != 0) {
                        icon.setColorFilter(ContextCompat.getColor(NavigationLiveo.this, mColorIcon));
                    } else {
                        icon.clearColorFilter();
                    }
                }
            }
            return row;
        }
    }
}
