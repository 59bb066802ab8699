/*
 * Shows the music library as a nine-tab pager and replaces it with a song list when an item is
 * chosen. onCreateView inflates the layout, init wires the pager adapter to the ViewPager and
 * TabLayout and reopens the saved tab if that preference is on, and a receiver for the
 * "send_broadcast" action is then registered on the activity. Each tab gets this fragment as its
 * OnSongListListener. The receiver decodes the JSON item by its type code and puts the matching
 * song-list fragment into the library container on the back stack, while onPageSelected saves each
 * selected tab for the next restore.
 */
package com.music.player.audiomp3.music.ui.fragment.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.interfaces.OnSongListListener;
import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Composer;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Year;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.fragment.library.pager.AlbumFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.AlbumSongListFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.ArtistFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.ArtistSongsListFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.ComposerFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.ComposerSongsListFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.FolderFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.GenresFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.GenresSongsListFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.MiniTracksFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.RecentFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.SongsFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.YearFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.YearsSongsListFragment;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

public class LibraryFragment extends Fragment implements OnSongListListener, MainActivity.MainActivityFragmentCallbacks, ViewPager.OnPageChangeListener {
    private static final String TAG="LibraryFragment";
    /**
     * The adapter that init creates and attaches to the pager; getItem, getCount and getPageTitle
     * all come from it.
     */
    private ViewPagerMainAdapter pagerAdapter;
    View view;
    ViewPager viewPager_main;
    TabLayout tab_layout;
    ViewPagerMainAdapter viewPagerMainAdapter;

    public LibraryFragment() {
    }


    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        view=inflater.inflate(R.layout.fragment_library,container,false);

        // init has to run after the inflate, since every view lookup in it goes through the view
        // field.
        init();

        // The receiver is registered on the activity, not the fragment, and onDestroyView removes it
        // from there. RECEIVER_NOT_EXPORTED means only this app's own broadcasts reach it.
        ContextCompat.registerReceiver(getActivity(), reciveBroadcast, new IntentFilter("send_broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Library");
        return view;
    }

    private void init() {
        tab_layout = view.findViewById(R.id.tab_layout);
        viewPager_main = view.findViewById(R.id.viewPager_main);

        tab_layout=view.findViewById(R.id.tab_layout);

        // The child fragment manager makes the tab fragments belong to this fragment, so they are
        // torn down with it rather than with the activity.
        pagerAdapter = new ViewPagerMainAdapter(getChildFragmentManager());
        viewPager_main.setAdapter(pagerAdapter);
        // With nine pages the limit is 8, so every tab stays alive once created and switching tabs
        // does not rebuild any of them.
        viewPager_main.setOffscreenPageLimit(pagerAdapter.getCount()-1);
        // The tab labels come from ViewPagerMainAdapter.getPageTitle, so tabs and pages line up by
        // index.
        tab_layout.setupWithViewPager(viewPager_main);


        // The saved page is applied before this fragment is added as page listener below, so
        // restoring it does not write the same index back through onPageSelected.
        if (PreferenceUtil.getInstance(getContext()).rememberLastTab()) {
            viewPager_main.setCurrentItem(PreferenceUtil.getInstance(getContext()).getLastPage());
        }
        viewPager_main.addOnPageChangeListener(this);

    }

    @Override
    public boolean handleBackPress() {
        // Logs the call and reports the back press as not handled here.
        Log.e(TAG, "handleBackPress: ====>" );
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same activity it was registered on in onCreateView, so each created
        // view leaves one registration and each destroyed view removes it.
        getActivity().unregisterReceiver(reciveBroadcast);
    }

    @Override
    public void onClick(Object o) {
        if (o instanceof Album){

        }else if (o instanceof Artist){

        }else if (o instanceof Genre){

        }else if (o instanceof Year){

        }else if (o instanceof Composer){
            Log.e(TAG, "onClick: library==> "+o );
        }
        Fragment fragment=null;
        getFragmentManager().beginTransaction()
                .replace(R.id.content_libraryContainer, fragment, fragment.getClass().getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    // Opens the song list for the item sent as JSON in the "send_broadcast" intent
    BroadcastReceiver reciveBroadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter only admits "send_broadcast"; the
            // comparison ignores case.
            if (intent.getAction().equalsIgnoreCase("send_broadcast")){
                AbsMusicServiceFragment fragment = null;
                String object = intent.getStringExtra("Object");
                // A missing "type" extra reads as -1.
                int type = intent.getIntExtra("type", -1);
                Gson gson=new Gson();
                // Type codes map to item classes: 1 Album, 2 Artist, 6 Genre, 8 Year, 9 Composer.
                // For example, AlbumFragment sends an album with type 1, so the JSON is parsed
                // into an Album and an AlbumSongListFragment is built for it.
                if (type==1){
                    Album album =gson.fromJson(object, Album.class);
                    fragment=new AlbumSongListFragment(album);
                }else if (type==2){
                    Artist artist =gson.fromJson(object, Artist.class);
                    fragment = new ArtistSongsListFragment(artist);
                }else if (type==6){

                    Genre genre =gson.fromJson(object ,Genre.class);
                    fragment = new GenresSongsListFragment(genre);
                }else if (type==8){
                    Year year =gson.fromJson(object, Year.class);
                    fragment = new YearsSongsListFragment(year);
                }else if (type==9){
                    Composer composer =gson.fromJson(object, Composer.class);
                    fragment = new ComposerSongsListFragment(composer);
                }
                // The new list replaces the library content with a fade, and the class name is
                // used both as tag and as back-stack name, so Back pops it and shows the library
                // again.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_libraryContainer, fragment, fragment.getClass().getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            }
        }
    };


    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not already held by
     * the child fragment manager. Each page is built with LibraryFragment.this as its listener.
     */
    public class ViewPagerMainAdapter extends FragmentPagerAdapter{
        /**
         * Holds whichever page getItem built last and is overwritten on every call.
         */
        Fragment fragment=null;
        public ViewPagerMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 8 must stay in the same order as the titles in getPageTitle and
            // within the count from getCount.
            if (position == 0) {
                fragment=new AlbumFragment(LibraryFragment.this) ;
            }  else if (position == 1) {
               fragment=new ArtistFragment(LibraryFragment.this);
            }  else if (position == 2) {
                fragment=new SongsFragment(LibraryFragment.this);
            }  else if (position == 3) {
                fragment=new FolderFragment(LibraryFragment.this);
            }  else if (position == 4) {
                fragment=new RecentFragment(LibraryFragment.this);
            }  else if (position == 5) {
                fragment=new GenresFragment(LibraryFragment.this);
            }  else if (position == 6) {
                fragment=new MiniTracksFragment(LibraryFragment.this);
            }  else if (position == 7) {
               fragment=new YearFragment(LibraryFragment.this);
            }  else if (position == 8) {
              fragment=new ComposerFragment(LibraryFragment.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of branches in getItem and getPageTitle; it also sets the
            // offscreen limit in init.
            return 9;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are chosen by the same position order as getItem, and any position outside 0
            // to 8 gets null.
            return position == 0 ? "Album" :
                    position == 1 ? "Artist" :
                            position==2?"Song":
                                    position==3?"Folder":
                                            position==4?"Recent":
                                                    position==5?"Genres":
                                                          position==6?"Mini Tarcks":
                                                                  position==7?"Year":
                                                                          position==8?"Composer":
                                                                                  null;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page is saved whether or not remember-last-tab is on; init only reads it back when
        // the preference is enabled.
        PreferenceUtil.getInstance(getActivity()).setLastPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
